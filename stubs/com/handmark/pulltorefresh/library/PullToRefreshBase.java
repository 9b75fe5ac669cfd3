/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, not to
 * be had as a package). A vertical LinearLayout holding the refreshable view (made by the
 * subclass) and two label rows, one for each end; the subclass places the rows (PullToRefreshListView
 * puts them in its list as header and footer). The Mode says which ends can be pulled.
 * A refresh starts, and OnRefreshListener.onRefresh(this) is called on the UI thread, when
 * - the view is scrolled to that end and then dragged on past it far enough and let go
 *   (pull from the end = drag upwards once the last row shows), or
 * - the label row of a permitted end is tapped.
 * It lasts until onRefreshComplete(); meanwhile no new refresh starts.
 * Members as LetterFragment calls them: Mode (DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH),
 * OnRefreshListener, setOnRefreshListener, setMode, getLoadingLayoutProxy(),
 * getLoadingLayoutProxy(boolean, boolean), onRefreshComplete; plus getRefreshableView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel is divided by this to give how far the view moves. */
	private static final float FRICTION = 2f;
	/** How far (dp) the view must be pulled before letting go starts a refresh. */
	private static final int RELEASE_DISTANCE_DP = 48;

	private final T mRefreshableView;
	protected final LoadingLayout mHeaderLayout;
	protected final LoadingLayout mFooterLayout;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	/** The label row of the end being pulled, or null when no pull is going on. */
	private LoadingLayout mPulling;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新…");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载…");
		mHeaderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMode.permitsPullFromStart()) {
					startRefreshing(mHeaderLayout);
				}
			}
		});
		mFooterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMode.permitsPullFromEnd()) {
					startRefreshing(mFooterLayout);
				}
			}
		});
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		showLoadingLayouts(mMode.permitsPullFromStart(), mMode.permitsPullFromEnd());
	}

	/** Makes the wrapped view; called once from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first row at its top, so a pull from the start can begin. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view shows its last row at its bottom, so a pull from the end can begin. */
	protected abstract boolean isReadyForPullEnd();

	/** Shows the label rows of the permitted ends (mHeaderLayout, mFooterLayout) and hides the others. */
	protected abstract void showLoadingLayouts(boolean start, boolean end);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		showLoadingLayouts(mode.permitsPullFromStart(), mode.permitsPullFromEnd());
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.mLayouts.add(mHeaderLayout);
		}
		if (includeEnd) {
			proxy.mLayouts.add(mFooterLayout);
		}
		return proxy;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	private void startRefreshing(LoadingLayout from) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		from.refreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mPulling = null;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mInitialY;
				if (mPulling == null) {
					if (dy <= -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
						mPulling = mFooterLayout;
						mInitialY = ev.getY();
					} else if (dy >= mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
						mPulling = mHeaderLayout;
						mInitialY = ev.getY();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPulling = null;
				break;
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPulling == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float distance = Math.abs(ev.getY() - mInitialY) / FRICTION;
				mRefreshableView.setTranslationY(mPulling == mFooterLayout ? -distance : distance);
				if (distance >= RELEASE_DISTANCE_DP * getResources().getDisplayMetrics().density) {
					mPulling.releaseToRefresh();
				} else {
					mPulling.reset();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				LoadingLayout pulled = mPulling;
				mPulling = null;
				mRefreshableView.setTranslationY(0);
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled.mReleaseShown) {
					startRefreshing(pulled);
				} else {
					pulled.reset();
				}
				break;
		}
		return true;
	}

	/** One label row: the state's label and, once set, the "last updated" line under it. */
	protected static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private final TextView mLabel;
		private final TextView mSubLabel;
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;
		private boolean mReleaseShown;
		private boolean mRefreshingShown;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
				CharSequence refreshingLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mRefreshingLabel = refreshingLabel;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			mLabel = new TextView(context);
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			mLabel.setTextColor(0xFF555555);
			mLabel.setGravity(Gravity.CENTER);
			mSubLabel = new TextView(context);
			mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mSubLabel.setTextColor(0xFF888888);
			mSubLabel.setGravity(Gravity.CENTER);
			mSubLabel.setVisibility(GONE);
			addView(mLabel);
			addView(mSubLabel);
			reset();
		}

		void reset() {
			mReleaseShown = false;
			mRefreshingShown = false;
			mLabel.setText(mPullLabel);
		}

		void releaseToRefresh() {
			mReleaseShown = true;
			mLabel.setText(mReleaseLabel);
		}

		void refreshing() {
			mReleaseShown = false;
			mRefreshingShown = true;
			mLabel.setText(mRefreshingLabel);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			if (!mReleaseShown && !mRefreshingShown) {
				mLabel.setText(pullLabel);
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			if (mRefreshingShown) {
				mLabel.setText(refreshingLabel);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
			if (mReleaseShown) {
				mLabel.setText(releaseLabel);
			}
		}
	}

	/** What getLoadingLayoutProxy returns: passes each text on to the chosen label rows. */
	private static class LoadingLayoutProxy implements ILoadingLayout {

		final List<LoadingLayout> mLayouts = new ArrayList<LoadingLayout>();

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : mLayouts) {
				layout.setLastUpdatedLabel(label);
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			for (LoadingLayout layout : mLayouts) {
				layout.setPullLabel(pullLabel);
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout layout : mLayouts) {
				layout.setRefreshingLabel(refreshingLabel);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			for (LoadingLayout layout : mLayouts) {
				layout.setReleaseLabel(releaseLabel);
			}
		}
	}
}
