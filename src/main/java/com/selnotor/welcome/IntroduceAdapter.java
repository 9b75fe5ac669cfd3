/*
 * Pager adapter that serves a caller-supplied fragment list by position; the page count is the
 * list size.
 */
package com.selnotor.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页的页面适配器
 */
public class IntroduceAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public IntroduceAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the listed instance itself, so the list must hold a separate fragment for each
		// page.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
