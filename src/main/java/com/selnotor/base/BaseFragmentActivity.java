/*
 * FragmentActivity counterpart of BaseActivity. It sets mContext, queues requests on
 * BaseActivity's static queue, and reads and writes values in the private "LETTER" preferences
 * file.
 */
package com.selnotor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.selnotor.utils.ToolUtil;

/**
 * 带 Fragment 的界面基类, 与 BaseActivity 共用请求队列和 "LETTER" 配置文件.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public void addDefaultRequest(Request<?> request) {
		BaseActivity.getDefaultQueue(this).add(request);
	}

	public void writeStrData(String key, String value) {
		ToolUtil.writeStrData(key, value, this);
	}

	public void writeIntData(String key, int value) {
		// commit writes synchronously, so the value is stored by the time this method returns.
		SharedPreferences.Editor editor = getSharedPreferences("LETTER", MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public String readStrData(String key) {
		// A missing key reads as the empty string.
		return getSharedPreferences("LETTER", MODE_PRIVATE).getString(key, "");
	}
}
