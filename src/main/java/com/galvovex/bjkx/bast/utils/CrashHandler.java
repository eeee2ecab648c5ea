package com.galvovex.bjkx.bast.utils;

import android.content.Context;

import com.galvovex.bjkx.bast.log.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it on to the handler that was the
 * default before init, so the process still ends as it would without this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * One instance for the process, so init always updates the same handler.
	 */
	private static final CrashHandler instance = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Whatever handler was the default at the first init is kept to pass crashes on to.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the first previous handler instead of pointing at itself.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The handler is only installed by init, so mContext is set before this can run.
		Log.e("uncaught exception in thread " + thread.getName() + " of " + mContext.getPackageName(), ex);
		// With no earlier handler the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
