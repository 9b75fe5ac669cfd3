/*
 * Holds the code and message of a server reply and turns them into a result code plus an optional
 * Toast for the caller. defaultParser maps a null result to CODE_FAILED and otherwise returns the
 * reply's own code. Only non-success codes reach showResultToast, and only when the caller asks
 * for it.
 */
package com.selnotor.volley;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selnotor.R;

public class Result {
	public static final int CODE_SUCCESS = 0;// 返回成功码
	public static final int CODE_VERIFY_FAILED = -1; // 校验失败码
	public static final int CODE_FAILED = -1000; // 非法或未处理的进度码
	public static final String RESULT_CODE = "resultCode";
	public static final String RESULT_MSG = "resultMsg";
	public static final String DATA = "data";

	private int resultCode;
	private String resultMsg;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	@Override
	public String toString() {
		// fastjson serializes the object through its getters, so the text carries resultCode and
		// resultMsg.
		return JSON.toJSON(this).toString();
	}

	/**
	 * 默认结果解析. 结果为空或失败时按需弹出提示.
	 * 
	 * @return 结果码, 结果为空时返回 CODE_FAILED
	 */
	public static int defaultParser(Context context, Result result,
			boolean showToast) {
		// The -1 start value is replaced on every branch below, so it is never returned.
		int code = -1;
		if (result == null) {
			if (showToast) {
				Toast.makeText(context, context.getString(R.string.data_exception),
						Toast.LENGTH_SHORT).show();
			}
			code = CODE_FAILED;
		} else {
			// A success code of 0 returns with no Toast; any other code, such as 5, is returned
			// unchanged after the optional Toast.
			if (result.resultCode == Result.CODE_SUCCESS) {
				code = result.resultCode;
			} else {
				if(showToast){
					showResultToast(context, result);
				}
				code = result.resultCode;
			}
		}
		return code;
	}
	
	private static void showResultToast(Context context, Result result) {
		// A null or empty message falls back to the generic data_exception string, so the Toast
		// never shows blank text.
		if (TextUtils.isEmpty(result.resultMsg)) {
			Toast.makeText(context, context.getString(R.string.data_exception),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, result.resultMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
