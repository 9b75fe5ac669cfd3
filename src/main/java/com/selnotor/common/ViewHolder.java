/*
 * Row cache for CommonAdapter. The constructor inflates the row and stores itself as the root
 * view's tag, and get returns that tag when the list recycles the row. getView remembers each
 * looked-up child by id, so findViewById runs once per id per row.
 */
package com.selnotor.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行缓存: 一行的根视图和其中按 id 找过的子视图.
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get depends on this tag; a convertView not created here would carry no ViewHolder.
		mConvertView.setTag(this);
	}

	/**
	 * 复用 convertView 上的 holder, 没有时新建一行
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the result is assigned.
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		// Returns this so several setText calls can be chained.
		return this;
	}
}
