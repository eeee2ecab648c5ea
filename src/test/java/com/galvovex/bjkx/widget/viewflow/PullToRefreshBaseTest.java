package com.galvovex.bjkx.widget.viewflow;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshBaseTest {

	private PullToRefreshBase<?> pull;

	private ListView list;

	private int refreshes;

	@Before
	public void setUp() {
		pull = new PullToRefreshBase<ListView>(RuntimeEnvironment.getApplication(), null);
		// The list is the adapter view that PullToRefreshBase made; the test fills it directly.
		list = (ListView) pull.getAdapterView();
		String[] rows = new String[40];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, rows));
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		layout();
	}

	private void layout() {
		pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pull.layout(0, 0, 480, 800);
	}

	/**
	 * Starts 100 px down and moves straight down in ten even steps: a distance of 400 gives 40 px
	 * per step. The layout afterwards measures the header as the release left it.
	 */
	private void pullDown(float distance) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 200,
					100 + distance * i / 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 200, 100 + distance, 0));
		layout();
	}

	private int headerHeight() {
		// Child 0 is the header; its height is 0 while it is hidden.
		return pull.getChildAt(0).getHeight();
	}

	@Test
	public void pullPastTheHeaderAtTheTopRefreshesUntilComplete() {
		// 60 px is too short to refresh, and the header closes again on release.
		pullDown(60);
		assertEquals(0, refreshes);
		assertEquals(0, headerHeight());

		pullDown(400);
		assertEquals(1, refreshes);
		int shown = headerHeight();
		assertEquals(true, shown > 0);

		// While refreshing, another pull does not refresh again.
		pullDown(400);
		assertEquals(1, refreshes);

		// Only onRefreshComplete hides the header again; the new layout shows the change.
		pull.onRefreshComplete();
		layout();
		assertEquals(0, headerHeight());
	}

	@Test
	public void pullAwayFromTheTopScrollsTheListInstead() {
		// Away from the top, the same pull goes to the list instead of the header.
		list.setSelection(20);
		layout();
		pullDown(400);
		assertEquals(0, refreshes);
		assertEquals(0, headerHeight());
	}

	@Test
	public void setRefreshingShowsTheHeaderWithoutCallingTheListener() {
		// setRefreshing shows the header without calling the listener, which only a user's pull
		// reaches.
		pull.setRefreshing();
		layout();
		assertEquals(0, refreshes);
		assertEquals(true, headerHeight() > 0);
	}
}
