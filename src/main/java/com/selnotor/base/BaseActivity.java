package com.selnotor.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 界面基类: 公共的 Volley 请求队列, 以及 "LETTER" 配置文件的读写.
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
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}

	public void addDefaultRequest(Request<?> request) {
		getDefaultQueue(this).add(request);
	}

	public void writeStrData(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences("LETTER", MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void writeIntData(String key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences("LETTER", MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public String readStrData(String key) {
		return getSharedPreferences("LETTER", MODE_PRIVATE).getString(key, "");
	}
}
