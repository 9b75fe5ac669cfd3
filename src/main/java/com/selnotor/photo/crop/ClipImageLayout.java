/*
 * Shows an image in a child ImageView, placed by one shared Matrix, under a centred square frame
 * with a dimmed surround and a white border, and lets the user drag and pinch the image. setImage
 * loads a bitmap and clears mFitted. The next onLayout then calls fitImage, which sets the matrix
 * so the image just covers the frame and sets mFitted. Drags translate the matrix and the
 * ScaleGestureDetector feeds scale; both end in checkBounds, which pushes the image back so no
 * edge enters the frame. clip renders the ImageView to a view-sized bitmap and cuts out the frame
 * rectangle.
 */
package com.selnotor.photo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnotor.photo.BitmapUtils;

/**
 * 裁剪头像: 图片可以拖动和双指缩放, 上面盖一个居中的正方形裁剪框, clip() 返回框内的图片.
 * 图片总是盖满裁剪框.
 */
public class ClipImageLayout extends RelativeLayout {
	private ImageView mImageView;
	/**
	 * Single transform for the image. After fitting, every change reaches the ImageView through
	 * setImageMatrix in fitImage or checkBounds.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScaleGestureDetector mScaleDetector;
	/** 裁剪框左右留白 */
	private int mHorizontalPadding;
	private float mBorderWidth;
	/**
	 * True once fitImage has placed the current bitmap for the current size. setImage and a
	 * changed layout clear it so the next layout refits; scale and checkBounds do nothing while it
	 * is false.
	 */
	private boolean mFitted;
	/**
	 * Average pointer position and pointer count from the previous touch event, used to turn moves
	 * into drag deltas.
	 */
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20dp and 2dp converted to pixels. On a 3.0-density screen the frame sits 60px in from
		// the shorter side's edges and the border is 6px wide.
		mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Each pinch factor is relative to the previous event, and scale applies
						// it around the fingers' focus point.
						scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	/**
	 * 显示 path 处的图片 (读入时长边缩到 1024 以内)
	 */
	public void setImage(String path) {
		mImageView.setImageBitmap(BitmapUtils.decodeFile(path, 1024));
		mFitted = false;
		// requestLayout leads to onLayout, where fitImage runs even when the size is unchanged,
		// because mFitted is now false.
		requestLayout();
	}

	/**
	 * 裁剪框内的图片; 界面还没有大小时返回 null
	 */
	public Bitmap clip() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		// Draws the ImageView with its current matrix into a view-sized bitmap, so the cut uses
		// the pixels the user sees. The dark overlay and border are drawn only by this layout's
		// dispatchDraw, so they are left out.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mImageView.draw(new Canvas(bitmap));
		RectF frame = getFrame();
		// Frame edges are truncated to int. For a 1080x1920 view with 60px padding, the frame is a
		// 960px square at (60, 480).
		Bitmap clipped = Bitmap.createBitmap(bitmap, (int) frame.left, (int) frame.top,
				(int) frame.width(), (int) frame.height());
		// createBitmap can return the source itself when the region covers it whole, so the source
		// is recycled only when a different bitmap came back.
		if (clipped != bitmap) {
			bitmap.recycle();
		}
		return clipped;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A size change invalidates the fit, so the image is re-centred for the new frame. An
		// unchanged layout keeps the user's pan and zoom.
		if (changed) {
			mFitted = false;
		}
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first. The drag below still runs during a pinch,
		// moving the image by the change of the fingers' average point.
		mScaleDetector.onTouchEvent(event);
		// Averaging all pointers gives one drag point, so two-finger gestures pan by their
		// midpoint.
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		// 手指数变化时重新记起点, 免得图片跳动
		if (count != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = count;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Moving the average point from (100,200) to (130,190) translates the image by
			// (30,-10) before checkBounds clamps it.
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			checkBounds();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset to 0 so the next touch, whatever its pointer count, re-anchors mLastX and
			// mLastY instead of jumping.
			mLastPointerCount = 0;
			break;
		}
		// Always claims the event so the following move events keep coming to this view.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		RectF frame = getFrame();
		// 框外变暗
		mPaint.setStyle(Paint.Style.FILL);
		// Semi-transparent black. The four rectangles cover full-width strips above and below the
		// frame and the strips beside it, so no area is dimmed twice.
		mPaint.setColor(0x99000000);
		canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
		// 白色边框
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(frame, mPaint);
	}

	// 居中的正方形裁剪框, 边长为较短边减去左右留白
	private RectF getFrame() {
		// Clamped to at least 1 so a view narrower than twice the padding still yields a frame of
		// positive size for getMinScale and clip.
		float size = Math.max(Math.min(getWidth(), getHeight()) - 2 * mHorizontalPadding, 1);
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		return new RectF(left, top, left + size, top + size);
	}

	// 刚好盖满裁剪框的缩放比例
	private float getMinScale(Drawable d) {
		float size = getFrame().width();
		// Takes the larger ratio so both sides cover the frame. An 800x600 image in a 960 frame
		// gives max(1.2, 1.6) = 1.6, making it 1280x960.
		return Math.max(size / d.getIntrinsicWidth(), size / d.getIntrinsicHeight());
	}

	// 第一次有大小时把图片缩放到盖满裁剪框并居中
	private void fitImage() {
		Drawable d = mImageView.getDrawable();
		// Waits for a bitmap with a known size and a view with a width; otherwise a later onLayout
		// retries.
		if (mFitted || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = getMinScale(d);
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		// Centres the scaled image in the view. Since the frame is centred too, the image covers
		// it on both axes.
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		mImageView.setImageMatrix(mMatrix);
		mFitted = true;
	}

	// 缩放, 比例限制在盖满裁剪框到它的 4 倍之间
	private void scale(float factor, float focusX, float focusY) {
		Drawable d = mImageView.getDrawable();
		// Before the first fit, the matrix does not describe the shown image, so pinches are
		// ignored.
		if (d == null || !mFitted) {
			return;
		}
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Reads the x scale only. Every change here scales x and y equally, so the two stay the
		// same.
		float current = values[Matrix.MSCALE_X];
		float min = getMinScale(d);
		// Target is clamped to [min, 4*min]. With min 1.6 and current 6.0, a factor of 1.2 gives
		// 7.2, which is capped to 6.4, so the applied ratio is 6.4/6.0.
		float target = Math.max(min, Math.min(current * factor, min * 4));
		// Applying the ratio around the focus keeps the point under the fingers in place.
		mMatrix.postScale(target / current, target / current, focusX, focusY);
		checkBounds();
	}

	// 不让图片边缘进入裁剪框
	private void checkBounds() {
		Drawable d = mImageView.getDrawable();
		if (d == null || !mFitted) {
			return;
		}
		// Maps the image's full bounds into view coordinates to compare them with the frame.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		RectF frame = getFrame();
		float dx = 0, dy = 0;
		// The image is at least frame-sized, so on each axis only one side can leave a gap. For
		// example, an image left edge at 100 with a frame left edge at 60 gives dx = -40.
		if (rect.left > frame.left) {
			dx = frame.left - rect.left;
		} else if (rect.right < frame.right) {
			dx = frame.right - rect.right;
		}
		if (rect.top > frame.top) {
			dy = frame.top - rect.top;
		} else if (rect.bottom < frame.bottom) {
			dy = frame.bottom - rect.bottom;
		}
		// Also pushes the matrix to the ImageView, which is how drag and pinch changes become
		// visible.
		mMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(mMatrix);
	}
}
