/*
 * ListView with a pull-down refresh header and a load-more footer, both driven by its own touch
 * and scroll handling. Dragging down at the top grows the header's height. Releasing past the
 * header's natural height sets mPullRefreshing and calls onRefresh, which the caller ends with
 * stopRefresh. The footer stays hidden until setPullLoadEnable(true). A tap on it, an upward
 * release at the end, or an upward scroll reaching the end calls onLoadMore once until
 * stopLoadMore. hideFooterHint blocks further loads until showFooterHint.
 */
package com.selnotor.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotor.R;

/**
 * 下拉刷新、加载更多的 ListView. 第 0 行是刷新头; 最后一行是 "查看更多" 脚.
 * 下拉头超过其高度后松手触发 onRefresh; 点击脚或把列表滑到底触发 onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 手指移动距离与头部拉开高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * States shared by header and footer; only the header uses READY.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no touch is being tracked, and onTouchEvent seeds it from the next event.
	 */
	private float mLastY = -1;
	/** 最近一次移动的方向, 小于 0 为手指上推 */
	private float mLastDeltaY;
	/**
	 * Latest scroll state from onScrollStateChanged, used to ignore onScroll calls while the list
	 * is idle.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	// 刷新头
	private View mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgress;
	/**
	 * Natural height of the header content from its layout. It is both the refresh threshold and
	 * the height held while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多脚
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgress;
	/**
	 * Text the footer shows again when it leaves the loading state.
	 */
	private String mFooterHintText;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/** 没有更多数据: 脚只显示文字, 不再加载 */
	private boolean mFooterHintHidden = false;
	/**
	 * Prevents the footer from being added again when setAdapter is called more than once.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registers itself so onScroll can start a load when scrolling reaches the end.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部: 外层包一层, 由内层的高度控制拉开的高度
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, headerView, false);
		// The inflated header starts at height 0 inside the wrapper, so it stays hidden until
		// dragged. Its layout-params height is what getHeaderVisibleHeight reads.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		// Added as a non-selectable header, so it takes position 0 and data rows start at 1.
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintText = context.getString(R.string.xlistview_footer_hint_normal);
		// Footer content stays hidden until setPullLoadEnable(true) shows it.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 脚只加一次, 且保证在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the header content's space, while mEnablePullRefresh stops the pull
		// gesture.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a pending load flag and resets the footer to its hint text.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		// Acts only while a refresh is running. It restores the hint text and collapses the header
		// to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// Returns the footer to its hint, so the next load can start at once.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/**
	 * 设置脚的文字, 之后一直显示它, 直到下次设置
	 */
	public void resetFooterContent(String text) {
		mFooterHintText = text;
		mFooterHintView.setText(text);
	}

	/**
	 * 还有数据: 点击或滑到底可加载更多
	 */
	public void showFooterHint() {
		mFooterHintHidden = false;
	}

	/**
	 * 没有更多数据: 不再加载更多, 脚只显示 resetFooterContent 设的文字
	 */
	public void hideFooterHint() {
		mFooterHintHidden = true;
		// During a load the footer keeps its spinner; stopLoadMore later shows the text.
		if (!mPullLoading) {
			setFooterState(STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderProgress.setVisibility(View.INVISIBLE);
			// READY shows the release hint once the header has been dragged past its natural
			// height.
			mHeaderHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgress.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the hint's space, so the footer height does not change while
			// loading.
			mFooterHintView.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHintView.setText(mFooterHintText);
			mFooterHintView.setVisibility(View.VISIBLE);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative heights clamp to 0, so an upward drag cannot push the header past closed.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Height changes by the scaled delta. At 40px with a natural height of 60, a delta of +30
		// gives 70, and the header shows READY.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to the top while the header resizes.
		setSelection(0);
	}

	/**
	 * 松手或刷新结束后收起头部; 刷新中停在头部自身的高度
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// While refreshing, a header at or below its natural height is left alone. Otherwise it
		// snaps, without animation, to its natural height when refreshing or to 0 when not.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private void startLoadMore() {
		// Disabled loading, no more data, and a load already running each block a load. onLoadMore
		// therefore runs once until stopLoadMore or setPullLoadEnable clears mPullLoading.
		if (!mEnablePullLoad || mFooterHintHidden || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no ACTION_DOWN was seen, tracking starts from this event.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// Clearing the direction stops a release without movement from loading more.
			mLastDeltaY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Keeps the last nonzero direction, so a final zero-delta move does not erase it.
			if (deltaY != 0) {
				mLastDeltaY = deltaY;
			}
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		// Every other action value, including UP, CANCEL and multi-touch pointer actions, is
		// treated as a release.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// Handles lists too short to scroll: an upward last move with the footer on screen
			// loads more.
			if (mLastDeltaY < 0 && isAtEnd(getLastVisiblePosition() + 1, getCount())) {
				startLoadMore();
			}
			break;
		}
		// The superclass still handles the event, so the list scrolls normally alongside the
		// header logic.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户上推把列表滑到了底; 只有几行、滑不动的列表在松手时判断
		if (mScrollState != SCROLL_STATE_IDLE && mLastDeltaY < 0
				&& isAtEnd(firstVisibleItem + visibleItemCount, totalItemCount)) {
			startLoadMore();
		}
	}

	/**
	 * 最后一行(脚)已露出, 且列表里有数据行
	 */
	private boolean isAtEnd(int visibleEnd, int totalItemCount) {
		// Counts include header and footer. With 1 header, 1 footer and no data, the total is 2
		// and this returns false, so an empty list never loads more.
		return visibleEnd >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
	}
}
