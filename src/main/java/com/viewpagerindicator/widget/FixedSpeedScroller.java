package com.viewpagerindicator.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all last the same time, set by setmDuration, whatever duration the pager
 * asks for.
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
