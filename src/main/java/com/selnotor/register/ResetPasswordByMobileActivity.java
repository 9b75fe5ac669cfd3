/*
 * Runs either a register flow or a password-reset flow on one form, chosen by the intent's "type"
 * extra: only TYPES[0] selects registration, and any other value, or none, selects reset. Phone
 * ownership is proven through SMSSDK. The code button asks it to send a code and starts a
 * 30-second countdown on a Timer, and the submit button asks it to check the entered code. Results
 * reach the EventHandler, which posts messages to mHandler; a success message then runs
 * userRegister or resetPassword, and each of these validates the passwords, posts to the server
 * and logs in on success.
 */
package com.selnotor.register;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.MyHttpUtil;
import com.selnotor.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class ResetPasswordByMobileActivity extends Activity implements
		View.OnClickListener, TextWatcher {

	private TextView titleTxt;
	private TextView backTxt;
	private EditText usernameTxt;
	private EditText passwordTxt;
	private EditText verificationCodeTxt;
	private EditText surePaswwordTxt;
	private Button getVerificationBtn;
	private Button registerBtn;

	private String pageType;

	public static String[] TYPES = { "register", "reset_password" };
	private Timer t;
	private TimerTask tt;
	/**
	 * Countdown length in milliseconds; time is reset to it for each new request and lowered by
	 * 1000 on each tick.
	 */
	private long length = 30 * 1000;
	private long time;
	private String textafter = "秒后重新获取";
	private String textbefore = "获取验证码";
	private EventHandler eh = null;

	private final int ERROR_PHONE = 1001;
	private final int ERROR_CODE = 1002;
	private final int SUCCESS = 1003;

	/**
	 * Set by the phone field watcher when the number passes the mobile check; checkComplete keeps
	 * the submit button disabled while it is false.
	 */
	private Boolean getCode = false;

	/**
	 * Handles the codes sent from the SMSSDK callback on the main thread, where this handler was
	 * created along with the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_PHONE:
				toast("手机号输入有误");
				break;
			case ERROR_CODE:
				toast("验证码输入有误");
				break;
			case SUCCESS:
				if (pageType != null && pageType.equals(TYPES[0])) {
					userRegister();
				} else {
					resetPassword();
				}

				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_register);
		pageType = getIntent().getStringExtra("type");
		bindView();
		bindListener();
		bindSmsListener();
		SysApplication.getInstance().addActivity(this);
	}

	private void bindView() {
		titleTxt = (TextView) findViewById(R.id.title);
		backTxt = (TextView) findViewById(R.id.back_txt);
		usernameTxt = (EditText) findViewById(R.id.username_txt);
		passwordTxt = (EditText) findViewById(R.id.password_txt);
		surePaswwordTxt = (EditText) findViewById(R.id.sure_password_txt);
		verificationCodeTxt = (EditText) findViewById(R.id.verification_code);
		getVerificationBtn = (Button) findViewById(R.id.get_verification_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);

		if (pageType != null && pageType.equals(TYPES[0])) {
			titleTxt.setText("注册");
		} else {
			titleTxt.setText("密码重置");
		}
	}

	/**
	 * Enables the submit button only when the phone has passed the mobile check and the code and
	 * both password fields are non-empty; it runs after each edit to those three fields.
	 */
	private void checkComplete() {
		String code = verificationCodeTxt.getText().toString();
		String passwod = passwordTxt.getText().toString();
		String surePassword = surePaswwordTxt.getText().toString();
		if (getCode) {
			if (CheckUtil.isEmpty(code) || CheckUtil.isEmpty(passwod)
					|| CheckUtil.isEmpty(surePassword)) {
				registerBtn.setEnabled(false);
			} else {
				registerBtn.setEnabled(true);
			}
		} else {
			registerBtn.setEnabled(false);
		}

	}

	private void bindListener() {
		registerBtn.setOnClickListener(this);
		getVerificationBtn.setOnClickListener(this);
		backTxt.setOnClickListener(this);
		// Keeps the code button and getCode in step with the phone field: a number that
		// CheckUtil.isMobileNO rejects disables the button and clears getCode.
		usernameTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (CheckUtil.isMobileNO(getMobile())) {
					getCode = true;
					getVerificationBtn.setEnabled(true);
				} else {
					getCode = false;
					getVerificationBtn.setEnabled(false);
				}
			}
		});
		verificationCodeTxt.addTextChangedListener(this);
		passwordTxt.addTextChangedListener(this);
		surePaswwordTxt.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The activity itself watches the code and both password fields, so any edit to them re-runs
	 * checkComplete.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
		checkComplete();
	}

	public String getMobile() {
		return usernameTxt.getText().toString();
	}

	private void bindSmsListener() {
		// afterEvent only sends message codes to mHandler: a completed code check sends SUCCESS, a
		// failed check sends ERROR_CODE, and a failed send sends ERROR_PHONE. A completed send
		// posts nothing.
		eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {

				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					if (result != SMSSDK.RESULT_COMPLETE) {
						mHandler.sendEmptyMessage(ERROR_CODE);
					} else {
						mHandler.sendEmptyMessage(SUCCESS);
					}
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					if (result != SMSSDK.RESULT_COMPLETE) {
						mHandler.sendEmptyMessage(ERROR_PHONE);
					}
				}
			}

		};
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SMSSDK from calling into this destroyed activity, and clearTimer
		// stops the countdown.
		SMSSDK.unregisterEventHandler(eh);
		clearTimer();
	}

	@Override
	public void onClick(View v) {
		// Clicks that CheckUtil.isFastClick reports are ignored entirely.
		if (!CheckUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.get_verification_btn:

				getVerficationCode();
				break;
			case R.id.register_btn:
				// The register button does not call the server directly; it asks SMSSDK to verify
				// the code, and the outcome arrives later through the EventHandler as SUCCESS or
				// ERROR_CODE.
				SMSSDK.submitVerificationCode("86",
						usernameTxt.getText().toString(), verificationCodeTxt
								.getText().toString());
				break;
			case R.id.back_txt:
				finish();
				break;
			}
		}

	}

	/**
	 * Only an empty phone is rejected here, since the button is enabled only for a number that
	 * passes the mobile check. The countdown starts before the SMS request is sent.
	 */
	private void getVerficationCode() {
		if (CheckUtil.isEmpty(usernameTxt.getText().toString())) {
			toast("手机号输入有误");
		} else {
			initTimer();
			getVerificationBtn.setText(time / 1000 + textafter);
			getVerificationBtn.setEnabled(false);
			// No initial delay and a 1000 ms period, so the first tick runs at once.
			t.schedule(tt, 0, 1000);
			SMSSDK.getVerificationCode("86", usernameTxt.getText().toString());
		}

	}

	/**
	 * Builds a fresh Timer and task for each request, because a cancelled Timer cannot schedule
	 * again. The task runs on the Timer's thread and only signals countdownHandler.
	 */
	private void initTimer() {
		time = length;
		t = new Timer();
		tt = new TimerTask() {

			@Override
			public void run() {
				countdownHandler.sendEmptyMessage(1);
			}

		};
	}

	/**
	 * Cancels and drops both the task and the timer; it does nothing when no countdown has been
	 * started.
	 */
	private void clearTimer() {
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null) {
			t.cancel();
		}
		t = null;
	}

	/**
	 * Shows the seconds before lowering time, so from 30000 the label reads 30, 29 and so on down
	 * to 0 across 31 ticks. The tick that shows 0 takes time to -1000, which re-enables the
	 * button, restores textbefore and stops the timer.
	 */
	Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getVerificationBtn.setText(time / 1000 + textafter);
			time -= 1000;
			if (time < 0) {
				getVerificationBtn.setEnabled(true);
				getVerificationBtn.setText(textbefore);
				clearTimer();
			}
		}

	};

	/**
	 * Checks run in order: empty password, mismatch with the confirmation, then
	 * CheckUtil.checkPassword; only the first failure is shown. When all pass, it posts mobile and
	 * password to "userRegister" and logs in with the same credentials once
	 * CheckUtil.checkResponse accepts the reply.
	 */
	private void userRegister() {
		final String username = usernameTxt.getText().toString();
		final String password = passwordTxt.getText().toString();
		String surePassword = surePaswwordTxt.getText().toString();
		if (CheckUtil.isEmpty(password)) {
			toast("密码不能为空");
		} else if (!password.equals(surePassword)) {
			toast("两次密码输入不一致");
		} else if (!CheckUtil.checkPassword(password)) {
			toast(getString(R.string.password_warn));
		} else {
			RequestParams params = new RequestParams();
			params.put("mobile", username);
			params.put("password", password);
			MyHttpClient.post("userRegister", params,
					new JsonHttpResponseHandler() {
						// Both onFailure overloads are handled, one for a text body and one for a
						// JSON body, so either kind of failure shows the network error toast.
						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							ToastUtil.showErrorNet(ResetPasswordByMobileActivity.this);
						};

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ToastUtil.showErrorNet(ResetPasswordByMobileActivity.this);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (CheckUtil.checkResponse(response,
									ResetPasswordByMobileActivity.this)) {
								login(username, password);
							}
						}
					});
		}
	}

	/**
	 * Uses the same checks as userRegister but without the strength check, and posts the password
	 * as newPassword to "updateUserPassword". An accepted reply records the device model in
	 * Global.device before logging in; a rejected reply shows the set-password error.
	 */
	private void resetPassword() {
		final String username = usernameTxt.getText().toString();
		final String password = passwordTxt.getText().toString();
		String surePassword = surePaswwordTxt.getText().toString();
		if (CheckUtil.isEmpty(password)) {
			toast("密码不能为空");
		} else if (!password.equals(surePassword)) {
			toast("两次密码输入不一致");
		} else {
			RequestParams params = new RequestParams();
			params.put("mobile", username);
			params.put("newPassword", password);
			MyHttpClient.post("updateUserPassword", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							ToastUtil.showErrorNet(ResetPasswordByMobileActivity.this);
						};

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ToastUtil.showErrorNet(ResetPasswordByMobileActivity.this);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (CheckUtil.checkResponse(response,
									ResetPasswordByMobileActivity.this)) {
								Global.device = Build.MODEL;
								login(username, password);
							} else {
								toast(getString(R.string.set_password_error));
							}
						}
					});
		}

	}

	private void login(String username, String password) {
		MyHttpUtil.userLogin(username, password, this, this, getClass()
				.getName());
	}

	private void toast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

}
