/*
 * Custom view drawing a ViewPager's position, either as a row of dots (current solid, rest
 * outlined) or as a "current/total" label on a background. The page count and current page are
 * read from the attached pager on every measure and draw, never cached. setViewPager registers a
 * page listener that re-measures and redraws on each selection. Spacing and type come from XML
 * attributes, and the type can be switched later with setIndicatorType.
 */
package com.selnotor.widgets.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * ViewPager 的页码指示: 一排圆点(当前页实心), 或 "当前页/总页数".
 */
public class PageIndicator extends View {

	public enum IndicatorType {
		CIRCLE, FRACTION
	}

	private IndicatorType mIndicatorType = IndicatorType.CIRCLE;
	private int mSpacing;
	private ViewPager mViewPager;
	private Drawable mSolidDrawable;
	private Drawable mStrokeDrawable;
	private Drawable mFractionBg;
	private Paint mTextPaint;

	/**
	 * Both calls are needed: the fraction label's width depends on its text, so going from "9/10"
	 * to "10/10" needs a new measure, not just a redraw.
	 */
	private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			requestLayout();
			invalidate();
		}
	};

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The 6dp default is converted to pixels for the current screen density and is used when
		// indicator_spacing is not set.
		int defaultSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
		mSpacing = a.getDimensionPixelSize(R.styleable.PageIndicator_indicator_spacing, defaultSpacing);
		// The attribute's integer indexes IndicatorType: 0 is CIRCLE (the default), 1 is FRACTION.
		mIndicatorType = IndicatorType.values()[a.getInt(R.styleable.PageIndicator_indicator_type, 0)];
		a.recycle();

		mSolidDrawable = getResources().getDrawable(R.drawable.circle_indicator_solid);
		mStrokeDrawable = getResources().getDrawable(R.drawable.circle_indicator_stroke);
		mFractionBg = getResources().getDrawable(R.drawable.fraction_indicator_bg);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setIndicatorType(IndicatorType type) {
		mIndicatorType = type;
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		// Detaches from the previous pager so its page changes no longer redraw this view.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageChangeListener);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(mPageChangeListener);
		requestLayout();
		invalidate();
	}

	/**
	 * No pager or no adapter counts as zero pages, so onDraw draws nothing and the circle width is
	 * 0.
	 */
	private int getCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private int getCurrent() {
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}

	private String getFractionText() {
		// Pages are shown one-based: current item 0 of 3 reads "1/3".
		return (getCurrent() + 1) + "/" + getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width;
		int height;
		if (mIndicatorType == IndicatorType.CIRCLE) {
			int dotW = mSolidDrawable.getIntrinsicWidth();
			// For example, 3 dots of 10px with 6px spacing measure 3*10 + 2*6 = 42px. Zero pages
			// give 0, so no negative gap of -mSpacing is added.
			width = count > 0 ? count * dotW + (count - 1) * mSpacing : 0;
			height = mSolidDrawable.getIntrinsicHeight();
		} else {
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Fraction mode pads the text by mSpacing on each side and adds mSpacing to the font's
			// ascent-to-descent height.
			width = (int) mTextPaint.measureText(getFractionText()) + 2 * mSpacing;
			height = (int) (fm.descent - fm.ascent) + mSpacing;
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		// resolveSize keeps an EXACTLY size and clips to an AT_MOST one, so onDraw centres its
		// content within whatever size results.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mIndicatorType == IndicatorType.CIRCLE) {
			int dotW = mSolidDrawable.getIntrinsicWidth();
			int dotH = mSolidDrawable.getIntrinsicHeight();
			int total = count * dotW + (count - 1) * mSpacing;
			// Centres the dot row in the padded content. For example, content 100px and a 42px row
			// give left = paddingLeft + 29.
			int left = getPaddingLeft() + (contentW - total) / 2;
			int top = getPaddingTop() + (contentH - dotH) / 2;
			int current = getCurrent();
			for (int i = 0; i < count; i++) {
				// The two drawables are shared by all dots, so their bounds are reset before each
				// draw.
				Drawable d = i == current ? mSolidDrawable : mStrokeDrawable;
				d.setBounds(left, top, left + dotW, top + dotH);
				d.draw(canvas);
				left += dotW + mSpacing;
			}
		} else {
			mFractionBg.setBounds(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + contentW, getPaddingTop() + contentH);
			mFractionBg.draw(canvas);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Places the text's vertical middle at the content centre. Ascent is negative, so with
			// ascent -20, descent 5 and centre 50 the baseline is 50 - (-15)/2 = 57.5.
			float baseline = getPaddingTop() + contentH / 2f - (fm.ascent + fm.descent) / 2;
			canvas.drawText(getFractionText(), getPaddingLeft() + contentW / 2f, baseline, mTextPaint);
		}
	}
}
