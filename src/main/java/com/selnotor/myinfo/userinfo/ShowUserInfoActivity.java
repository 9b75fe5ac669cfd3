/*
 * Shows the current profile (photo, name and mobile) from Global.familyData and lets the user
 * change the photo or the name. A new photo goes through steps chained in onActivityResult under
 * the single request code UPDATE. First the gallery picker returns an image, then
 * ImageCropActivity crops it. The cropped file is then uploaded, and the returned upload name is
 * sent with updateUserInfo. The name is edited in the UserNickNameActivity popup, which reports
 * back through mHandler. On finish, the shown name and Global's picture go back to the caller with
 * result code 10084.
 */
package com.selnotor.myinfo.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.model.UploadResult;
import com.selnotor.model.UserResult;
import com.selnotor.photo.ImageCropActivity;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowUserInfoActivity extends Activity implements OnClickListener {
	/**
	 * Serves both as the Message.what for a saved name and as the request code for picking and
	 * cropping a photo.
	 */
	public static final int UPDATE = 1;
	
	private TextView centerView;
	private TextView backBtn;
	private TextView okBtn;

	private ImageView userPhoto;
	@SuppressWarnings("unused")
	private ImageButton ibArrowBtn;
	private RelativeLayout photoLayout;
	private RelativeLayout nicknameLayout;
	
	private TextView nicknameTxt;
	private TextView tvUsername;
	/** 本次选中并上传的头像 (file:// 地址), 更新成功后写入 Global.familyData */
	private String photoUri;

	/** 名字弹窗保存成功后发来 UPDATE, 带 "nickname" */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so this runs there and
			// may touch views. The label set here is what finish() returns, and the Global copy is
			// updated as well when it exists.
			if (msg.what == UPDATE) {
				String nickname = msg.getData().getString("nickname");
				nicknameTxt.setText(nickname);
				if (Global.familyData != null) {
					Global.familyData.setFamilyName(nickname);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_userinfo_activity);
		bindView();
		bindListener();
		// Without Global.familyData, the fields keep their layout text, and the later writes to
		// Global are skipped.
		if(Global.familyData != null){
			bindData();
		}
		SysApplication.getInstance().addActivity(this); 
	}

	private void bindView() {
		centerView = (TextView) findViewById(R.id.title);
		centerView.setText("个人信息");
		backBtn = (TextView) findViewById(R.id.cancel_btn);
		backBtn.setText("我");
		Drawable left_arrow = getResources().getDrawable(R.drawable.left_arrow);
		left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(), left_arrow.getMinimumHeight());  
		backBtn.setCompoundDrawables(left_arrow, null, null, null);
		backBtn.setCompoundDrawablePadding(5);
		okBtn = (TextView) findViewById(R.id.ok_btn);
		okBtn.setVisibility(View.GONE);
		
		userPhoto = (ImageView) findViewById(R.id.user_photo);
		
		photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		nicknameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
		
		nicknameTxt = (TextView) findViewById(R.id.nickname);
		tvUsername = (TextView) findViewById(R.id.tv_username);
	}

	private void bindListener() {
		backBtn.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
	}

	private void bindData() {
		//用户头像
		if(!CheckUtil.isEmpty(Global.familyData.getPicture())){
			Global.loader.displayImage(Global.familyData.getPicture(), userPhoto);
		}
		if(!CheckUtil.isEmpty(Global.familyData.getFamilyName())){
			nicknameTxt.setText(Global.familyData.getFamilyName()); // 姓名 
		}
		if (!CheckUtil.isEmpty(Global.familyData.getMobile())) {
			tvUsername.setText(Global.familyData.getMobile());
		}
	}

	@Override
	public void onClick(View v) {
		if (CheckUtil.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.photo_layout:
			// Asks a gallery app for one image; a successful pick comes back to onActivityResult
			// with RESULT_OK.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			         "image/*");
	        startActivityForResult(intent, UPDATE);
			break;
		case R.id.nickname_layout:
			// The popup receives a new UserResult carrying only the name currently shown, not the
			// full profile.
			UserResult user = new UserResult();
			user.setNickName(nicknameTxt.getText().toString());
			new UserNickNameActivity(this, mHandler, user).showAtLocation(nicknameLayout, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.cancel_btn:
			this.finish();
			break;
		}
	}

	@Override
	public void finish() {
		// The back arrow and the default back key both close through this override, so the caller
		// gets the shown name and, when familyData exists, the picture.
		Intent intent = new Intent();
		intent.putExtra("nickname", nicknameTxt.getText().toString());
		if (Global.familyData != null) {
			intent.putExtra("user_photo", Global.familyData.getPicture());
		}
		setResult(10084, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Both photo steps share this request code and are told apart by resultCode: RESULT_OK for
	    // the gallery and 10085 for the crop screen.
	    if (requestCode == UPDATE) {
	    	//选择图片
	        if (resultCode == RESULT_OK) {
	            // Resolves the content URI to a file path through the MediaStore DATA column. If
	            // the provider returns no cursor, no row or no such column, picturePath stays null
	            // and nothing further happens.
	            Uri selectedImage = data.getData();
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };

	            Cursor cursor = getContentResolver().query(selectedImage,
	                    filePathColumn, null, null, null);
	            String picturePath = null;
	            if (cursor != null) {
	            	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            	if (cursor.moveToFirst() && columnIndex != -1) {
	            		picturePath = cursor.getString(columnIndex);
	            	}
	            	cursor.close();
	            }
				if (!TextUtils.isEmpty(picturePath)) {
					Intent mIntent = new Intent(this, ImageCropActivity.class);
					mIntent.putExtra("picturePath", picturePath);
					// The crop screen is started with the same code, so its result comes back to
					// this method.
					startActivityForResult(mIntent, UPDATE);
				}
	            
	        }
	        //截图完成
	        else if(resultCode == 10085){
	        	String path = data.getStringExtra("path");
				if(!CheckUtil.isEmpty(path)){
					Global.loader.displayImage("file://"+path, userPhoto, Global.options);
					photoUri = "file://" + path;
					uploadImage(path);
				}
	        }
	    }
		
	}
	
	/**
	 * 上传图片接口
	 */
	private void uploadImage(String path){
		try {
			RequestParams params = new RequestParams();
			// Passing a File to RequestParams.put can throw FileNotFoundException. The catch below
			// only prints the trace, so no request goes out.
			params.put("UpImgFile", new File(path));
			
			MyHttpClient.post("uploadImage", params, new JsonHttpResponseHandler(){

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
					if(CheckUtil.checkResponse(response, ShowUserInfoActivity.this)){
						try {
							Gson gson = new Gson();
							// The reply's content field is a JSON string parsed into UploadResult;
							// only its upload name goes on to the second request.
							UploadResult result = gson.fromJson(response.getString("content"), UploadResult.class);
							updateUserInfo(result.getUploadName());
						} catch (JsonSyntaxException  | JSONException e) {
							e.printStackTrace();
						}
					}else {
						Toast.makeText(ShowUserInfoActivity.this, getString(R.string.upload_image_error), Toast.LENGTH_LONG).show();
					}
				}
				
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新用户信息 更新头像
	 */
	private void updateUserInfo(String picture){
		RequestParams params = new RequestParams();
		params.put("mobile", Global.username);
		params.put("picture", picture);
		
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
				// On an accepted reply, Global.familyData receives photoUri, which finish() then
				// returns as user_photo.
				if(!CheckUtil.checkResponse(response, ShowUserInfoActivity.this)){
					Toast.makeText(ShowUserInfoActivity.this, "更新用户头像失败", Toast.LENGTH_LONG).show();
				} else if (Global.familyData != null) {
					Global.familyData.setPicture(photoUri);
				}
			}
		});
	}
}
