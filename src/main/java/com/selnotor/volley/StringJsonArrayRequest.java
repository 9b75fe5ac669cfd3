/*
 * Volley request that decodes a {resultCode, resultMsg, data:[...]} JSON body into an ArrayResult
 * whose elements are converted to mClazz. It reuses StringJsonObjectRequest's static helpers:
 * buildGetUrl when a GET is constructed, nonNullParams when Volley asks for form params, and
 * parseEnvelope for the code and message. Parsing runs in parseNetworkResponse, where any
 * exception becomes a ParseError for the error listener. A successful result reaches mListener
 * through deliverResponse.
 */
package com.selnotor.volley;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * 请求 {resultCode, resultMsg, data:[...]} 形式的接口, data 转成 List&lt;T&gt;. 参数: POST 放在表单里, GET 拼在地址后.
 */
public class StringJsonArrayRequest<T> extends Request<ArrayResult<T>> {

	public interface Listener<T> {
		void onResponse(ArrayResult<T> result);
	}

	private final Listener<T> mListener;
	private final Class<T> mClazz;
	private final Map<String, String> mParams;

	public StringJsonArrayRequest(String url, Response.ErrorListener errorListener,
			Listener<T> listener, Class<T> clazz, Map<String, String> params) {
		this(Method.POST, url, errorListener, listener, clazz, params);
	}

	public StringJsonArrayRequest(int method, String url, Response.ErrorListener errorListener,
			Listener<T> listener, Class<T> clazz, Map<String, String> params) {
		// For GET the params are put into the URL once, at construction. Other methods keep the
		// URL as given, and their params go out through getParams.
		super(method, method == Method.GET ? StringJsonObjectRequest.buildGetUrl(url, params) : url,
				errorListener);
		mListener = listener;
		mClazz = clazz;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return StringJsonObjectRequest.nonNullParams(mParams);
	}

	@Override
	protected Response<ArrayResult<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			ArrayResult<T> result = new ArrayResult<T>();
			JSONObject json = StringJsonObjectRequest.parseEnvelope(response, result);
			JSONArray data = json.getJSONArray(Result.DATA);
			// A missing or null data key leaves getData() null rather than an empty list. An empty
			// array gives an empty list.
			if (data != null) {
				result.setData(data.toJavaList(mClazz));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// A bad charset, a body that is not a JSON object, or elements that cannot convert to
			// mClazz all end here.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(ArrayResult<T> response) {
		mListener.onResponse(response);
	}
}
