/*
 * Stand-in for com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter (SmartTabLayout's
 * utils-v4, see FragmentPagerItem): a support-v4 FragmentPagerAdapter over a FragmentPagerItems
 * list; page titles are the items' titles. HomeFragment removes and adds items, then sets the
 * adapter again (or calls notifyDataSetChanged): each item has its own item id and its Fragment
 * carries that id, so a replaced page gets a new Fragment, a page whose item is gone is dropped
 * (POSITION_NONE) and its Fragment removed from the FragmentManager.
 */
package com.ogaclejapan.smarttablayout.utils.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

	private final FragmentManager mFragmentManager;
	private final FragmentPagerItems mPages;
	private final List<Fragment> mStale = new ArrayList<Fragment>();

	public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
		super(fm);
		mFragmentManager = fm;
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mPages.get(position).instantiate(mPages.getContext(), position);
	}

	@Override
	public long getItemId(int position) {
		return mPages.get(position).mId;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPages.get(position).getTitle();
	}

	@Override
	public int getItemPosition(Object object) {
		int position = positionOf((Fragment) object);
		return position < 0 ? PagerAdapter.POSITION_NONE : position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		if (positionOf((Fragment) object) < 0) {
			mStale.add((Fragment) object);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (!mStale.isEmpty()) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			for (Fragment fragment : mStale) {
				transaction.remove(fragment);
			}
			mStale.clear();
			transaction.commitNowAllowingStateLoss();
		}
	}

	/** The index of the item the Fragment was made for, or -1 when that item is no longer listed. */
	private int positionOf(Fragment fragment) {
		if (fragment.getArguments() == null) {
			return -1;
		}
		long id = fragment.getArguments().getLong(FragmentPagerItem.KEY_ITEM_ID, -1);
		for (int i = 0; i < mPages.size(); i++) {
			if (mPages.get(i).mId == id) {
				return i;
			}
		}
		return -1;
	}
}
