/*
 * Implements a ViewPager that passes scroll progress to page objects registered by position.
 * Callers register each page with setObjectForPosition. During onPageScrolled, the objects at the
 * current and next positions get pageScroll if they extend BaseViewPagerAnimationFragment.
 * findViewFromObject maps a registered object back to its child view through the adapter's
 * isViewFromObject.
 */
package com.viewpagerindicator.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PageScrollViewPager extends ViewPager {
	public static final String TAG = "JazzyViewPager";

	/**
	 * Keyed by page position; registering the same position again replaces its object.
	 */
	private HashMap<Integer, Object> mObjs = new LinkedHashMap<Integer, Object>();
	private int mOldPage = 0;

	public PageScrollViewPager(Context context) {
		this(context, null);
	}

	public PageScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View mLeft;
	private View mRight;

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		Object mLeftObject=findObjectForPostion(position);
		if (mLeftObject instanceof BaseViewPagerAnimationFragment)
		{
			float mScaleFactor=positionOffset;
			((BaseViewPagerAnimationFragment)mLeftObject).pageScroll(mScaleFactor, positionOffsetPixels);
		}
		
		Object mRightObject=findObjectForPostion(position+1);
		if (mRightObject instanceof BaseViewPagerAnimationFragment)
		{
			// The next page gets the complement, so at offset 0.25 the left page gets 0.25 and the
			// right page gets 0.75, and both get the same pixel offset.
			float mScaleFactor=(1-positionOffset);
			((BaseViewPagerAnimationFragment)mRightObject).pageScroll(mScaleFactor, positionOffsetPixels);
		}
		mOldPage = position;
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}
	
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}
	
	public Object findObjectForPostion(int position) {
		return mObjs.get(position);
	}

	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		// An unregistered position returns null without scanning the children.
		if (o == null) {
			return null;
		}
		PagerAdapter a = getAdapter();
		View v;
		for (int i = 0; i < getChildCount(); ++i) {
			v = getChildAt(i);
			if (a.isViewFromObject(v, o))
				return v;
		}
		return null;
	}

}
