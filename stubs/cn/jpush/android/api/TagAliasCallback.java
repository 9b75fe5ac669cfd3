/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback (JPush push SDK, not to be had as a package).
 * The type of setAliasAndTags' callback; the app passes null.
 */
package cn.jpush.android.api;

public interface TagAliasCallback {
}
