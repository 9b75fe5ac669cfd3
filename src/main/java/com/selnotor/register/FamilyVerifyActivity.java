/*
 * Runs the family account screen, which either waits for the account to be validated or lets the
 * user set a first password. The applyingFlag extra, true when absent, picks the visible panel and
 * makes onCreate query the account status at once. The refresh button repeats that query, and a
 * NEED_SETTING_PASSWORD reply swaps to the password panel. That panel requests a verify code for
 * the telephone extra while mRunnable counts down on the button, then submits the code and
 * password; success stores the login in Global and in preferences through writeStrData. Back,
 * cancel and a successful password set all leave through finishActivity.
 */
package com.selnotor.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.LoginResult;
import com.selnotor.type.FamilyAccountStatus;
import com.selnotor.type.SetPwdResultCode;
import com.selnotor.type.VerifyCodeResult;
import com.selnotor.utils.Global;
import com.selnotor.utils.StringUtils;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class FamilyVerifyActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mBackTv;

	private EditText mVerifyCodeEt;

	private Button mGetVerifyCodeBtn;

	private EditText mPwdEt, mPwdConfirmEt;

	/**
	 * Milliseconds between countdown ticks.
	 */
	private int TIME = 1000;

	/**
	 * Seconds left in the countdown; it is decremented before the check, so from 60 the button
	 * shows 59 down to 1, and the value is reset to 60 when it reaches 0.
	 */
	private int mWatingTime = 60;

	/**
	 * Schedules the countdown ticks; onDestroy removes any that are still pending.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Number sent with the verify code and first-password requests; the status query uses
	 * Global.username instead.
	 */
	private String mFamilyTelephone;

	private boolean mShowApplyingPageFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_verify);
		mFamilyTelephone = getIntent().getStringExtra("telephone");
		mShowApplyingPageFlag = getIntent().getBooleanExtra("applyingFlag",
				true);
		// initView reads mShowApplyingPageFlag, so both extras must be read before it runs.
		initView();
		if (mShowApplyingPageFlag) {
			getFamilyData();
		}
	}

	private void initView() {
		mVerifyCodeEt = (EditText) findViewById(R.id.et_verify_code);
		mGetVerifyCodeBtn = (Button) findViewById(R.id.btn_get_verify_code);

		mPwdEt = (EditText) findViewById(R.id.et_first_password);
		mPwdConfirmEt = (EditText) findViewById(R.id.et_first_password_confirm);

		if (mShowApplyingPageFlag) {
			findViewById(R.id.ll_first_set_password).setVisibility(View.GONE);
			findViewById(R.id.ll_waiting_for_validation).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.ll_waiting_for_validation)
					.setVisibility(View.GONE);
			findViewById(R.id.ll_first_set_password).setVisibility(
					View.VISIBLE);
		}

		mBackTv = (TextView) findViewById(R.id.cancel_btn);
		Drawable left_arrow = getResources()
				.getDrawable(R.drawable.left_arrow);
		// setCompoundDrawables needs explicit bounds, so the arrow is first sized to its minimum
		// width and height.
		left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(),
				left_arrow.getMinimumHeight());
		mBackTv.setCompoundDrawables(left_arrow, null, null, null);
		mBackTv.setCompoundDrawablePadding(5);
		mBackTv.setText(R.string.back);
		((TextView) findViewById(R.id.title)).setText(R.string.register_title);
		findViewById(R.id.ok_btn).setVisibility(View.GONE);
		mBackTv.setOnClickListener(this);
		mGetVerifyCodeBtn.setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		findViewById(R.id.btn_submit_passwrod).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finishActivity();
			break;
		case R.id.btn_get_verify_code:
			requestVerifyCode();
			break;
		case R.id.btn_refresh:
			getFamilyData();
			break;
		case R.id.btn_submit_passwrod:
			// Inputs are trimmed and checked in order: code, password, confirmation, then
			// equality; the first failure shows its toast, and break skips the request.
			String verifyCode = mVerifyCodeEt.getText().toString().trim();
			final String password = mPwdEt.getText().toString().trim();
			String passwordConfirm = mPwdConfirmEt.getText().toString().trim();
			if (TextUtils.isEmpty(verifyCode)) {
				ToastUtil.showToast(mContext, R.string.toast_input_verify_code);
				break;
			}
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showToast(mContext, R.string.toast_input_pwd);
				break;
			}
			if (TextUtils.isEmpty(passwordConfirm)) {
				ToastUtil.showToast(mContext, R.string.toast_input_pwd_confirm);
				break;
			}
			if (!password.equals(passwordConfirm)) {
				ToastUtil.showToast(mContext, R.string.toast_input_same_pwd);
				break;
			}
			firstSetPassword(verifyCode, password);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key also returns RESULT_OK with the flag instead of a cancelled result.
		finishActivity();
	}

	private void getFamilyData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The status query keys on Global.username, not the telephone extra, and adds device only
		// when StringUtils.isEmpty rejects nothing in Global.device.
		params.put("mobile", Global.username);
		if (!StringUtils.isEmpty(Global.device)) {
			params.put("device", Global.device);
		}
		ToastUtil.showToast(mContext, "手机号:" + Global.username);
		ToastUtil.showToast(mContext, "device:" + Global.device);
		StringJsonObjectRequest<LoginResult> requestSource = new StringJsonObjectRequest<LoginResult>(
				SysApplication.getInstance().getConfig().FAMILY_LOGIN_URL,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<LoginResult>() {

					@Override
					public void onResponse(ObjectResult<LoginResult> result) {
						int resultCode = Result.defaultParser(mContext, result,
								false);
						// Both known statuses clear the stored password and token in Global and in
						// preferences. Waiting only confirms the refresh, while needing a password
						// swaps the panels; any other code shows the refresh-failed toast.
						if (resultCode == FamilyAccountStatus.WAITING_FOR_VALIDATION) {
							Global.password = "";
							Global.SELNOTOR_TOKEN = "";
							writeStrData("token", "");
							writeStrData("password", "");
							ToastUtil.showToast(mContext,
									R.string.toast_refresh_success);
						} else if (resultCode == FamilyAccountStatus.NEED_SETTING_PASSWORD) {
							Global.password = "";
							Global.SELNOTOR_TOKEN = "";
							writeStrData("token", "");
							writeStrData("password", "");
							findViewById(R.id.ll_waiting_for_validation)
									.setVisibility(View.GONE);
							findViewById(R.id.ll_first_set_password)
									.setVisibility(View.VISIBLE);
						} else {
							ToastUtil.showToast(mContext,
									R.string.toast_refresh_failed);
						}
					}
				}, LoginResult.class, params);
		addDefaultRequest(requestSource);
	}

	/**
	 * password is final so the response listener can store the exact value the user typed.
	 */
	private void firstSetPassword(String verifyCode, final String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mFamilyTelephone);
		params.put("verifyCode", verifyCode);
		params.put("password", password);
		Log.e("xxxxxx", ".....2..." + mFamilyTelephone);
		StringJsonObjectRequest<LoginResult> requestSource = new StringJsonObjectRequest<LoginResult>(
				SysApplication.getInstance().getConfig()
						.FAMILY_FIRST_SET_PWD_URL, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<LoginResult>() {

					@Override
					public void onResponse(ObjectResult<LoginResult> result) {
						int resultCode = Result.defaultParser(mContext, result,
								false);
						// On success the returned mobile and token replace those in Global and
						// preferences, together with the typed password, and Global.familyData is
						// rebuilt with five copied fields; the screen closes even if no data came
						// back.
						if (resultCode == SetPwdResultCode.INIT_PWD_SUCCESS) {
							if (result.getData() != null) {
								LoginResult loginResult = result.getData();
								Global.username = loginResult.getMobile();
								Global.password = password;
								Global.SELNOTOR_TOKEN = loginResult.getToken();
								writeStrData("token", loginResult.getToken());
								writeStrData("username",
										loginResult.getMobile());
								writeStrData("password", password);

								Global.familyData = new LoginResult();
								Global.familyData.setFamilyName(loginResult
										.getFamilyName());
								Global.familyData.setMobile(loginResult
										.getMobile());
								Global.familyData.setMoney(loginResult
										.getMoney());
								Global.familyData.setPicture(loginResult
										.getPicture());
								Global.familyData.setToken(loginResult
										.getToken());
							}
							ToastUtil.showToast(mContext,
									R.string.toast_init_pwd_success);
							finishActivity();
						} else if (resultCode == SetPwdResultCode.INVALID_VERIFY_CODE) {
							ToastUtil.showToast(mContext,
									R.string.toast_invalid_verify_code);
						} else if (resultCode == SetPwdResultCode.VERIFY_CODE_EXPIRED) {
							ToastUtil.showToast(mContext,
									R.string.toast_verify_code_expired);
						} else {
							// Other result codes are only logged, which leaves the form open for
							// another try.
							Log.e("xxxxxx", ".....3..." + resultCode);
						}
					}
				}, LoginResult.class, params);
		addDefaultRequest(requestSource);
	}

	/**
	 * Sends the telephone extra in a GET request for a new verify code.
	 */
	private void requestVerifyCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mFamilyTelephone);
		StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(
				Request.Method.GET, SysApplication.getInstance().getConfig()
						.FAMILY_GET_VERIFY_CODE_URL,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(mContext);
						// On network errors the button is relabelled for a retry, but its
						// clickable state is left alone.
						mGetVerifyCodeBtn
								.setText(R.string.request_code_again);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {

					@Override
					public void onResponse(ObjectResult<Integer> result) {
						int resultCode = Result.defaultParser(mContext, result,
								false);
						if (resultCode == VerifyCodeResult.GET_VERIFY_CODE_SUCCESS) {
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_get_verify_code_succ);
							// Clicks stay off for the whole countdown; any tick still queued is
							// removed before posting, so only one chain of ticks runs and the
							// count drops once per second.
							mGetVerifyCodeBtn.setClickable(false);
							mHandler.removeCallbacks(mRunnable);
							mHandler.postDelayed(mRunnable, TIME);
						} else if (resultCode == VerifyCodeResult.GET_VERIFY_CODE_UNKNOWN_ERROR) {
							// An unknown error only relabels the button; other codes change
							// nothing here.
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_get_verify_code_failed);
							mGetVerifyCodeBtn
									.setText(R.string.request_code_again);
						}
					}
				}, Integer.class, params);
		addDefaultRequest(request);
	}

	// Counts down once per second on the verify code button, then re-enables it
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			String text = mContext.getResources().getString(
					R.string.request_code_again);
			try {
				// Example: with mWatingTime at 60 the first tick makes it 59, reposts itself and
				// shows the label with (59 s); the tick that brings it to 0 re-enables clicks,
				// shows the bare label and resets the count to 60 for the next request.
				if (--mWatingTime > 0) {
					mHandler.postDelayed(this, TIME);
					text += "(" + mWatingTime + " s)";
					mGetVerifyCodeBtn.setText(text);
				} else {
					mGetVerifyCodeBtn.setClickable(true);
					mGetVerifyCodeBtn.setText(text);
					mWatingTime = 60;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending tick so that none runs against the button after destruction.
		mHandler.removeCallbacks(mRunnable);
	}

	private void finishActivity() {
		Log.e("xyf", "finish FamilyVerifyActivity");
		// Callers that read finish_activity_flag, as ProtocolActivity does for its own child, can
		// then close themselves in turn.
		setResult(RESULT_OK, new Intent().putExtra("finish_activity_flag", true));
		finish();
	}
}
