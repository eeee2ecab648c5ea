package com.galvovex.bjkx.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Layout over a list whose header holds a ViewFlow: a horizontal drag that starts on the ViewFlow
 * is taken from the list and handed to the ViewFlow, so the list's vertical scrolling does not
 * steal it. Other touches go to the children as usual.
 */
public class LayersLayout extends FrameLayout {

	private final int mTouchSlop;

	private View mView;

	private boolean mOnView;

	private boolean mForwarding;

	private float mDownX;

	private float mDownY;

	private final int[] mLocation = new int[2];

	public LayersLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setView(View view) {
		mView = view;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mForwarding = false;
			// Decided at the down event: a drag that starts off the view is never taken, even if
			// it later crosses the view.
			mOnView = isOnView(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Only a move past the slop that is more horizontal than vertical is taken from the
			// list.
			if (mOnView && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mForwarding = true;
				// The view gets the drag from where it started.
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				// Placed at the start point in this layout's coordinates; forward then moves it
				// into the view's coordinates.
				down.setLocation(mDownX, mDownY);
				forward(down);
				down.recycle();
			}
			break;
		}
		// Once true, the child gets ACTION_CANCEL and the rest of the gesture comes to
		// onTouchEvent.
		return mForwarding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mForwarding) {
			return super.onTouchEvent(ev);
		}
		forward(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Forwarding ends with the gesture; the next down decides again.
			mForwarding = false;
		}
		return true;
	}

	private boolean isOnView(MotionEvent ev) {
		if (mView == null || !mView.isShown()) {
			return false;
		}
		offsetOfView();
		float x = ev.getX() - mLocation[0];
		float y = ev.getY() - mLocation[1];
		return x >= 0 && y >= 0 && x < mView.getWidth() && y < mView.getHeight();
	}

	/** Puts the view's offset from this layout into mLocation. */
	private void offsetOfView() {
		// Screen positions are compared, so the view can sit at any depth inside the list.
		int[] own = new int[2];
		getLocationOnScreen(own);
		mView.getLocationOnScreen(mLocation);
		mLocation[0] -= own[0];
		mLocation[1] -= own[1];
	}

	private void forward(MotionEvent ev) {
		offsetOfView();
		MotionEvent event = MotionEvent.obtain(ev);
		event.offsetLocation(-mLocation[0], -mLocation[1]);
		// onTouchEvent is called directly, so the view's own touch listener is not run.
		mView.onTouchEvent(event);
		event.recycle();
	}
}
