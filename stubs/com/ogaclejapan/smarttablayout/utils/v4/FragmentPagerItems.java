/*
 * Stand-in for com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems (SmartTabLayout's
 * utils-v4, see FragmentPagerItem): the list of pages a FragmentPagerItemAdapter shows, with the
 * Context the pages' Fragments are made with. HomeFragment uses new FragmentPagerItems(Context),
 * add, remove(int) and size.
 */
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;

import java.util.ArrayList;

public class FragmentPagerItems extends ArrayList<FragmentPagerItem> {

	private final Context mContext;

	public FragmentPagerItems(Context context) {
		mContext = context;
	}

	Context getContext() {
		return mContext;
	}
}
