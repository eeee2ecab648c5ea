package com.galvovex.bjkx.bast.core;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed. It calls onTick every countDownInterval with the time
 * left and the percent of the time gone, then onFinish. The callbacks run on the Looper of the
 * thread that creates the timer.
 */
public abstract class AdvancedCountdownTimer {
	private static final int MSG_RUN = 1;

	private final long mMillisInFuture;
	private final long mCountdownInterval;
	/** When the countdown ends, in SystemClock.elapsedRealtime() */
	private long mStopTimeInFuture;
	/** The time left when paused */
	private long mRemainTime;
	/** Started and not paused, cancelled or finished */
	private boolean mRunning;
	private boolean mPaused;

	/**
	 * A Handler made this way runs on the Looper of the thread that creates the timer, and that
	 * thread must have a Looper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (AdvancedCountdownTimer.this) {
				// Drops a message that arrives after pause, cancel or finish.
				if (!mRunning) {
					return;
				}
				long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (left <= 0) {
					mRunning = false;
					// mRunning is cleared before onFinish, so onFinish may call start() to run the
					// countdown again. With millisInFuture 0, the first message ends here and
					// never reaches the division below.
					onFinish();
				} else {
					// Percent of the time gone: with 10000 ms in total and 2500 ms left, (7500 *
					// 100) / 10000 = 75.
					onTick(left, (int) ((mMillisInFuture - left) * 100 / mMillisInFuture));
					// The next tick comes after at most one interval, and sooner when less is
					// left, so the last message falls on the stop time.
					sendMessageDelayed(obtainMessage(MSG_RUN), Math.min(left, mCountdownInterval));
				}
			}
		}
	};

	public AdvancedCountdownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public final synchronized void start() {
		// Clears any pending tick, so calling start again doesn't run two tick chains.
		mHandler.removeMessages(MSG_RUN);
		mPaused = false;
		mRunning = true;
		// elapsedRealtime isn't changed by wall-clock changes and keeps counting in deep sleep.
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.sendEmptyMessage(MSG_RUN);
	}

	public final synchronized void pause() {
		if (mRunning) {
			mHandler.removeMessages(MSG_RUN);
			// Saved so resume can continue from here. After cancel, mPaused is false and resume
			// does nothing.
			mRemainTime = mStopTimeInFuture - SystemClock.elapsedRealtime();
			mRunning = false;
			mPaused = true;
		}
	}

	public final synchronized void resume() {
		if (mPaused) {
			mPaused = false;
			mRunning = true;
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mRemainTime;
			mHandler.sendEmptyMessage(MSG_RUN);
		}
	}

	public final synchronized void cancel() {
		mHandler.removeMessages(MSG_RUN);
		mRunning = false;
		mPaused = false;
	}

	public abstract void onTick(long millisUntilFinished, int percent);

	public abstract void onFinish();
}
