/*
 * Lets the user change their password: the three fields feed a completeness check that enables the
 * confirm button, and pressing it runs local checks before posting the change to the server. The
 * current password is compared with the copy in Global.password. The new pair must then be
 * non-empty, equal and accepted by CheckUtil.checkPassword. On an accepted reply, the new password
 * replaces Global.password and is stored under the "password" key of the private "LETTER"
 * preferences file, which the settings screen also writes. The screen then closes.
 */
package com.selnotor.myinfo.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyEditPwdActivity extends Activity implements OnClickListener, TextWatcher {

	private TextView leftView;
	private TextView centerView;
	
	private EditText etCurrentPassword; // 当前密码
	private EditText etPassword; // 密码
	private EditText etSurePassowrd; // 重复密码
	private Button sureBtn; // 确认按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_settting_editpwd);
		
		bindView();
		
		bindListener();
		
		SysApplication.getInstance().addActivity(this); 
	}

	private void bindView(){
		leftView = (TextView)findViewById(R.id.tv_left);
		centerView = (TextView)findViewById(R.id.tv_title);
		
		sureBtn = (Button)findViewById(R.id.sure_btn);
		
		Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the arrow is sized
		// to its minimum width and height first.
		left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());  
		leftView.setCompoundDrawables(left_arrow, null, null, null);
		leftView.setCompoundDrawablePadding(5);
		leftView.setText("设置");
		centerView.setText("修改密码");
		
		etCurrentPassword = (EditText)findViewById(R.id.et_current_passwprd);
		etPassword = (EditText)findViewById(R.id.password);
		etSurePassowrd = (EditText)findViewById(R.id.sure_password);
	}
	
	private void bindListener(){
		leftView.setOnClickListener(this);
		sureBtn.setOnClickListener(this);

		// All three fields share this activity as their watcher, so any edit re-runs checkComplete
		// and the button state follows the latest text.
		etCurrentPassword.addTextChangedListener(this);
		etPassword.addTextChangedListener(this);
		etSurePassowrd.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// When CheckUtil.isFastClick() reports true, the tap is dropped; this applies to the back
		// arrow and the confirm button alike.
		if (CheckUtil.isFastClick()) {
			return;
		}
		
		switch(v.getId()){
			case R.id.tv_left:
				this.finish();
				break;
			case R.id.sure_btn:
				editUserPassword();
				break;
			default:
				break;
		}
	}

	/**
	 * 修改用户密码
	 */
	private void editUserPassword(){
		// The checks run in this order and stop at the first failure with one toast: current
		// password match, emptiness, equality, then format. The current password is compared only
		// with Global.password, before any network call.
		final String currentPassword = etCurrentPassword.getText().toString();
		final String password = etPassword.getText().toString();
		String surePassword = etSurePassowrd.getText().toString();
		
		// 当前的密码跟输入的密码不一致
		if (!currentPassword.equals(Global.password)) {
			toast(getString(R.string.current_password_error));
			return;
		}
		
		//密码为空
		if(CheckUtil.isEmpty(password) || CheckUtil.isEmpty(surePassword)){
			toast("密码不能为空");
			return;
		}

		//两次密码不一致
		if(!password.equals(surePassword)){
			toast("两次密码不一致");
			return;
		}
		
		//检查密码是否合理
		if(!CheckUtil.checkPassword(password)){
			toast(getString(R.string.password_warn));
			return;
		}
		
		// The server receives the stored username as "mobile" together with both the old and the
		// new password.
		RequestParams params = new RequestParams();
		params.put("mobile", Global.username);
		params.put("password", currentPassword);
		params.put("newPassword", password);
		MyHttpClient.post("editUserPassword", params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Both failure overloads show the same error toast, whether or not the
						// body parsed as JSON.
						toast(getString(R.string.set_password_error));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						toast(getString(R.string.set_password_error));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Global.password changes only after checkResponse accepts the reply,
							// so a rejected change leaves the in-memory and stored password as
							// they were.
							if(CheckUtil.checkResponse(response, MyEditPwdActivity.this)){
								// 把密码写到文件里面
								Global.password = password;
								// Writing under "password" keeps the saved copy equal to
								// Global.password.
								writeData("password", Global.password);
								toast(getString(R.string.password_success));
								
								finish();
							}else {
								// When checkResponse rejects the reply, a content value of 1014
								// still closes the screen with the success message, but without
								// updating Global.password or the stored copy. Any other value
								// shows the error toast. getInt throws if content is missing or
								// not a number, and the catch below only prints the trace, so no
								// toast appears.
								if (response.getInt("content") == 1014) {
									finish();
									toast(getString(R.string.password_success));
								} else {
									Toast.makeText(MyEditPwdActivity.this, getString(R.string.set_password_error), Toast.LENGTH_LONG).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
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
		// Writes to the private "LETTER" preferences file. commit() writes synchronously, and its
		// boolean result is ignored.
		SharedPreferences mySharedPreferences= getSharedPreferences("LETTER", Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 检查数据是否完整
	 */
	private void checkComplete(){
		String currentPassword = etCurrentPassword.getText().toString();
		String password = etPassword.getText().toString();
		String surePassword = etSurePassowrd.getText().toString();
		// Only emptiness is checked here; matching and format are left to editUserPassword.
		if (CheckUtil.isEmpty(currentPassword) || CheckUtil.isEmpty(password) || CheckUtil.isEmpty(surePassword)) {
			sureBtn.setEnabled(false);
		}else {
			sureBtn.setEnabled(true);
		}
	}
	
	private void toast(String info){
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after each edit in any of the three fields, because the Editable argument is not
		// used to tell them apart.
		checkComplete();
	}
	
	
}
