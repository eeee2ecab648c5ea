// Stand-in for handmark's pull-to-refresh view (served by no registry here): wraps a list; pulling
// it down at its top or up at its bottom past a threshold calls the listener until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * Only BOTH and DISABLED exist here; the handmark library also has modes that pull from one
	 * end only.
	 */
	public enum Mode {
		BOTH, DISABLED
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final FrameLayout mFrame;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mThreshold;
	private final int mTouchSlop;
	private View mEmptyView;
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener2<T> mListener;
	private boolean mPull2End;
	private boolean mRefreshing;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int mPull;
	private float mDownY;

	public PullToRefreshBase(Context context, T refreshableView) {
		super(context);
		setOrientation(VERTICAL);
		mRefreshableView = refreshableView;
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = newLabel(context);
		mFooter = newLabel(context);
		mFrame = new FrameLayout(context);
		mFrame.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mHeader);
		addView(mFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter);
	}

	private static TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		return label;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** This stand-in never starts a refresh from an over-scroll, so there is nothing to switch. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
	}

	/** Shows view in place of the list while the list is empty. */
	public void setEmptyView(View view) {
		if (mEmptyView != null) {
			mFrame.removeView(mEmptyView);
		}
		mEmptyView = view;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			mFrame.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mRefreshableView.setEmptyView(view);
	}

	/** Marks that the last page is loaded; a pull up then says so. */
	public void setPull2End(boolean pull2End) {
		mPull2End = pull2End;
	}

	public boolean isPull2End() {
		return mPull2End;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setLabel(mHeader, 0, null);
		setLabel(mFooter, 0, null);
	}

	private void setLabel(TextView label, int height, String text) {
		label.setText(text);
		label.getLayoutParams().height = height;
		label.requestLayout();
	}

	private boolean isAtTop() {
		View first = mRefreshableView.getChildAt(0);
		return first == null || mRefreshableView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mRefreshableView.getPaddingTop();
	}

	private boolean isAtBottom() {
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return last == null
				|| mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	/** Decides at the first move past the touch slop whether the gesture is a pull. */
	private boolean startPull(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPull = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mPull == 0) {
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && isAtTop()) {
				mPull = 1;
			} else if (dy < -mTouchSlop && isAtBottom()) {
				mPull = -1;
			}
		}
		return mPull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return startPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!startPull(ev)) {
			return ev.getAction() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED && !mRefreshing;
		}
		int distance = (int) Math.abs(ev.getY() - mDownY) / 2;
		TextView label = mPull > 0 ? mHeader : mFooter;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setLabel(label, distance, distance >= mThreshold ? "松开刷新"
					: mPull > 0 ? "下拉刷新" : "上拉加载更多");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pull = mPull;
			mPull = 0;
			if (ev.getAction() == MotionEvent.ACTION_CANCEL || distance < mThreshold) {
				setLabel(label, 0, null);
			} else {
				mRefreshing = true;
				setLabel(label, mThreshold, pull > 0 ? "正在刷新..."
						: mPull2End ? "已全部加载" : "正在加载...");
				if (mListener != null) {
					if (pull > 0) {
						mListener.onPullDownToRefresh(this);
					} else {
						mListener.onPullUpToRefresh(this);
					}
				}
			}
			break;
		}
		return true;
	}
}
