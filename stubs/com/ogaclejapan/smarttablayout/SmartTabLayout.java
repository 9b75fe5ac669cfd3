/*
 * Stand-in for com.ogaclejapan.smarttablayout.SmartTabLayout (only an AndroidX build of that
 * library is to be had, and the app uses the support library). A horizontally scrolling strip
 * with one tab per page of a ViewPager, titled by the adapter's page titles, the selected one
 * coloured and underlined. Tapping a tab shows its page; the strip follows page changes, and
 * re-reads the titles on setViewPager and whenever the adapter reports a change.
 * HomeFragment calls only setViewPager(ViewPager), again after every change of its pages; no
 * custom XML attributes are read (it is inflated by its full class name).
 */
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTabLayout extends HorizontalScrollView {

	private static final int COLOR_SELECTED = 0xFF1E7FD6;
	private static final int COLOR_NORMAL = 0xFF555555;

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;

	private final DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populateTabs();
		}
	};

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	public SmartTabLayout(Context context) {
		this(context, null);
	}

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != viewPager) {
			if (mViewPager != null) {
				mViewPager.removeOnPageChangeListener(mPageListener);
			}
			mViewPager = viewPager;
			mViewPager.addOnPageChangeListener(mPageListener);
		}
		if (mAdapter != viewPager.getAdapter()) {
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(mAdapterObserver);
			}
			mAdapter = viewPager.getAdapter();
			if (mAdapter != null) {
				mAdapter.registerDataSetObserver(mAdapterObserver);
			}
		}
		populateTabs();
	}

	private void populateTabs() {
		mTabStrip.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int padding = dp(16);
		for (int i = 0; i < mAdapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(mAdapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padding, 0, padding, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			TextView tab = (TextView) mTabStrip.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		}
		mTabStrip.mSelected = position;
		mTabStrip.invalidate();
		final View tab = mTabStrip.getChildAt(position);
		if (tab != null) {
			post(new Runnable() {
				@Override
				public void run() {
					// Brings the selected tab to the middle of the strip as far as it can scroll.
					smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
				}
			});
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The row of tabs; draws the line under the selected one. */
	private class TabStrip extends LinearLayout {

		private final Paint mIndicatorPaint = new Paint();
		int mSelected = -1;

		TabStrip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setWillNotDraw(false);
			mIndicatorPaint.setColor(COLOR_SELECTED);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(mSelected);
			if (tab != null) {
				canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), mIndicatorPaint);
			}
		}
	}
}
