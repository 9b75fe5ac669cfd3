/*
 * Full-screen popup for editing the user's name, opened by ShowUserInfoActivity with its handler
 * and a UserResult carrying the current name. Saving requires a non-empty name that passes
 * checkNickName, then posts it with the stored username to updateUserInfo. Only an accepted reply
 * sends an UPDATE message with the name back to the opener and dismisses the popup. Otherwise the
 * popup stays open and no message is sent.
 */
package com.selnotor.myinfo.userinfo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.model.UserResult;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserNickNameActivity extends PopupWindow {
	private View mMenuView;
	private TextView titleTxt;
	private TextView cancelBtn;
	private TextView saveBtn;
	private Context mcontext;
	private UserResult mUser = null;
	private EditText nickNameTxt;
	private Handler mhandler;
	
	public UserNickNameActivity(Context context, Handler handler, UserResult user) {
		mhandler = handler;
		mcontext = context;
		mUser = user;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.user_nickname_activity, null);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Focusable is needed so the EditText inside the popup can take keyboard input.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Translucent black fill that covers the whole screen, since width and height both match
		// the parent.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		nickNameTxt = (EditText) mMenuView.findViewById(R.id.nickname);
		if(mUser != null){
			nickNameTxt.setText(mUser.getNickName());
			if(!CheckUtil.isEmpty(mUser.getNickName())){
				// Puts the cursor after the existing text; this is skipped for an empty name.
				nickNameTxt.setSelection(mUser.getNickName().length());
			}
		}
		
		cancelBtn = (TextView) mMenuView.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		titleTxt = (TextView) mMenuView.findViewById(R.id.title);
		titleTxt.setText("名字");
		saveBtn = (TextView) mMenuView.findViewById(R.id.ok_btn);
		saveBtn.setText("保存");
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty check runs first with its own message, so the pattern message below is
				// shown only for non-empty input.
				if(CheckUtil.isEmpty(nickNameTxt.getText().toString())){
					Toast.makeText(mcontext, "名字不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if (!checkNickName(nickNameTxt.getText().toString())) {
					Toast.makeText(mcontext, "昵称长度小于10位,且不能包含特殊字符", Toast.LENGTH_LONG).show();
					return;
				}
				updateUserInfo();
			}
		});
	}
	
	/**
	 * 校验用户昵称
	 * 
	 * @param nickName
	 * @return
	 */
	private boolean checkNickName(String nickName) {
		// Accepts 1 to 10 characters, each a CJK ideograph in U+4E00 to U+9FA5, an ASCII letter, a
		// digit or an underscore. For example, "Tom_2" passes, while "Tom 2" fails on the space.
		String regex = "^[\\u4e00-\\u9fa5a-zA-Z0-9_]{1,10}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(nickName);
		return m.matches();
	}
	
	/**
	 * 更新用户信息 更新昵称
	 */
	private void updateUserInfo(){
		RequestParams params = new RequestParams();
		params.put("mobile", Global.username);
		// The text is read again at send time, and the success handler reads it once more, so the
		// name sent back is whatever the field holds when the reply arrives.
		params.put("nickName", nickNameTxt.getText().toString());
		
		MyHttpClient.post("updateUserInfo", params, new JsonHttpResponseHandler(){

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
				if(CheckUtil.checkResponse(response, mcontext)){
					Message msg=new Message();
					msg.what=ShowUserInfoActivity.UPDATE;
					Bundle bundle = new Bundle();
					bundle.putString("nickname", nickNameTxt.getText().toString());
					msg.setData(bundle);
					// Goes to the opener's handler, which updates its label and Global.familyData.
					mhandler.sendMessage(msg);
					
					dismiss();
				}
			}
		});
	}
}
