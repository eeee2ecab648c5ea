/*
 * Base fragment that subclasses extend to get pageScroll calls with a scroll fraction and pixel
 * offset.
 */
package com.viewpagerindicator.widget;

import android.support.v4.app.Fragment;

public abstract class BaseViewPagerAnimationFragment extends Fragment {
	public abstract void pageScroll(float scaleFactor, int positionOffsetPixels);
}
