/*
 * Serves a list of prepared views as ViewPager pages, using each view itself as the page key so
 * isViewFromObject can match by identity. setList swaps in a new non-null list after emptying the
 * old one.
 */
package com.galvovex.bjkx.bast.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomeImagePagerAdapter extends PagerAdapter {
	private List<View> mList;

	public HomeImagePagerAdapter(List<View> list) {
		mList = list;
	}

	public void setList(List<View> list) {
		if (list != null) {
			if (mList != null) {
				clear();
			}
			mList = list;
		}
	}

	public void clear() {
		// Empties the list object held here, which is the caller's own list, then drops the
		// reference so getCount returns 0.
		mList.clear();
		mList = null;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mList == null || mList.isEmpty() || position >= mList.size()) {
			return;
		}

		((ViewPager) container).removeView(mList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mList == null || mList.isEmpty()) {
			return null;
		}

		((ViewPager) container).addView(mList.get(position), 0);
		return mList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
