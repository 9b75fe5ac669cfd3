/*
 * Static helpers that show a toast from a string resource or from text. Toasts are short by
 * default, long through showLongPeriodToast, and showErrorNet shows a short R.string.net_error
 * toast. Each call builds and shows a new Toast, so it must run on a thread with a Looper,
 * normally the main thread.
 */
package com.selnotor.utils;

import android.content.Context;
import android.widget.Toast;

import com.selnotor.R;

public class ToastUtil {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongPeriodToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 网络错误提示
	 */
	public static void showErrorNet(Context context) {
		Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
	}
}
