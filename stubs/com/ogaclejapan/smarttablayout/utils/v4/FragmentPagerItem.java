/*
 * Stand-in for com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem (SmartTabLayout's
 * utils-v4; only an AndroidX build of that library is to be had, and the app uses the support
 * library). One pager page: its tab title and the Fragment class made, with its arguments, for it.
 * Members as the app calls them (HomeFragment, news.NewsOtherFragment): of(...) and
 * getColumnId(Bundle), which reads back the column id HomeFragment puts in a page's arguments
 * under "FragmentPagerItem:ColumnId"; getTitle and instantiate serve FragmentPagerItemAdapter.
 */
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentPagerItem {

	private static final String KEY_COLUMN_ID = "FragmentPagerItem:ColumnId";
	/** Put in each made Fragment's arguments, so the adapter can tell which item it belongs to. */
	static final String KEY_ITEM_ID = "FragmentPagerItem:ItemId";

	private static long sNextId = 0;

	private final CharSequence mTitle;
	private final String mClassName;
	private final Bundle mArgs;
	/** Unique per item, so a page that replaces another one at the same position gets a new Fragment. */
	final long mId;

	private FragmentPagerItem(CharSequence title, String className, Bundle args) {
		mTitle = title;
		mClassName = className;
		mArgs = args;
		synchronized (FragmentPagerItem.class) {
			mId = sNextId++;
		}
	}

	public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
		return of(title, clazz, new Bundle());
	}

	public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
		return new FragmentPagerItem(title, clazz.getName(), args);
	}

	CharSequence getTitle() {
		return mTitle;
	}

	Fragment instantiate(Context context, int position) {
		Bundle args = new Bundle(mArgs);
		args.putLong(KEY_ITEM_ID, mId);
		return Fragment.instantiate(context, mClassName, args);
	}

	public static String getColumnId(Bundle args) {
		return args.getString(KEY_COLUMN_ID);
	}
}
