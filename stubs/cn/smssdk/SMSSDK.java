/*
 * Stand-in for cn.smssdk.SMSSDK (Mob SMS verification SDK, not to be had as a package).
 * It does the sign-in work itself, without an SMS gateway:
 * - getVerificationCode(country, phone) checks the number, makes a random 4-digit code valid for
 *   CODE_VALID_MILLIS and "delivers" it: to the log (tag "SMSSDK") and as a line
 *   "<time>\t+<country> <phone>\t<code>" appended to <app files dir>/sms_outbox.txt, where a
 *   person or a test reads it;
 * - submitVerificationCode(country, phone, code) checks the code and its expiry; a code is
 *   used up once it was accepted.
 * Each outcome is passed to every registered EventHandler.afterEvent, on the calling thread (the
 * callers forward it to their own Handler). The constant values are the ones the callers test:
 * register.SetPasswordFragment uses the literals 2, 3 and -1.
 */
package cn.smssdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	/** How long a sent code can be submitted (SystemClock.elapsedRealtime based). */
	public static final long CODE_VALID_MILLIS = 10 * 60 * 1000;

	private static final String TAG = "SMSSDK";
	private static final String OUTBOX = "sms_outbox.txt";

	private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<EventHandler>();
	/** "+country phone" -> the code sent last and when it was sent. */
	private static final Map<String, SentCode> sCodes = new HashMap<String, SentCode>();
	private static final SecureRandom sRandom = new SecureRandom();
	private static Context sContext;

	private static class SentCode {
		final String code;
		final long sentAt;

		SentCode(String code, long sentAt) {
			this.code = code;
			this.sentAt = sentAt;
		}
	}

	public static void initSDK(Context context, String appKey, String appSecret) {
		sContext = context.getApplicationContext();
		Log.i(TAG, "initSDK appKey=" + appKey);
	}

	public static void registerEventHandler(EventHandler handler) {
		if (!sHandlers.contains(handler)) {
			sHandlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		sHandlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		if (!isPhoneNumber(country, phone)) {
			afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("手机号码格式错误: +" + country + " " + phone));
			return;
		}
		String code = String.valueOf(1000 + sRandom.nextInt(9000));
		synchronized (sCodes) {
			sCodes.put(key(country, phone), new SentCode(code, SystemClock.elapsedRealtime()));
		}
		deliver(country, phone, code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, data(country, phone));
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String error;
		synchronized (sCodes) {
			SentCode sent = sCodes.get(key(country, phone));
			if (sent == null) {
				error = "没有发给该号码的验证码";
			} else if (SystemClock.elapsedRealtime() - sent.sentAt > CODE_VALID_MILLIS) {
				sCodes.remove(key(country, phone));
				error = "验证码已过期";
			} else if (!sent.code.equals(code)) {
				error = "验证码错误";
			} else {
				sCodes.remove(key(country, phone));
				error = null;
			}
		}
		Log.i(TAG, "submit +" + country + " " + phone + " " + code + ": " + (error == null ? "ok" : error));
		if (error == null) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data(country, phone));
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(error));
		}
	}

	private static boolean isPhoneNumber(String country, String phone) {
		if (phone == null) {
			return false;
		}
		if ("86".equals(country)) {
			return phone.matches("1\\d{10}");
		}
		return phone.matches("\\d{5,15}");
	}

	private static void deliver(String country, String phone, String code) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Log.i(TAG, "短信 to +" + country + " " + phone + ": 您的验证码是 " + code);
		if (sContext == null) {
			return;
		}
		String line = time + "\t+" + country + " " + phone + "\t" + code + "\n";
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(sContext.getFilesDir(), OUTBOX), true);
			out.write(line.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + OUTBOX, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void afterEvent(int event, int result, Object data) {
		for (EventHandler handler : sHandlers) {
			handler.afterEvent(event, result, data);
		}
	}

	private static String key(String country, String phone) {
		return "+" + country + " " + phone;
	}

	private static Map<String, String> data(String country, String phone) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("country", country);
		data.put("phone", phone);
		return data;
	}
}
