package com.galvovex.bjkx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.bjkx.testing.Finger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlipPageWidgetTest {

	private Context context;

	private FlipPageWidget widget;

	private final StringBuilder events = new StringBuilder();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		widget = new FlipPageWidget(context, null);
		widget.addListener(new IFlipWidgetListener() {
			public void onFlipStarted() {
				// getNextScreen is read at the start of the flip, so the log records where the
				// flip goes.
				events.append("started(" + widget.getNextScreen() + ") ");
			}

			public void onFlipCompleted() {
				events.append("completed ");
			}

			public void onNotFlipPre() {
				events.append("notPre ");
			}

			public void onNotFlipNext() {
				events.append("notNext ");
			}
		});
	}

	private View page(String tag) {
		View v = new FrameLayout(context);
		// The tags let the list test reach a page through snapToScreenByTag.
		v.setTag(tag);
		return v;
	}

	private void layout() {
		widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 480, 800);
	}

	/** Drags from fromX to toX, then lets the flip run to its end. */
	private void drag(float fromX, float toX) {
		Finger.drag(widget, fromX, toX, 300);
		// After 1000 ms of idle time computeScroll is called directly, twice, since no draw pass
		// calls it here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		widget.computeScroll();
		widget.computeScroll();
	}

	@Test
	public void readerPagesAreRecycledAroundTheCurrentOneAndStoppedDirectionsRefused() {
		View a = page("a"), b = page("b"), c = page("c");
		widget.addView(a);
		widget.addView(b);
		widget.addView(c);
		// Called after the three pages are added, which gives the reader mode with b current; the
		// list test calls it before adding its pages.
		widget.onFinishInflate();
		layout();
		assertSame(b, widget.getCurrentView());

		// A 300 px drag to the left turns to the next page.
		drag(400, 100);
		assertEquals("started(2) completed ", events.toString());
		assertSame(c, widget.getCurrentView());
		assertSame(b, widget.getPreView());
		// a comes back as the next page: the three views rotate around the current one.
		assertSame(a, widget.getNextView());
		// c now lies in the second slot, at 480 px, and the scroll follows it.
		assertEquals(480, widget.getScrollX());
		assertEquals(480, c.getLeft());

		events.setLength(0);
		// Once stopFlipPage(2) is called, a drag to the left is refused with notNext and the page
		// stays on c.
		widget.stopFlipPage(2);
		drag(400, 100);
		assertEquals("notNext ", events.toString());
		assertSame(c, widget.getCurrentView());

		widget.startFlipPage(2);
		widget.stopFlipPage(1);
		drag(100, 400);
		// events was not cleared, so the earlier notNext is still at its start.
		assertEquals("notNext notPre ", events.toString());

		widget.startFlipPage(1);
		drag(100, 400);
		assertSame(b, widget.getCurrentView());
		assertSame(c, widget.getNextView());
	}

	@Test
	public void listScreensFlipUpToTheEndsAndSnapByTag() {
		// Called before any page is added: the pages scroll as a list and are not recycled.
		widget.onFinishInflate();
		widget.addView(page("news"));
		widget.addView(page("science"));
		widget.addView(page("photos"));
		layout();

		drag(100, 400);
		// A drag to the right on the first screen does nothing and reports nothing; no notPre in
		// this mode.
		assertEquals("", events.toString());
		assertEquals("news", widget.getCurrentView().getTag());

		widget.snapToScreenByTag("photos");
		// The third screen lies at 2 * 480 = 960.
		assertEquals(960, widget.getScrollX());
		drag(400, 100);
		// Moving on from the last screen is silent as well.
		assertEquals("", events.toString());

		drag(100, 400);
		assertEquals("started(1) completed ", events.toString());
		assertEquals("science", widget.getCurrentView().getTag());
		// getNextScreen read 1 at the start of the flip and reads -1 once it has completed.
		assertTrue(widget.getNextScreen() == -1);
	}
}
