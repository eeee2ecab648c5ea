package com.galvovex.bjkx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that calls its AutoLoadCallBack each time a scroll reaches the bottom of its content.
 * Its content is measured at most, not unspecified, tall, so the grids inside it take the height of
 * all their rows and scroll with the page instead of showing one row.
 */
public class CustomScrollView extends ScrollView {

	/**
	 * A quarter of the int range keeps the size clear of the two mode bits of a MeasureSpec.
	 */
	private static final int CONTENT_MAX_HEIGHT = Integer.MAX_VALUE >> 2;

	private AutoLoadCallBack mCallBack;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(AutoLoadCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(0);
		// At the bottom when the visible bottom edge reaches the content height plus padding, e.g.
		// content 2000, view 800, no padding: fires when t is 1200 or more.
		if (mCallBack != null && content != null
				&& t + getHeight() >= content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()) {
			mCallBack.onScrollBottom();
		}
	}

	/**
	 * As ScrollView measures its content, but with an at most height in place of an unspecified one.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// ScrollView gives its child FrameLayout params, which are MarginLayoutParams.
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int widthSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight()
				+ lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(CONTENT_MAX_HEIGHT, MeasureSpec.AT_MOST));
	}
}
