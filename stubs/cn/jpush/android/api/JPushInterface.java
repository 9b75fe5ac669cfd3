/*
 * Stand-in for cn.jpush.android.api.JPushInterface (JPush push SDK, not to be had as a package).
 * There is no push service here: each call only logs what it was asked, so the app runs as it
 * does with push enabled.
 * Members: the ones the app calls (welcome.AppIntroduceActivity, MainActivity).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName() + " (stand-in: no push service)");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		Log.i(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
	}
}
