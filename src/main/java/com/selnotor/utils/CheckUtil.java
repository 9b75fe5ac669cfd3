/*
 * Static checks for input strings, server replies and repeated taps. Only isFastClick keeps state:
 * the time of the last accepted click, shared by every caller.
 */
package com.selnotor.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.regex.Pattern;

public class CheckUtil {

	/**
	 * Eleven digits starting with 1 and then 3-9: 13000000000 matches and 12000000000 does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 密码: 6-16位字母或数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean isEmpty(String data) {
		// Also treats the text null and NULL as empty, unlike StringUtils.isEmpty.
		return data == null || "null".equals(data) || "".equals(data)
				|| "NULL".equals(data);
	}

	/**
	 * 接口返回 type 为 check_ok 时成功
	 */
	public static boolean checkResponse(JSONObject response, Context context) {
		// context is not used. A reply without a type field fails the comparison.
		return response != null && "check_ok".equals(response.optString("type"));
	}

	private static long lastClickTime;

	/**
	 * 判断短时间内是否重复点击
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Only an accepted click updates the stored time, so taps at 0, 300 and 600 ms give false,
		// true and false.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 11位手机号
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean checkPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
