/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback (JPush push SDK, not to be had as a package).
 * JPushInterface (stand-in) calls it back after setAliasAndTags; the app itself passes null.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
