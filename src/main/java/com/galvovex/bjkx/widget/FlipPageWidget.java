package com.galvovex.bjkx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages side by side, one filling the widget, turned by a horizontal drag or fling.
 * <p>
 * Inflated with three pages (the reader), it shows the middle one and recycles them: after a flip
 * the page turned to is in the middle again, and the page that left on the other side comes back
 * as the new neighbour, for the reader to fill. Each direction flips only while it is started
 * (startFlipPage) and not stopped (stopFlipPage, 1 previous, 2 next); a refused flip tells the
 * listeners onNotFlipPre or onNotFlipNext.
 * <p>
 * Otherwise (a list of screens added with addView) it flips between its screens up to the first
 * and the last.
 */
public class FlipPageWidget extends ViewGroup {

	/**
	 * In pixels per second, as computeCurrentVelocity(1000) gives them; not scaled by density.
	 */
	private static final int SNAP_VELOCITY = 600;

	private static final int FLIP_PRE = 1;

	private static final int FLIP_NEXT = 2;

	private final Scroller mScroller;

	private final int mTouchSlop;

	private final int mMaximumVelocity;

	private VelocityTracker mVelocityTracker;

	private final List<IFlipWidgetListener> mListeners = new ArrayList<IFlipWidgetListener>();

	/** Three recycled pages, the current one in the middle. */
	private boolean mRecycle;

	private int mCurScreen;

	/**
	 * -1 means no flip is running; isFlipPre and completeFlip depend on it.
	 */
	private int mNextScreen = -1;

	private boolean mCanFlipPre = true;

	private boolean mCanFlipNext = true;

	private boolean mDragging;

	private float mDownX;

	private float mDownY;

	private float mLastMotionX;

	public FlipPageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Recycling is on only with exactly three children at inflation, and the count is not
		// checked again later.
		mRecycle = getChildCount() == 3;
		// Recycled pages start on the middle one, so both neighbours exist.
		mCurScreen = mRecycle ? 1 : 0;
	}

	public void addListener(IFlipWidgetListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public View getCurrentView() {
		return getChildAt(mCurScreen);
	}

	public View getPreView() {
		// Null on the first screen. getNextView has no such check and gets getChildAt's null past
		// the last screen.
		return mCurScreen > 0 ? getChildAt(mCurScreen - 1) : null;
	}

	public View getNextView() {
		return getChildAt(mCurScreen + 1);
	}

	/** Ends any flip at once and shows the current page where it stands. */
	public void reSet() {
		mScroller.forceFinished(true);
		mNextScreen = -1;
		mDragging = false;
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/** Lets the widget flip in the direction: 1 to the previous page, 2 to the next. */
	public void startFlipPage(int direction) {
		setCanFlip(direction, true);
	}

	/** Refuses flips in the direction: 1 to the previous page, 2 to the next. */
	public void stopFlipPage(int direction) {
		setCanFlip(direction, false);
	}

	private void setCanFlip(int direction, boolean can) {
		if (direction == FLIP_PRE) {
			mCanFlipPre = can;
		} else if (direction == FLIP_NEXT) {
			mCanFlipNext = can;
		}
	}

	/** A flip to the previous page is running. */
	public boolean isFlipPre() {
		return mNextScreen != -1 && mNextScreen < mCurScreen;
	}

	/** A flip to the next page is running. */
	public boolean isFlipNext() {
		// Idle is -1, which is never above mCurScreen, so no -1 check is needed.
		return mNextScreen > mCurScreen;
	}

	/** The screen a running flip goes to, -1 when none runs. */
	public int getNextScreen() {
		return mNextScreen;
	}

	/** Shows at once the first screen whose tag equals the given one. */
	public void snapToScreenByTag(String tag) {
		for (int i = 0; i < getChildCount(); i++) {
			// tag must not be null.
			if (tag.equals(getChildAt(i).getTag())) {
				mScroller.forceFinished(true);
				mNextScreen = -1;
				mCurScreen = i;
				scrollTo(i * getWidth(), 0);
				return;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every page is sized exactly to the widget, whatever its own layout params ask for.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutPages();
		// Skipped while a flip or drag is moving the scroll, because this would snap it back.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurScreen * getWidth(), 0);
		}
	}

	private void layoutPages() {
		int width = getWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans i*width to (i+1)*width, e.g. width 480 puts page 2 at 960.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastMotionX = mDownX;
			// A touch during a settle finishes the flip at once, so the page turned to is current
			// before a new drag starts.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				completeFlip();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Only a move past the slop that is more horizontal than vertical is taken, so
			// vertical drags stay with the child.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Obtained on first use and released in endDrag.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = ev.getY();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = x;
			}
			if (mDragging) {
				// The page follows the finger only towards a side it may flip to.
				int width = getWidth();
				// e.g. width 480 on screen 1 with both directions allowed keeps the scroll between
				// 0 and 960.
				int min = canFlip(FLIP_PRE) ? (mCurScreen - 1) * width : mCurScreen * width;
				int max = canFlip(FLIP_NEXT) ? (mCurScreen + 1) * width : mCurScreen * width;
				// A finger moving right lowers scrollX, which brings in the previous page.
				int scrollX = (int) (getScrollX() + mLastMotionX - x);
				scrollTo(Math.max(min, Math.min(scrollX, max)), 0);
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				float velocity = mVelocityTracker.getXVelocity();
				float moved = x - mDownX;
				int direction = 0;
				// A fling or a drag past a third of the width flips, e.g. 160 px at width 480.
				// Moving right goes to the previous page.
				if (velocity > SNAP_VELOCITY || moved > getWidth() / 3) {
					direction = FLIP_PRE;
				} else if (velocity < -SNAP_VELOCITY || moved < -getWidth() / 3) {
					direction = FLIP_NEXT;
				}
				flip(direction);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag settles back on the current page.
				flip(0);
			}
			endDrag();
			break;
		}
		return true;
	}

	private boolean canFlip(int direction) {
		if (direction == FLIP_PRE) {
			return mCanFlipPre && mCurScreen > 0;
		}
		return mCanFlipNext && mCurScreen < getChildCount() - 1;
	}

	/** Flips in the direction (0 back to the current page), or refuses and tells why. */
	private void flip(int direction) {
		int target = mCurScreen;
		if (direction != 0 && canFlip(direction)) {
			target = direction == FLIP_PRE ? mCurScreen - 1 : mCurScreen + 1;
		} else if (direction == FLIP_PRE && !mCanFlipPre) {
			for (IFlipWidgetListener l : mListeners) {
				l.onNotFlipPre();
			}
		} else if (direction == FLIP_NEXT && !mCanFlipNext) {
			for (IFlipWidgetListener l : mListeners) {
				l.onNotFlipNext();
			}
		}
		int dx = target * getWidth() - getScrollX();
		// 100 ms plus 1 ms per pixel, at most 600, e.g. 200 px takes 300 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 100));
		// Settling back leaves mNextScreen at -1, so neither start nor completion is reported.
		if (target != mCurScreen) {
			mNextScreen = target;
			for (IFlipWidgetListener l : mListeners) {
				l.onFlipStarted();
			}
		}
		invalidate();
	}

	private void endDrag() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != -1) {
			completeFlip();
		}
	}

	/**
	 * Makes the screen flipped to the current one. With recycled pages the one that left is moved
	 * to the other side, so the current page is the middle one again.
	 */
	private void completeFlip() {
		// Reached both from computeScroll and from a touch-down during a settle, so it must run
		// only once per flip.
		if (mNextScreen == -1) {
			return;
		}
		mCurScreen = mNextScreen;
		mNextScreen = -1;
		if (mRecycle && mCurScreen != 1) {
			// Turned to 2, page 0 moves to the end. Turned to 0, page 2 moves to the front. Either
			// way the new page ends at index 1.
			int from = mCurScreen == 2 ? 0 : 2;
			int to = mCurScreen == 2 ? 2 : 0;
			View page = getChildAt(from);
			LayoutParams lp = page.getLayoutParams();
			// Detach and attach move the view without removing it and request no layout, so
			// layoutPages places it by hand.
			detachViewFromParent(from);
			attachViewToParent(page, to, lp);
			mCurScreen = 1;
			layoutPages();
			invalidate();
		}
		// With recycling this jumps from 0 or 2*width to width, and the same page stays on screen
		// at its new index.
		scrollTo(mCurScreen * getWidth(), 0);
		for (IFlipWidgetListener l : mListeners) {
			l.onFlipCompleted();
		}
	}
}
