package com.galvovex.bjkx.testing;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on the screen, as touch events dispatched to a view. */
public final class Finger {
	private Finger() {
	}

	/** A horizontal drag at height y: down at fromX, ten moves 100 ms apart, up at toX 1100 ms after the down. */
	public static void drag(View target, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		// All events share the down time t; only the event time advances.
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			// The moves are evenly spaced and the last lands on toX: from 400 to 100 they fall at
			// 370, 340, …, 100.
			float x = fromX + (toX - fromX) * i / 10;
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
