package com.galvovex.bjkx.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally paged adapter view: one item fills the view, a drag or fling turns to the next or
 * previous one, and the flow indicator follows the selection. Only the selected item's view and
 * mSideBuffer views on each side of it are built. Once startAutoFlowTimer is called it turns to
 * the next item every time span, from the last back to the first, until stopAutoFlowTimer.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SNAP_VELOCITY = 600;

	private static final int MSG_AUTO_FLOW = 1;

	private final Scroller mScroller;

	private VelocityTracker mVelocityTracker;

	private final int mTouchSlop;

	private final int mMaximumVelocity;

	private boolean mDragging;

	private float mLastMotionX;

	private float mDownX;

	private float mDownY;

	private Adapter mAdapter;

	private CircleFlowIndicator mIndicator;

	private int mSideBuffer = 2;

	/** The selected item's adapter position. */
	private int mCurrentAdapterIndex;

	/** First adapter position that has a view in mLoadedViews. */
	private int mFirstLoadedIndex;

	private final List<View> mLoadedViews = new ArrayList<View>();

	/** Adapter position the scroller is turning to, -1 when none. */
	private int mNextAdapterIndex = -1;

	private long mTimeSpan = 3000;

	private boolean mAutoFlow;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_AUTO_FLOW && mAutoFlow) {
				if (!mDragging) {
					moveToNext();
				}
				sendEmptyMessageDelayed(MSG_AUTO_FLOW, mTimeSpan);
			}
		}
	};

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews(mCurrentAdapterIndex, true);
		}

		@Override
		public void onInvalidated() {
			resetViews(mCurrentAdapterIndex, true);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		if (indicator != null) {
			indicator.setViewFlow(this);
		}
	}

	/** Time between two automatic turns, in milliseconds. */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	/** How many built views are kept on each side of the selected one. */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = Math.max(1, sideBuffer);
		resetViews(mCurrentAdapterIndex, false);
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		mHandler.removeMessages(MSG_AUTO_FLOW);
		mHandler.sendEmptyMessageDelayed(MSG_AUTO_FLOW, mTimeSpan);
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		mHandler.removeMessages(MSG_AUTO_FLOW);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		mLoadedViews.clear();
		resetViews(0, true);
	}

	@Override
	public View getSelectedView() {
		int i = mCurrentAdapterIndex - mFirstLoadedIndex;
		return i >= 0 && i < mLoadedViews.size() ? mLoadedViews.get(i) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/**
	 * Shows the item at once, without turning to it.
	 */
	@Override
	public void setSelection(int position) {
		mNextAdapterIndex = -1;
		mScroller.forceFinished(true);
		resetViews(position, false);
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/** Turns to the next item, or from the last back to the first. */
	void moveToNext() {
		int count = getCount();
		if (count < 2) {
			return;
		}
		if (mCurrentAdapterIndex + 1 >= count) {
			setSelection(0);
		} else {
			snapToIndex(mCurrentAdapterIndex + 1);
		}
	}

	/**
	 * Builds the views of the selected item and its side buffers, and scrolls to the selected one.
	 * The views already built for the same positions are kept, and bound again only with rebind.
	 */
	private void resetViews(int position, boolean rebind) {
		int count = getCount();
		if (count == 0) {
			mCurrentAdapterIndex = Math.max(0, position);
			removeAllViewsInLayout();
			mLoadedViews.clear();
			mFirstLoadedIndex = 0;
			requestLayout();
			return;
		}
		int current = Math.max(0, Math.min(position, count - 1));
		int first = Math.max(0, current - mSideBuffer);
		int last = Math.min(count - 1, current + mSideBuffer);
		List<View> views = new ArrayList<View>(last - first + 1);
		for (int i = first; i <= last; i++) {
			int old = i - mFirstLoadedIndex;
			View convert = old >= 0 && old < mLoadedViews.size() ? mLoadedViews.get(old) : null;
			views.add(convert != null && !rebind ? convert : mAdapter.getView(i, convert, this));
		}
		removeAllViewsInLayout();
		mLoadedViews.clear();
		mLoadedViews.addAll(views);
		mFirstLoadedIndex = first;
		mCurrentAdapterIndex = current;
		for (View child : views) {
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		scrollTo((current - first) * getWidth(), 0);
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.onSwitched(current);
		}
	}

	private void snapToIndex(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		int width = getWidth();
		if (width == 0) {
			setSelection(index);
			return;
		}
		mNextAdapterIndex = index;
		int dx = (index - mFirstLoadedIndex) * width - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 100));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextAdapterIndex != -1) {
			int next = mNextAdapterIndex;
			mNextAdapterIndex = -1;
			resetViews(next, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = maxChildHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
			childLeft += width;
		}
		if (mScroller.isFinished()) {
			scrollTo((mCurrentAdapterIndex - mFirstLoadedIndex) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = ev.getY();
			mLastMotionX = x;
			mDragging = false;
			if (!mScroller.isFinished()) {
				startDrag(x);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop
					&& Math.abs(x - mDownX) > Math.abs(ev.getY() - mDownY)) {
				startDrag(x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastMotionX = x;
		mScroller.forceFinished(true);
		mNextAdapterIndex = -1;
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() == 0) {
			return false;
		}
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
				startDrag(x);
			}
			if (mDragging) {
				int maxScroll = (getChildCount() - 1) * getWidth();
				int scrollX = (int) (getScrollX() + mLastMotionX - x);
				scrollTo(Math.max(0, Math.min(scrollX, maxScroll)), 0);
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				float velocity = mVelocityTracker.getXVelocity();
				int width = Math.max(1, getWidth());
				int target = mFirstLoadedIndex + (getScrollX() + width / 2) / width;
				if (velocity > SNAP_VELOCITY) {
					target = mCurrentAdapterIndex - 1;
				} else if (velocity < -SNAP_VELOCITY) {
					target = mCurrentAdapterIndex + 1;
				}
				snapToIndex(target);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				snapToIndex(mCurrentAdapterIndex);
			}
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeMessages(MSG_AUTO_FLOW);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			startAutoFlowTimer();
		}
	}
}
