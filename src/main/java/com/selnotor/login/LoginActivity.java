/*
 * Runs the family login screen. It sends the trimmed mobile number and password along with the
 * device model, and then acts on the account-status code in the response. A successful login
 * stores the token, username and password in both Global and writeStrData, copies the profile into
 * Global.familyData and closes the screen. A failed verification clears the stored credentials.
 * The two unverified states keep only the mobile number and open FamilyVerifyActivity, with an
 * applyingFlag that tells them apart. The apply button starts ProtocolActivity for a result, and
 * onActivityResult closes this screen when that flow returns RESULT_OK.
 */
package com.selnotor.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.AppConstant;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.LoginResult;
import com.selnotor.register.FamilyVerifyActivity;
import com.selnotor.register.ProtocolActivity;
import com.selnotor.type.FamilyAccountStatus;
import com.selnotor.utils.Global;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * @Description 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mLoginTelEt;
	private EditText mLoginPwdEt;

	private TextView mBackTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before initView, which looks up the widgets by id.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * init views
	 */
	private void initView() {

		mLoginTelEt = (EditText) findViewById(R.id.et_login_telephone);
		mLoginPwdEt = (EditText) findViewById(R.id.et_login_pwd);

		

		mBackTv = (TextView) findViewById(R.id.cancel_btn);
		// setCompoundDrawables draws nothing without bounds, so the arrow is sized to its minimum
		// dimensions first.
		Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
		left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(),
				left_arrow.getMinimumHeight());
		mBackTv.setCompoundDrawables(left_arrow, null, null, null);
		mBackTv.setCompoundDrawablePadding(5);
		mBackTv.setText(R.string.back);
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(R.string.login_title);
		findViewById(R.id.ok_btn).setVisibility(View.GONE);

		findViewById(R.id.btn_do_login).setOnClickListener(this);
		findViewById(R.id.btn_apply).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);

		mBackTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_do_login:
			// Both inputs are trimmed, but only the phone number is checked for emptiness. An
			// empty password is still sent.
			String phoneNumber = mLoginTelEt.getText().toString().trim();
			String password = mLoginPwdEt.getText().toString().trim();
			// The device model is stored globally before the request so it is sent as the "device"
			// parameter.
			Global.device = Build.MODEL;

			if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtil.showToast(mContext,
						getString(R.string.please_input_telphone_or_idcard));
				break;
			}
			doLogin(phoneNumber, password, Global.device);
			break;

		case R.id.btn_apply:
			Intent intent = new Intent(LoginActivity.this,ProtocolActivity.class);
			// Starting the flow for a result with REQUEST_CODE_FAMILY_REGISTER lets
			// onActivityResult close the login screen when registration reports back.
			startActivityForResult(intent, AppConstant.REQUEST_CODE_FAMILY_REGISTER);
			break;

		case R.id.tv_forget_password:
			startActivity(new Intent(LoginActivity.this, ForgotPwdActivity.class));
			break;
			
		case R.id.cancel_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * login request
	 * 
	 * @param username
	 * @param password
	 * @param device
	 */
	private void doLogin(String username, final String password, String device) {

		// The password is final because the response listener stores it into Global after a
		// successful login.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", username);
		params.put("password", password);
		params.put("device", device);

		StringJsonObjectRequest<LoginResult> sjr = new StringJsonObjectRequest<LoginResult>(
				SysApplication.getInstance().getConfig().FAMILY_LOGIN_URL,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<LoginResult>() {
					@Override
					public void onResponse(ObjectResult<LoginResult> result) {
						
						int resultCode = Result.defaultParser(mContext,
								result, false);
						// The success path needs a non-null data payload as well as the status. A
						// success code without data matches no branch and changes nothing here.
						if (resultCode == FamilyAccountStatus.VERIFY_SUCCESS && result.getData() != null) { // successful
																			
							LoginResult loginResult = result.getData();
							// The in-memory Global fields and the persisted values are updated
							// together, so later requests that read Global.username or the token
							// act for this account.
							Global.SELNOTOR_TOKEN = loginResult.getToken();
							Global.username = loginResult.getMobile();
							Global.password = password;

							// save config
							writeStrData("username", Global.username);
							writeStrData("password", Global.password);
							writeStrData("token", Global.SELNOTOR_TOKEN);


							// A new LoginResult is built, and only the name, mobile, money,
							// picture and token are copied into the shared profile.
							Global.familyData = new LoginResult();
							Global.familyData.setFamilyName(loginResult.getFamilyName());
							Global.familyData.setMobile(loginResult.getMobile());
							Global.familyData.setMoney(loginResult.getMoney());
							Global.familyData.setPicture(loginResult.getPicture());
							Global.familyData.setToken(loginResult.getToken());

							LoginActivity.this.finish();
						} else if (resultCode == FamilyAccountStatus.VERIFY_FAILED) { // login verification failed
							// Both the in-memory and the persisted credentials are blanked, so no
							// stale token remains after a rejected login.
							Global.username = "";
							Global.password = "";
							Global.SELNOTOR_TOKEN = "";
							writeStrData("token", "");
							writeStrData("username", "");
							writeStrData("password", "");

							ToastUtil.showLongPeriodToast(mContext,	R.string.login_verify_failed);
							Log.e("dev:", "  登录验证失败！");
						} else if (resultCode == FamilyAccountStatus.WAITING_FOR_VALIDATION && result.getData() != null) {
							// 用户信息未认证并已申请过成为亲属
							LoginResult loginResult = result.getData();
							// For an account that has already applied, only the mobile number is
							// kept. The token and password are cleared before opening the
							// verification screen.
							Global.username = loginResult.getMobile();
							writeStrData("username", Global.username);
							Global.password = "";
							Global.SELNOTOR_TOKEN = "";
							writeStrData("token", "");
							writeStrData("password", "");

							Intent intent = new Intent(LoginActivity.this,FamilyVerifyActivity.class);
							intent.putExtra("telephone", Global.username);
							// applyingFlag true tells the verification screen that an application
							// already exists.
							intent.putExtra("applyingFlag", true);
							startActivity(intent);
							LoginActivity.this.finish();
							
						} else if (resultCode == FamilyAccountStatus.NEED_SETTING_PASSWORD && result.getData() != null) {
							// 用户信息未认证
							LoginResult loginResult = result.getData();
							// For an account that still needs a password, the mobile number is
							// likewise the only credential kept.
							Global.username = loginResult.getMobile();
							// save config
							writeStrData("username", Global.username);
							Log.e("xxxxxx", ".....1..." + Global.username);
							Global.password = "";
							Global.SELNOTOR_TOKEN = "";
							writeStrData("token", "");
							writeStrData("password", "");

							Intent intent = new Intent(LoginActivity.this,FamilyVerifyActivity.class);
							intent.putExtra("telephone", Global.username);
							// applyingFlag false marks an account that has not yet applied.
							intent.putExtra("applyingFlag", false);
							startActivity(intent);
							LoginActivity.this.finish();
						}
					}
				}, LoginResult.class, params);

		this.addDefaultRequest(sjr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This screen is closed only for the registration request code with RESULT_OK. The finish
		// flag defaults to true when the extra is missing.
		if (requestCode == AppConstant.REQUEST_CODE_FAMILY_REGISTER && resultCode == RESULT_OK) { 
			// apply registering
			boolean finishFlag = data.getBooleanExtra(
					"finish_activity_flag", true);
			if (finishFlag) {
				Log.e("dev", "auto finish loginActivity");
				finish();
			}
		}

	}
}
