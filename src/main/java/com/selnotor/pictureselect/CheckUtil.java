/*
 * Helpers that treat null, empty, "null" and "NULL" strings as blank, plus a shared click throttle
 * keyed on the last accepted click time.
 */
package com.selnotor.pictureselect;

public class CheckUtil {
	public static Boolean isEmpty(String data) {
		return data == null || "null".equals(data) || "".equals(data)
				|| "NULL".equals(data);
	}

	public static String initStr(String s) {
		if (s == null || "null".equals(s) || "NULL".equals(s)) {
			return "";
		}
		return s;
	}
	
	private static long lastClickTime;

	/**
	 * 判断短时间内是否重复点击
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A refused click leaves lastClickTime unchanged, so repeated fast clicks keep being
		// refused.
		if (time - lastClickTime < 500) {
			System.err.println("fast click");
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
