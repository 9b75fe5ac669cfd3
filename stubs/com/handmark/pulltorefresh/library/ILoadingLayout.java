/*
 * Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (Android-PullToRefresh, not to be
 * had as a package): the texts of a pull-to-refresh label row, as returned by
 * PullToRefreshBase.getLoadingLayoutProxy(...). LetterFragment sets all four.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Second line under the label (e.g. when the list was last updated); hidden while empty. */
	void setLastUpdatedLabel(CharSequence label);

	/** Shown while nothing happens and while the pull is not yet far enough. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown from when the refresh starts until onRefreshComplete(). */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown once the pull is far enough that letting go starts the refresh. */
	void setReleaseLabel(CharSequence releaseLabel);
}
