/*
 * Collects a family member's registration details, checks them locally, and talks to the server in
 * two steps. requestVerifyCode sends the phone number and, on success, starts a once-per-second
 * countdown on mHandler that keeps the code button unclickable. doRegister posts all eight fields
 * plus the code. Both requests go through addDefaultRequest, and their listeners map the parsed
 * result code to a toast. When registration succeeds or the phone already exists, the number is
 * saved as the username and FamilyVerifyActivity is opened for a result; onActivityResult then
 * closes this screen and passes the finish flag up to its caller.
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
import com.selnotor.AppConstant;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseActivity;
import com.selnotor.model.LoginResult;
import com.selnotor.type.RegisterResultCode;
import com.selnotor.type.VerifyCodeResult;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mBackTv;
	private EditText mFamilyNameEt;
	private EditText mFamilyIdCardNumEt;
	private EditText mPrisonerCodeEt;
	private EditText mPrisonerNameEt;
	private EditText mPrisonerRelationEt;
	private EditText mYourAddressEt;
	private EditText mTelephoneEt;
	private EditText mVerifyCodeEt;
	private Button mGetVerifyCodeBtn;

	/**
	 * Delay in milliseconds between countdown ticks, used both for the first tick and for every
	 * repost.
	 */
	private int TIME = 1000;
	/**
	 * Seconds left on the resend countdown; it is decremented before each check and put back to 60
	 * when it runs out, so the next request starts from a full count.
	 */
	private int mWatingTime = 60;
	/**
	 * Created with the activity on the main thread, so the countdown runnable may update the
	 * button directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Each run decrements first and reposts itself while the count stays positive. Starting from
	 * 60, the first tick shows 59 s and the last shows 1 s; the tick after that restores the plain
	 * label and makes the button clickable again.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			String text = mContext.getResources().getString(
					R.string.request_code_again);
			try {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	/**
	 * Binds the form fields and sets up the shared title bar: the cancel view becomes a back
	 * control with a left arrow, and ok_btn is hidden.
	 */
	private void initView() {
		mFamilyNameEt = (EditText) findViewById(R.id.et_reg_family_name);
		mFamilyIdCardNumEt = (EditText) findViewById(R.id.et_reg_idcard_number);
		mPrisonerCodeEt = (EditText) findViewById(R.id.et_reg_prisoner_code);
		mPrisonerNameEt = (EditText) findViewById(R.id.et_reg_prisoner_name);
		mPrisonerRelationEt = (EditText) findViewById(R.id.et_reg_prisoner_relation);
		mYourAddressEt = (EditText) findViewById(R.id.et_reg_your_address);
		mTelephoneEt = (EditText) findViewById(R.id.et_reg_telephone);
		mVerifyCodeEt = (EditText) findViewById(R.id.et_reg_verify_code);
		mGetVerifyCodeBtn = (Button) findViewById(R.id.btn_get_verify_code);
		mBackTv = (TextView) findViewById(R.id.cancel_btn);
		Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(),
				left_arrow.getMinimumHeight());
		mBackTv.setCompoundDrawables(left_arrow, null, null, null);
		mBackTv.setCompoundDrawablePadding(5);

		mBackTv.setText(R.string.back);
		((TextView) findViewById(R.id.title)).setText(R.string.register_title);
		findViewById(R.id.ok_btn).setVisibility(View.GONE);

		mBackTv.setOnClickListener(this);
		findViewById(R.id.btn_do_register).setOnClickListener(this);
		mGetVerifyCodeBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verify_code:
			// The phone is trimmed and checked here as well as at submit time, so a code is only
			// requested for a non-empty number that CheckUtil.isMobileNO accepts.
			String familyTelphone = mTelephoneEt.getText().toString().trim();
			if (TextUtils.isEmpty(familyTelphone)) {
				ToastUtil.showToast(mContext, R.string.please_input_telphone);
				return;
			}
			if (!CheckUtil.isMobileNO(familyTelphone)) {
				ToastUtil.showToast(mContext,
						R.string.phone_number_format_error);
				return;
			}

			requestVerifyCode(familyTelphone);
			break;
		// Fields are checked in form order, and the first empty one stops the submit with its own
		// toast; with both the name and the phone empty, only the name prompt appears. The phone
		// must also pass the mobile format check and the code must be non-empty, but the code's
		// value is left to the server to judge.
		case R.id.btn_do_register:
			String familyName = mFamilyNameEt.getText().toString().trim();
			String idCardNum = mFamilyIdCardNumEt.getText().toString().trim();
			String priCode = mPrisonerCodeEt.getText().toString().trim();
			String priName = mPrisonerNameEt.getText().toString().trim();
			String priRelation = mPrisonerRelationEt.getText().toString().trim();
			String yourAddr = mYourAddressEt.getText().toString().trim();
			familyTelphone = mTelephoneEt.getText().toString().trim();
			String verifyCode = mVerifyCodeEt.getText().toString().trim();
			if (TextUtils.isEmpty(familyName)) {
				ToastUtil
						.showToast(mContext, R.string.please_input_family_name);
				return;
			}
			if (TextUtils.isEmpty(idCardNum)) {
				ToastUtil.showToast(mContext, R.string.please_input_idcard_num);
				return;
			}
			if (TextUtils.isEmpty(priCode)) {
				ToastUtil
						.showToast(mContext, R.string.please_input_prisoner_code);
				return;
			}
			if (TextUtils.isEmpty(priName)) {
				ToastUtil
						.showToast(mContext, R.string.please_input_prisoner_name);
				return;
			}
			if (TextUtils.isEmpty(priRelation)) {
				ToastUtil.showToast(mContext,
						R.string.please_input_prisoner_relation);
				return;
			}
			if (TextUtils.isEmpty(yourAddr)) {
				ToastUtil.showToast(mContext,
						R.string.please_input_your_address);
				return;
			}
			if (TextUtils.isEmpty(familyTelphone)) {
				ToastUtil.showToast(mContext, R.string.please_input_telphone);
				return;
			}
			if (!CheckUtil.isMobileNO(familyTelphone)) {
				ToastUtil.showToast(mContext,
						R.string.phone_number_format_error);
				return;
			}
			if (TextUtils.isEmpty(verifyCode)) {
				ToastUtil.showToast(mContext, R.string.toast_input_verify_code);
				return;
			}
			doRegister(familyName, idCardNum, familyTelphone, priCode,
					priName, priRelation, yourAddr, verifyCode);
			break;
		case R.id.cancel_btn:
			finish();
			break;
		}
	}

	/**
	 * Sends the eight trimmed fields under the server's parameter names. The response listener
	 * branches on the code returned by Result.defaultParser, and a network failure only shows the
	 * generic network error toast.
	 */
	private void doRegister(final String familyName,
			final String familyIdcardNum, final String familyTel,
			final String priCode, final String priName,
			final String relation, final String addr,
			final String verifyCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("familyName", familyName);
		params.put("idcardNumber", familyIdcardNum);
		params.put("prisonerId", priCode);
		params.put("prisonerName", priName);
		params.put("relationship", relation);
		params.put("address", addr);
		params.put("mobile", familyTel);
		params.put("verifyCode", verifyCode);
		StringJsonObjectRequest<LoginResult> request = new StringJsonObjectRequest<LoginResult>(
				SysApplication.getInstance().getConfig().FAMILY_REGISTER_URL,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<LoginResult>() {
					@Override
					public void onResponse(ObjectResult<LoginResult> result) {
						int resultCode = Result.defaultParser(mContext, result,
								false);
						if (resultCode == RegisterResultCode.SUBMIT_SUCCESS) {
							// 注册成功 启动登录验证页面
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_submit_success);
							// This branch and TELEPHONE_EXISTED both store the number in
							// Global.username and through writeStrData before opening
							// FamilyVerifyActivity, so an already-registered phone still leads to
							// the verification step with applyingFlag set.
							Global.username = familyTel;
							writeStrData("username", familyTel);
							Intent intent = new Intent(mContext,
									FamilyVerifyActivity.class);
							intent.putExtra("telephone", familyTel);
							intent.putExtra("applyingFlag", true);
							startActivityForResult(intent, AppConstant.REQUEST_CODE_FAMILY_VERIFY);
						} else if (resultCode == RegisterResultCode.ACCOUNT_EXISTED) {
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_account_existed);
						} else if (resultCode == RegisterResultCode.TELEPHONE_EXISTED) {
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_telephone_existed);
							Global.username = familyTel;
							writeStrData("username", familyTel);
							Intent intent = new Intent(mContext,
									FamilyVerifyActivity.class);
							intent.putExtra("telephone", familyTel);
							intent.putExtra("applyingFlag", true);
							startActivityForResult(intent, AppConstant.REQUEST_CODE_FAMILY_VERIFY);
						} else if (resultCode == RegisterResultCode.PRISONER_CODE_NOT_EXIST) {
							ToastUtil
									.showLongPeriodToast(mContext,
											R.string.toast_prisoner_code_not_exist);
						} else if (resultCode == RegisterResultCode.PRISONER_NAME_UNMATCHED) {
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_prisoner_name_unmatched);
						} else if (resultCode == RegisterResultCode.INVALID_VERIFY_CODE) {
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_invalid_verify_code);
						} else if (resultCode == RegisterResultCode.VERIFY_CODE_EXPIRED) {
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_verify_code_expired);
						} else {
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_submit_unknown_error);
						}
					}
				}, LoginResult.class, params);
		addDefaultRequest(request);
	}

	/**
	 * Only RESULT_OK from the verification screen can close this one. The flag defaults to true
	 * when the extra is absent, and this screen returns RESULT_OK with the flag set so the
	 * activity that started it can close as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppConstant.REQUEST_CODE_FAMILY_VERIFY
				&& resultCode == RESULT_OK) {
			if (data.getBooleanExtra("finish_activity_flag", true)) {
				Log.e("xyf", "auto finish RegisterActivity");
				setResult(RESULT_OK, new Intent().putExtra(
						"finish_activity_flag", true));
				finish();
			}
		}
	}

	/**
	 * Asks the server, by GET, to send a code to the number. On success the button is made
	 * unclickable, and any pending tick is removed before a new one is posted, so two countdown
	 * chains never run at once. An unknown error or a network failure only resets the label; other
	 * result codes change nothing here.
	 */
	private void requestVerifyCode(String familyTelephone) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", familyTelephone);
		StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(
				Request.Method.GET,
				SysApplication.getInstance().getConfig()
						.FAMILY_GET_VERIFY_CODE_URL,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(mContext);
						mGetVerifyCodeBtn.setText(R.string.request_code_again);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {
					@Override
					public void onResponse(ObjectResult<Integer> result) {
						int resultCode = Result.defaultParser(mContext, result,
								false);
						if (resultCode == VerifyCodeResult.GET_VERIFY_CODE_SUCCESS) {
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_get_verify_code_succ);
							mGetVerifyCodeBtn.setClickable(false);
							mHandler.removeCallbacks(mRunnable);
							mHandler.postDelayed(mRunnable, TIME);
						} else if (resultCode == VerifyCodeResult.GET_VERIFY_CODE_UNKNOWN_ERROR) {
							ToastUtil.showLongPeriodToast(mContext,
									R.string.toast_get_verify_code_failed);
							mGetVerifyCodeBtn.setText(R.string.request_code_again);
						}
					}
				}, Integer.class, params);
		addDefaultRequest(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending tick so the runnable stops reposting itself and touching the button
		// after the activity is gone.
		mHandler.removeCallbacks(mRunnable);
	}
}
