package com.galvovex.bjkx.bast.utils;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	/**
	 * Captured when the test instance is created, before the test replaces the handler; it is
	 * restored after each test so later tests keep it.
	 */
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void handsTheExceptionOnToThePreviousHandlerEvenAfterASecondInit() {
		final Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn[0] = e;
			}
		});
		CrashHandler handler = CrashHandler.getInstance();
		handler.init(RuntimeEnvironment.getApplication());
		// A second init must not record the handler itself as the previous one. If it did, the
		// test's handler would never receive the exception.
		handler.init(RuntimeEnvironment.getApplication());
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

		RuntimeException crash = new RuntimeException("boom");
		// Called directly, so the thread keeps running and the hand-on can be checked.
		handler.uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn[0]);
	}
}
