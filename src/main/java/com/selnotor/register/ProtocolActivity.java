/*
 * Shows the registration agreement fetched from the server and offers two choices. Reject, like
 * the back arrow, just closes the screen, while agree opens RegisterActivity for a result.
 * Whatever comes back, onActivityResult closes this screen too. On RESULT_OK with
 * finish_activity_flag, read as true when absent, it first passes RESULT_OK and the flag to its
 * own caller.
 */
package com.selnotor.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.AppConstant;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.base.BaseActivity;
import com.selnotor.utils.StringUtils;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {
	private TextView mProtocolTv;

	private TextView mBackTv;

	private Button mRejectBtn, mAgreeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initView();
		getAgreement();
	}

	private void initView() {
		mProtocolTv = (TextView) findViewById(R.id.tv_protocol);
		mRejectBtn = (Button) findViewById(R.id.btn_reject);
		mAgreeBtn = (Button) findViewById(R.id.btn_agree);
		mBackTv = (TextView) findViewById(R.id.cancel_btn);
		Drawable left_arrow = getResources()
				.getDrawable(R.drawable.left_arrow);
		// Bounds must be set for setCompoundDrawables, so the arrow takes its minimum size.
		left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(),
				left_arrow.getMinimumHeight());
		mBackTv.setCompoundDrawables(left_arrow, null, null, null);
		mBackTv.setCompoundDrawablePadding(5);
		mBackTv.setText(R.string.back);
		((TextView) findViewById(R.id.title))
				.setText(R.string.user_protocal);
		findViewById(R.id.ok_btn).setVisibility(View.GONE);

		mBackTv.setOnClickListener(this);
		mRejectBtn.setOnClickListener(this);
		mAgreeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.btn_reject:
			finish();
			break;
		case R.id.btn_agree:
			// The request code is not checked in onActivityResult, so any result from here
			// finishes this screen.
			startActivityForResult(new Intent(mContext, RegisterActivity.class), AppConstant.REQUEST_CODE_FAMILY_REGISTER);
			break;
		default:
			break;
		}
	}

	private void getAgreement() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A GET with no parameters; the agreement text comes back as the String data.
		StringJsonObjectRequest<String> request = new StringJsonObjectRequest<String>(
				Request.Method.GET, SysApplication.getInstance().getConfig()
						.GET_AGREEMENT_BEFORE_REGISTER,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<String>() {

					@Override
					public void onResponse(ObjectResult<String> result) {
						int resultCode = Result.defaultParser(mContext, result,
								false);
						// Only result code 0 shows the text; other codes leave the view unchanged
						// here.
						if (resultCode == 0) {
							String protocol = result.getData();
							showProtocol(protocol);
						}
					}
				}, String.class, params);
		addDefaultRequest(request);
	}
	
	private void showProtocol(String protocol) {
		if (!StringUtils.isEmpty(protocol)) {
			// Each &nbsp; entity becomes an ideographic space so the plain TextView does not show
			// the raw entity; when StringUtils.isEmpty rejects the text, the view keeps its old
			// content.
			mProtocolTv.setText(protocol.replaceAll("&nbsp;", "　"));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A missing flag counts as true, so a plain RESULT_OK also passes the result up.
			if (data.getBooleanExtra("finish_activity_flag", true)) {
				Log.e("xyf", "auto finish ProtocolActivity");
				setResult(RESULT_OK, new Intent().putExtra("finish_activity_flag", true));
			}
		}
		// Runs for every result, including a cancelled one, so returning from registration always
		// closes the agreement.
		finish();
	}
}
