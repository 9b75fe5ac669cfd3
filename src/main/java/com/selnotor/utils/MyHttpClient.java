/*
 * Thin static wrapper around one shared loopj AsyncHttpClient. get and post prefix the request
 * name with the base URL built from AppConfig.SERVER_ROOT and pass the params and JSON handler
 * straight through.
 */
package com.selnotor.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.AppConfig;

/**
 * loopj 接口: 地址为 服务器/prs/app/接口名
 */
public class MyHttpClient {

	private static final String BASE_URL = AppConfig.SERVER_ROOT + "/prs/app/";

	/**
	 * One client serves every request, so all calls share its settings.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String name, RequestParams params, JsonHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(name), params, responseHandler);
	}

	public static void post(String name, RequestParams params, JsonHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(name), params, responseHandler);
	}

	private static String getAbsoluteUrl(String name) {
		// Plain concatenation: a name such as login gives SERVER_ROOT + /prs/app/login, so names
		// should not start with a slash.
		return BASE_URL + name;
	}
}
