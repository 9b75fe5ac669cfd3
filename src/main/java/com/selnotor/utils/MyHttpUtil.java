/*
 * Performs the family login request through Volley and applies the result to app state. userLogin
 * builds mobile, password and device params, queues a StringJsonObjectRequest on BaseActivity's
 * default queue and returns at once. When Result.defaultParser rates a reply 0 and it carries
 * data, the code updates Global, saves credentials to the LETTER preferences and copies selected
 * fields into Global.familyData. It then opens MainActivity and finishes the calling activity. A
 * network error only shows a toast.
 */
package com.selnotor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.MainActivity;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.LoginResult;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class MyHttpUtil {

	/**
	 * 用户登录, 成功后保存账号并进入主界面, 关闭发起登录的界面
	 *
	 * @param from 发起登录的界面
	 */
	public static void userLogin(String mobile, final String password, final Context context,
			final Activity activity, String from) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		// Sends whatever device string Global holds at call time.
		params.put("device", Global.device);

		StringJsonObjectRequest<LoginResult> request = new StringJsonObjectRequest<LoginResult>(
				SysApplication.getInstance().getConfig().FAMILY_LOGIN_URL,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorNet(context);
					}
				}, new StringJsonObjectRequest.Listener<LoginResult>() {
					@Override
					public void onResponse(ObjectResult<LoginResult> result) {
						// Any code other than 0, or a reply without data, changes nothing here and
						// leaves the user on the current screen.
						int resultCode = Result.defaultParser(context, result, true);
						if (resultCode == 0 && result.getData() != null) {
							LoginResult loginResult = result.getData();
							Global.SELNOTOR_TOKEN = loginResult.getToken();
							Global.username = loginResult.getMobile();
							// Keeps the password the user typed, since the reply is not read for
							// it.
							Global.password = password;

							SharedPreferences.Editor editor = context.getSharedPreferences("LETTER",
									Context.MODE_PRIVATE).edit();
							editor.putString("username", Global.username);
							editor.putString("password", Global.password);
							editor.putString("token", Global.SELNOTOR_TOKEN);
							// commit writes to disk synchronously before returning, so the values
							// are stored before the screen changes.
							editor.commit();

							// A fresh LoginResult holding only name, mobile, money, picture and
							// token, not the whole reply.
							Global.familyData = new LoginResult();
							Global.familyData.setFamilyName(loginResult.getFamilyName());
							Global.familyData.setMobile(loginResult.getMobile());
							Global.familyData.setMoney(loginResult.getMoney());
							Global.familyData.setPicture(loginResult.getPicture());
							Global.familyData.setToken(loginResult.getToken());

							// 主界面已在栈中时回到它, 关闭其上的界面
							Intent intent = new Intent(context, MainActivity.class);
							// CLEAR_TOP together with SINGLE_TOP delivers the intent to an
							// existing MainActivity instead of creating a second one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							activity.startActivity(intent);
							// activity is the screen that gets closed; context is used for the
							// toast, the preferences and the intent.
							activity.finish();
						}
					}
				}, LoginResult.class, params);
		BaseActivity.getDefaultQueue(context).add(request);
	}
}
