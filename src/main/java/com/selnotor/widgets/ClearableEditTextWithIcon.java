/*
 * EditText that shows a clear icon on the right whenever it holds text, and empties itself when
 * that icon is tapped. Every constructor calls init, which loads the icon, gives it bounds and
 * registers a watcher. After each edit, updateClearIcon swaps the right compound drawable in or
 * out and keeps the other three. onTouchEvent treats a finger lift inside the right drawable strip
 * as a clear.
 */
package com.selnotor.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.selnotor.R;

/**
 * 带清除按钮的输入框: 有内容时右侧显示清除图标, 点击图标清空内容. 左侧图标照常由 drawableLeft 指定.
 */
public class ClearableEditTextWithIcon extends EditText {

	private Drawable mClearDrawable;

	public ClearableEditTextWithIcon(Context context) {
		super(context);
		init();
	}

	public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditTextWithIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(R.drawable.edit_clear_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so without this the icon
		// would have zero size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		// The super constructor may already have set text from XML, so the icon state is checked
		// once before any edit.
		updateClearIcon();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
	}

	private void updateClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot changes; left, top and bottom are taken from the current drawables,
		// so a drawableLeft set in XML survives.
		Drawable right = length() > 0 ? mClearDrawable : null;
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is tested, and only while the icon is showing, so touches on empty text
		// fall through to normal handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在清除图标上
			if (event.getX() >= getWidth() - getTotalPaddingRight()
					&& event.getX() <= getWidth() - getPaddingRight()) {
				// Reaching here means the lift fell between width minus total right padding (which
				// includes the drawable) and width minus plain padding, that is, on the icon.
				// Clearing fires the watcher, which hides the icon, and returning true keeps the
				// tap from moving the cursor.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
