package com.galvovex.bjkx.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waits for the app's background work (AsyncTasks, threads, the stand-in server) while running the
 * main looper, so results posted back to the UI thread arrive.
 */
public final class Wait {
	private Wait() {
	}

	/** Runs the main looper until the condition holds; fails after the given time. */
	public static void until(String what, long timeoutMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				// The looper idles before the first check, so a result that is already posted
				// counts.
				shadowOf(Looper.getMainLooper()).idle();
				// A null result counts as false.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The deadline is checked after the condition, so a condition that holds at the
				// very end still passes.
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		} catch (Exception e) {
			// fail() throws an AssertionError, which is no Exception and passes through; an
			// exception from the condition becomes a failure that names what was awaited.
			throw new AssertionError(what, e);
		}
	}

	/** Runs the main looper for a while, for work that leaves no trace to wait for. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// At least one idle round runs for any ms above 0: 50 ms gives about one.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
