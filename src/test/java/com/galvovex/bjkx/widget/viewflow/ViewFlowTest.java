package com.galvovex.bjkx.widget.viewflow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.galvovex.bjkx.testing.Finger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {

	/**
	 * Each page is one width wide, so page n sits at scrollX n * WIDTH.
	 */
	private static final int WIDTH = 480;

	private Context context;

	private ViewFlow flow;

	private CircleFlowIndicator indicator;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		flow = new ViewFlow(context, null);
		indicator = new CircleFlowIndicator(context, null);
		flow.setFlowIndicator(indicator);
	}

	private void show(ViewFlow view, int items) {
		String[] titles = new String[items];
		for (int i = 0; i < items; i++) {
			titles[i] = "item " + i;
		}
		view.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
		layout(view);
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, WIDTH, 200);
	}

	/** Lets time pass and draws, so that a running turn ends. */
	private void settle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		for (int i = 0; i < 3; i++) {
			// Nothing draws the view here, so computeScroll is called directly to move the
			// scroller on.
			flow.computeScroll();
		}
	}

	@Test
	public void autoFlowTurnsEachTimeSpanAndWrapsWithTheIndicatorFollowing() {
		flow.setTimeSpan(4000);
		flow.setSelection(0);
		// The timer starts before the adapter is set; the first turn comes one span after the
		// start.
		flow.startAutoFlowTimer();
		show(flow, 3);

		// 3900 ms is just short of the 4000 ms span, so the flow is still on item 0.
		settle(3900);
		assertEquals(0, flow.getSelectedItemPosition());
		// At 4900 ms the first turn has run: item 1, at scrollX 480.
		settle(1000);
		assertEquals(1, flow.getSelectedItemPosition());
		assertEquals(1, indicator.mCurrent);
		assertEquals(WIDTH, flow.getScrollX());
		settle(4000);
		assertEquals(2, flow.getSelectedItemPosition());
		settle(4000);
		// After the last item the timer wraps back to item 0 instead of stopping.
		assertEquals(0, flow.getSelectedItemPosition());
		assertEquals(0, indicator.mCurrent);

		flow.stopAutoFlowTimer();
		// Once stopped, 10000 ms, two and a half spans, bring no turn.
		settle(10000);
		assertEquals(0, flow.getSelectedItemPosition());
	}

	@Test
	public void keepsOnlyTheSideBufferAroundTheSelection() {
		show(flow, 6);
		// A side buffer of 1 keeps the selection and one view on each side: 3 children around item
		// 3.
		flow.setmSideBuffer(1);
		flow.setSelection(3);
		assertEquals(3, flow.getChildCount());
		assertEquals("item 3", ((android.widget.TextView) flow.getSelectedView()).getText().toString());
		flow.setSelection(0);
		// Item 0 has no neighbour on the left, so only 2 children remain.
		assertEquals(2, flow.getChildCount());
		flow.setmSideBuffer(6);
		// A buffer of 6 reaches every one of the 6 items, so all 6 are children.
		assertEquals(6, flow.getChildCount());
	}

	@Test
	public void dragTurnsOnePageAndStopsAtTheEnds() {
		show(flow, 3);
		Finger.drag(flow, 400, 100, 50);
		settle(1000);
		assertEquals(1, flow.getSelectedItemPosition());
		assertEquals(1, indicator.mCurrent);

		// A 100 px drag is too short to turn, and the page snaps back to item 1.
		Finger.drag(flow, 400, 300, 50);
		settle(1000);
		assertEquals(1, flow.getSelectedItemPosition());

		flow.setSelection(0);
		// A drag to the right from the first item has no page to turn to.
		Finger.drag(flow, 100, 400, 50);
		settle(1000);
		assertEquals(0, flow.getSelectedItemPosition());
		assertEquals(0, flow.getScrollX());
	}

	@Test
	public void aTouchDuringATurnHoldsThePageUnderTheFinger() {
		show(flow, 3);
		Finger.drag(flow, 400, 100, 50);
		// The scroll position in the middle of the turn, right after the drag's up event and
		// before any time passes.
		int held = flow.getScrollX();
		long t = SystemClock.uptimeMillis();
		// A down during the turn stops it: time passes but the page stays where it was.
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		settle(1000);
		assertEquals(held, flow.getScrollX());
		assertEquals(0, flow.getSelectedItemPosition());
		// On release the held page completes its turn to item 1 at 480.
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 50, 0));
		settle(1000);
		assertEquals(1, flow.getSelectedItemPosition());
		assertEquals(WIDTH, flow.getScrollX());
	}
}
