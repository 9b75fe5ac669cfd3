/*
 * Runs the password reset screen: the user enters a mobile number, requests a verification code,
 * and then submits a new password twice together with that code. The click handler for the code
 * button validates the number and sends a GET. On success, the button is disabled and mRunnable,
 * posted through mHandler, counts down once per second before re-enabling it. The reset button
 * only sends the POST after checkData passes. The server's result code then decides whether the
 * screen closes, the code field is cleared or an error toast is shown. onDestroy removes any
 * pending countdown tick.
 */
package com.selnotor.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseActivity;
import com.selnotor.type.ResetPwdResult;
import com.selnotor.type.VerifyCodeResult;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.StringUtils;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * @Description 重置密码
 */
public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mMobileEt;
	private EditText mPasswordEt;
	private EditText mSurePasswordEt;
	private EditText mVerifyCodeEt;
	
	private Button mGetVerifyCodeBtn;
	private Button mResetPwdBtn;

	private TextView mBackTv;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initView looks up every widget by id.
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_forgot_pwd);
		
		initView();
	}
	
	private void initView() {
		
		mMobileEt = (EditText) findViewById(R.id.et_mobile);
		mPasswordEt = (EditText) findViewById(R.id.et_password);
		mSurePasswordEt = (EditText) findViewById(R.id.et_sure_password);
		mVerifyCodeEt = (EditText) findViewById(R.id.et_verify_code);
		
		mGetVerifyCodeBtn = (Button) findViewById(R.id.btn_get_verify_code);
		mResetPwdBtn = (Button) findViewById(R.id.btn_reset_pwd);

		mBackTv = (TextView) findViewById(R.id.cancel_btn);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// to the drawable's minimum size first.
		Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
		left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(),
				left_arrow.getMinimumHeight());
		mBackTv.setCompoundDrawables(left_arrow, null, null, null);
		mBackTv.setCompoundDrawablePadding(5);
		mBackTv.setText(R.string.back);
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(R.string.reset_password);
		// The shared title bar's confirm button has no role on this screen, so it is hidden.
		findViewById(R.id.ok_btn).setVisibility(View.GONE);


		mBackTv.setOnClickListener(this);
		mGetVerifyCodeBtn.setOnClickListener(this);
		mResetPwdBtn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// The number is checked for emptiness and then for format. Each failure shows a toast and
		// breaks out of the switch without sending a request.
		case R.id.btn_get_verify_code:
			String telephone = mMobileEt.getText().toString();

			if (StringUtils.isEmpty(telephone)) {
				ToastUtil.showToast(mContext, R.string.please_input_telphone);
				break;
			}
			
			if (!CheckUtil.isMobileNO(telephone)) {
				ToastUtil.showToast(mContext, R.string.phone_number_format_error);
				break;
			}
			
			requestVerifyCode(telephone);
			
			break;

		case R.id.btn_reset_pwd:
			if (checkData()) {
				// These fields are read only after checkData has approved them. The confirmation
				// password is used for comparison only and is not sent.
				String strTel = mMobileEt.getText().toString();
				String strPwd = mPasswordEt.getText().toString();
				String strVerifyCode = mVerifyCodeEt.getText().toString();
				
				doPwdReset(strTel, strPwd, strVerifyCode);
				
			}
			break;

		case R.id.cancel_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fields are checked in screen order: mobile, its format, password, confirmation, match, then
	 * verify code. Only the first failure shows a toast. For example, a valid number with an empty
	 * password shows toast_input_pwd and returns false. The result is true only when every check
	 * passes.
	 */
	private boolean checkData() {
		boolean isSuccess = false;
		
		String telephone = mMobileEt.getText().toString();
		
		if (StringUtils.isEmpty(telephone)) {
			ToastUtil.showToast(mContext, R.string.please_input_telphone);
		} else if (!CheckUtil.isMobileNO(telephone)) {
			ToastUtil.showToast(mContext, R.string.phone_number_format_error);
		} else {
			String password = mPasswordEt.getText().toString();
			String surePassword = mSurePasswordEt.getText().toString();
			
			if (StringUtils.isEmpty(password)) {
				ToastUtil.showToast(mContext, R.string.toast_input_pwd);
			} else if (StringUtils.isEmpty(surePassword)) {
				ToastUtil.showToast(mContext, R.string.toast_input_pwd_confirm);
			} else if (!password.equals(surePassword)) {
				ToastUtil.showToast(mContext, R.string.toast_input_same_pwd);
			} else {
				String verifyCode = mVerifyCodeEt.getText().toString();
				
				if (StringUtils.isEmpty(verifyCode)) {
					ToastUtil.showToast(mContext, R.string.toast_input_verify_code);
				} else {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	
	/**
	 * TIME is the delay between countdown ticks in milliseconds, and mWatingTime is the number of
	 * seconds left.
	 */
	private int TIME = 1000;
	private int mWatingTime = 60;
	private Handler mHandler = new Handler();
	/**
	 * Each tick decrements the counter and re-posts itself while time remains. Starting from 60,
	 * the first tick (after one second) shows "(59 s)". When the counter reaches 0, the plain
	 * label is restored, the button becomes clickable again and the counter is reset to 60 for the
	 * next request.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			String text = mContext.getResources().getString(R.string.request_code_again);
			try {
				mWatingTime--;
				
				if (mWatingTime > 0) {
					mHandler.postDelayed(this, TIME);
					text = text + "(" + mWatingTime + " s)";
					mGetVerifyCodeBtn.setText(text);
				} else {
					mGetVerifyCodeBtn.setClickable(true); // 重新发送可点击
					mGetVerifyCodeBtn.setText(text);
					mWatingTime = 60;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	
	/**
	 * get verify code
	 * 
	 * @param mobile
	 */
	private void requestVerifyCode(String mobile) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		
		StringJsonObjectRequest<Integer> sjr = new StringJsonObjectRequest<Integer>(
				Method.GET, SysApplication.getInstance().getConfig().FAMILY_GET_VERIFY_CODE_URL,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// After a network failure the button is relabelled so the user can try
						// again. No countdown is started.
						ToastUtil.showErrorNet(mContext);
						mGetVerifyCodeBtn.setText(R.string.request_code_again);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {
					@Override
					public void onResponse(ObjectResult<Integer> result) {
						// Only the success and unknown-error codes are handled. Any other code
						// leaves the button as it was.
						int resultCode = Result.defaultParser(mContext, result, false);
						if (resultCode == VerifyCodeResult.GET_VERIFY_CODE_SUCCESS) {
							ToastUtil.showLongPeriodToast(mContext,R.string.toast_get_verify_code_succ);
							mGetVerifyCodeBtn.setClickable(false); //发送请求后不可点击
							// Pending ticks are cleared before posting, so a second successful
							// request restarts the countdown. Without this, two runnables would
							// each decrement the counter every second.
							mHandler.removeCallbacks(mRunnable);
							mHandler.postDelayed(mRunnable, TIME);
						} else if (resultCode == VerifyCodeResult.GET_VERIFY_CODE_UNKNOWN_ERROR) {
							ToastUtil.showLongPeriodToast(mContext, R.string.toast_get_verify_code_failed);
							mGetVerifyCodeBtn.setText(R.string.request_code_again);
						}
					}
				}, Integer.class, params);
		
		this.addDefaultRequest(sjr);
	}
	
	
	/**
	 * reset user password
	 * 
	 * @param telephone
	 * @param password
	 * @param verifyCode
	 */
	private void doPwdReset(String telephone, String password, String verifyCode) {
		
		// The new password is sent in plain form, together with the mobile number and code, as
		// POST parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", telephone);
		params.put("verifyCode", verifyCode);
		params.put("password", password);
		
		StringJsonObjectRequest<Integer> sjr = new StringJsonObjectRequest<Integer>(
				Method.POST, SysApplication.getInstance().getConfig().RESET_PASSWORD,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {
					@Override
					public void onResponse(ObjectResult<Integer> result) {
						int resultCode = Result.defaultParser(mContext, result, false);
						// Only a successful reset closes the screen. An invalid or expired code
						// clears the code field so a new one has to be entered. A call exception
						// only shows a toast.
						if (resultCode == ResetPwdResult.RESET_SUCC) {
							ToastUtil.showLongPeriodToast(mContext, R.string.toast_reset_pwd_successful);
							finish();
						} else if (resultCode == ResetPwdResult.VERIFY_CODE_INVALID) { // invalid verify code
							ToastUtil.showLongPeriodToast(mContext, R.string.toast_invalid_verify_code);
							mVerifyCodeEt.setText(""); 
						} else if (resultCode == ResetPwdResult.VERIFY_CODE_EXPIRED) {
							ToastUtil.showLongPeriodToast(mContext, R.string.toast_verify_code_expired);
							mVerifyCodeEt.setText(""); 
						} else if (resultCode == ResetPwdResult.CALL_EXCEPTION) {
							ToastUtil.showLongPeriodToast(mContext, R.string.toast_reset_pwd_exception);
						}
					}
				}, Integer.class, params);
		
		this.addDefaultRequest(sjr);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the runnable stops the countdown from touching the button after the activity is
		// destroyed.
		mHandler.removeCallbacks(mRunnable);
	}
	
	
}
