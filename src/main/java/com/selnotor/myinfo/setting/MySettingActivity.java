/*
 * Settings menu that routes taps to the password, feedback and about screens, and logs the user
 * out. The logout row is shown only when both Global.username and Global.password are non-empty.
 * Tapping it blanks username, password and token in Global and writes empty strings to the same
 * three keys in the "LETTER" preferences file. It then closes the screen.
 */
package com.selnotor.myinfo.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class MySettingActivity extends Activity implements OnClickListener {

	private TextView leftView;
	private TextView centerView;
	private TextView rightView;
	private TextView tvEditPwd;
	private TextView tvMindBack;
	private TextView tvAboutUs;
	private TextView logOutView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_settting_main);
		bindView();
		bindListener();
		SysApplication.getInstance().addActivity(this); 
	}

	private void bindView(){
		// The back arrow's listener is set here rather than in bindListener; onClick handles it
		// under the id cancel_btn.
		leftView = (TextView)findViewById(R.id.cancel_btn);
		leftView.setText("我");
		Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
		left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());  
		leftView.setCompoundDrawables(left_arrow, null, null, null);
		leftView.setCompoundDrawablePadding(5);
		leftView.setOnClickListener(this);
		
		centerView = (TextView)findViewById(R.id.title);
		centerView.setText("设置");
		
		rightView = (TextView)findViewById(R.id.ok_btn); 
		// The title bar's right button has no role on this screen, so it is hidden.
		rightView.setVisibility(View.GONE);

		tvEditPwd = (TextView)findViewById(R.id.user_editpwd);
		tvMindBack = (TextView)findViewById(R.id.tv_mind_back);
		tvAboutUs = (TextView)findViewById(R.id.about_us);
		logOutView = (TextView)findViewById(R.id.logout);
		
		//已经登录
		if (!Global.username.equals("") && !Global.password.equals("")) {
			logOutView.setVisibility(View.VISIBLE);
		}else {
			logOutView.setVisibility(View.GONE);
		}
	}
	
	private void bindListener(){
		tvEditPwd.setOnClickListener(this);
		tvMindBack.setOnClickListener(this);
		tvAboutUs.setOnClickListener(this);
		logOutView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Unlike the password and profile screens, taps here are not filtered through
		// CheckUtil.isFastClick.
		switch(v.getId()){
			case R.id.cancel_btn:
				this.finish();
				break;
			case R.id.user_editpwd:
				editPwd();
				break;
			case R.id.tv_mind_back:
				toMindBack();
				break;
			case R.id.about_us:
				toAboutUS();
				break;
			case R.id.logout:
				// This branch works only on local state. The Global fields are blanked first, then
				// each key is written with its own commit, and the screen closes; no request is
				// sent to the server from here.
				Global.username = "";
				Global.password = "";
				Global.SELNOTOR_TOKEN = "";
				writeData("username", "");
				writeData("password", "");
				writeData("token", "");
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 去意见反馈
	 */
	private void toMindBack(){
		Intent intent = new Intent(this, MindBackActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 去关于我们
	 */
	private void toAboutUS(){
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 退出登录
	 */
	private void logout(){
		RequestParams params = new RequestParams();
		params.put("mobile", Global.username);
		MyHttpClient.post("userLogout", params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(CheckUtil.checkResponse(response, MySettingActivity.this)){
					Global.username = "";
					Global.password = "";
					Global.SELNOTOR_TOKEN = "";
					writeData("username", "");
					writeData("password", "");
					writeData("token", "");
					finish();
					Global.gMainActivity.finish();
				}
			}
			
		});
	}
	
	/**
	 * 写数据
	 * @param key
	 * @param value
	 */
	public void writeData(String key,String value){
		// This is the same private "LETTER" file that MyEditPwdActivity writes the new password
		// to, so blanking "password" here overwrites that value.
		SharedPreferences mySharedPreferences= getSharedPreferences("LETTER", Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 修改登录密码
	 */
	private void editPwd(){
		// Opens MyEditPwdActivity without expecting a result; that screen updates Global and the
		// preferences itself.
		Intent intent = new Intent(getApplicationContext(), MyEditPwdActivity.class);
		startActivity(intent);
	}
}
