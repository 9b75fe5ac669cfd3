/*
 * Base screen that records itself as mContext and gives subclasses one shared Volley request queue
 * plus a string-write helper. BaseFragmentActivity reuses the same queue through getDefaultQueue.
 */
package com.selnotor.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnotor.utils.ToolUtil;

/**
 * 界面基类: 公共的 Volley 请求队列, 以及 "LETTER" 配置文件的写入.
 */
public class BaseActivity extends Activity {

	/** 全应用共用的一个请求队列 */
	private static RequestQueue sRequestQueue;

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public static synchronized RequestQueue getDefaultQueue(Context context) {
		if (sRequestQueue == null) {
			// The queue is built from the application context, so it does not keep the first
			// calling activity alive; synchronized makes concurrent first calls create only one
			// queue.
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}

	public void addDefaultRequest(Request<?> request) {
		getDefaultQueue(this).add(request);
	}

	public void writeStrData(String key, String value) {
		ToolUtil.writeStrData(key, value, this);
	}
}
