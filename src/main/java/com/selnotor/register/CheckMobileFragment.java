/*
 * Collects a mobile number and keeps the next button enabled only while CheckUtil.isMobileNO
 * accepts the text. On click it posts the number to the checkMobile endpoint, and the protocol
 * link opens ProtocolActivity. prevMobiel remembers the last number sent, so clicking again with
 * the same text sends nothing. Every failure path resets it to empty so that number can be sent
 * again.
 */
package com.selnotor.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.ToastUtil;
import com.selnotor.widgets.ClearableEditTextWithIcon;

import org.apache.http.Header;
import org.json.JSONObject;

public class CheckMobileFragment extends Fragment {
	
	
	/**
	 * Last number posted, or empty after a failure so that a retry is sent.
	 */
	private String prevMobiel = "";
	private ClearableEditTextWithIcon tvMobile;
	private TextView tvProtocol;
	private Button btnNext;
	private View viewPage;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewPage = inflater.inflate(R.layout.fragment_check_mobile, null);
		tvMobile = (ClearableEditTextWithIcon) viewPage
				.findViewById(R.id.tv_mobile);
		tvMobile.addTextChangedListener(new TextWatcher() {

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
				// Re-evaluated after every edit, so deleting a digit disables the button again.
				if (CheckUtil.isMobileNO(getMobile())) {
					btnNext.setEnabled(true);
				} else {
					btnNext.setEnabled(false);
				}
			}
		});
		tvProtocol = (TextView) viewPage.findViewById(R.id.tv_protocol);
		tvProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(viewPage.getContext(),ProtocolActivity.class);
				startActivity(intent);
			}
		});
		btnNext = (Button) viewPage.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMobile();
			}
		});
		return viewPage;
	}
	public String getMobile() {
		return tvMobile.getText().toString();
	}
	public void checkMobile() {
		// Skips the request when the text equals the last number posted, which stops double clicks
		// from posting twice while a request is pending or after a passing check.
		if (!tvMobile.getText().toString().equals(prevMobiel)) {
			prevMobiel = tvMobile.getText().toString();
			RequestParams params = new RequestParams();
			params.put("mobile", tvMobile.getText().toString());
			MyHttpClient.post("checkMobile", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// On a rejected response the guard is cleared first so the user can
						// resubmit the same number; a content of 1018 gets a dialog with
						// register_error_1, and any other code gets a long toast with
						// register_error_3.
						if (!CheckUtil.checkResponse(response, viewPage.getContext())) {
							prevMobiel = "";
							if (response.getInt("content") == 1018) {
								AlertDialog.Builder builder = new AlertDialog.Builder(viewPage.getContext());
								builder.setTitle(R.string.app_tip);
								builder.setMessage(getString(R.string.register_error_1));
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							} else {

								Toast.makeText(viewPage.getContext(), getString(R.string.register_error_3), Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
						// A missing or non-integer content field ends up here, and by then
						// prevMobiel has already been cleared.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Both failure callbacks clear the guard and show the network error toast, so
					// the same number can be retried.
					prevMobiel = "";
					ToastUtil.showErrorNet(viewPage.getContext());
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					prevMobiel = "";
					ToastUtil.showErrorNet(viewPage.getContext());
				}
			});
		}
	}
}
