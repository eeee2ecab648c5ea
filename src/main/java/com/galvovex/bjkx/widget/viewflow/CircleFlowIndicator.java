package com.galvovex.bjkx.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewFlow, one for each of its items; the selected item's dot is filled in
 * the active colour.
 */
public class CircleFlowIndicator extends View {

	private static final int ACTIVE_COLOR = 0xFFFFFFFF;

	private static final int INACTIVE_COLOR = 0x80FFFFFF;

	private final float mRadius;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewFlow mViewFlow;

	/** Adapter position of the filled dot. */
	int mCurrent;

	private int mCount;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 3.5 dp in pixels, e.g. 7 px at density 2.
		mRadius = 3.5f * getResources().getDisplayMetrics().density;
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		mCurrent = viewFlow.getSelectedItemPosition();
		requestLayout();
		invalidate();
	}

	/** Called by the ViewFlow when its selection has changed. */
	void onSwitched(int position) {
		// The width depends only on the item count, so only a changed count needs a new measure.
		if (getCount() != mCount) {
			requestLayout();
		}
		mCurrent = position;
		invalidate();
	}

	private int getCount() {
		return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mCount = getCount();
		// Each dot takes a slot of four radii, a diameter plus as much again in spacing, e.g. 5
		// dots at radius 7 px are 140 px wide.
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(mCount * 4 * mRadius);
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float step = 4 * mRadius;
		// The dots are centred in the padded width. If the view is narrower, left goes negative
		// and the outer dots are cut.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2;
		float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			// A mCurrent outside 0 to count-1 fills no dot.
			mPaint.setColor(i == mCurrent ? ACTIVE_COLOR : INACTIVE_COLOR);
			canvas.drawCircle(left + i * step + step / 2, cy, mRadius, mPaint);
		}
	}
}
