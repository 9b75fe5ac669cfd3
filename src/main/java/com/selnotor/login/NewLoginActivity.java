/*
 * Login screen: the login button reads the username and password fields, shows a long toast if
 * either is empty, and otherwise passes both to MyHttpUtil.userLogin. The other two clickable
 * texts open the password reset and registration screens. Any click is dropped while
 * CheckUtil.isFastClick() returns true. Back must be pressed twice within 4000 ms to finish the
 * activity, and four public helpers read and write values in the private preferences file
 * "LETTER".
 */
package com.selnotor.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotor.R;
import com.selnotor.register.RegisterActivity;
import com.selnotor.register.ResetPasswordByMobileActivity;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpUtil;

public class NewLoginActivity extends Activity implements View.OnClickListener {

	private EditText usernameTxt, passwordTxt;
	private Button loginBtn;
	private TextView registerTxt;
	private TextView forgetTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_login);
		// bindView must run before bindListener, which calls setOnClickListener on the fields that
		// bindView fills; in the other order those fields would still be null.
		bindView();
		bindListener();
	}

	private void bindView() {
		usernameTxt = (EditText) findViewById(R.id.username_txt);
		passwordTxt = (EditText) findViewById(R.id.password_txt);
		loginBtn = (Button) findViewById(R.id.login_btn);
		registerTxt = (TextView) findViewById(R.id.register_txt);
		forgetTxt = (TextView) findViewById(R.id.forget_txt);
	}

	private void bindListener() {
		loginBtn.setOnClickListener(this);
		registerTxt.setOnClickListener(this);
		forgetTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When the check reports a fast click the whole switch is skipped, so that tap does
		// nothing.
		if (!CheckUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.login_btn:
				login();
				break;
			case R.id.forget_txt:
				Intent intent1 = new Intent(NewLoginActivity.this, ResetPasswordByMobileActivity.class);
				// The reset screen receives the second entry of its TYPES array under the key
				// "type".
				intent1.putExtra("type", ResetPasswordByMobileActivity.TYPES[1]);
				startActivity(intent1);
				break;
			case R.id.register_txt:
				Intent intent = new Intent(NewLoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	private void login() {
		String username = usernameTxt.getText().toString();
		String password = passwordTxt.getText().toString();
		// Set on every attempt before validation, so Global.device changes even when a toast
		// rejects the input.
		Global.device = Build.MODEL;

		// The password is checked only when the username passes, so one tap shows at most one
		// toast.
		if (CheckUtil.isEmpty(username)) {
			toast("用户名不能为空");
		}
		else if (CheckUtil.isEmpty(password)) {
			toast("密码不能为空");
		}
		else {
			// The activity is passed as two arguments, and the string names this screen to the
			// call.
			MyHttpUtil.userLogin(username,password,this,this,"NewLoginActivity");
		}
	}

	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it, since the current time is far past 4000 ms.
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// Example: a press at 10000 ms shows the hint and stores 10000; a press at 12500 gives
			// 2500, not over 4000, and finishes; one at 15000 would give 5000, show the hint again
			// and restart the window.
			if (secondTime - firstTime > 4000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				// Consuming the press keeps the default back handling from closing the screen.
				return true;
			} else {
				finish();
			}
		}
		// Reached by other keys and by the back press that called finish(), so the superclass
		// still sees those events.
		return super.onKeyUp(keyCode, event);
	}

	private void toast(String info){
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * The writers use commit(), which writes synchronously and blocks the calling thread until the
	 * file is saved.
	 */
	public void writeData(String key, String nameStr) {
		SharedPreferences mySharedPreferences = getSharedPreferences("LETTER",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, nameStr);
		editor.commit();
	}

	public void writeIntData(String key, int i) {
		SharedPreferences mySharedPreferences = getSharedPreferences("LETTER",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(key, i);
		editor.commit();
	}

	public int readIntData(String key) {
		SharedPreferences mySharedPreferences = getSharedPreferences("LETTER",
				MODE_PRIVATE);
		// Returns 1, not 0, for a key that was never written.
		return mySharedPreferences.getInt(key, 1);
	}

	public String readStrData(String key) {
		SharedPreferences mySharedPreferences = getSharedPreferences("LETTER",
				MODE_PRIVATE);
		// Returns the empty string for a missing key, so a missing key and a stored empty value
		// look the same.
		return mySharedPreferences.getString(key, "");
	}

}
