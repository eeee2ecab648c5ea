package com.galvovex.bjkx.bast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;
import com.galvovex.bjkx.widget.NavView;
import com.galvovex.bjkx.widget.viewflow.PullToRefreshBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older news home, opened by its Intent: its column bar from channels.do, each column's list
 * activity with banner, load more, pull to refresh and a row opening its article.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineNewsHomeActivityTest {
	/**
	 * Each test runs on a FreshDevice, so state written by one test does not reach the next.
	 */
	@Rule
	public final FreshDevice device = new FreshDevice();
	private StandInServer server;
	private OnlineNewsHomeActivity home;

	@Before
	public void openHome() throws Exception {
		// The server is up before setup(), because building the home opens its first column, and
		// that column requests its list at once.
		server = StandInServer.start();
		home = Robolectric.buildActivity(OnlineNewsHomeActivity.class, new Intent()).setup().get();
	}

	/**
	 * Switching columns replaces the current child activity, so this always reads it again after
	 * the wait rather than keeping an older reference.
	 */
	private Activity child(final Class<?> cls) {
		Wait.until(cls.getSimpleName(), 10000,
				() -> cls.isInstance(home.getLocalActivityManager().getCurrentActivity()));
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The adapter is null until the first page arrives. The count includes one header and one
	 * footer, so 5 rows means a count of 7.
	 */
	private ListView rows(Activity child, final int rows) {
		final ListView list = (ListView) ((PullToRefreshBase<?>) child.findViewById(R.id.pulltorefreshlistview)).getAdapterView();
		// the banner header and the footer around the rows
		Wait.until(rows + " rows", 10000, () -> list.getAdapter() != null && list.getCount() == rows + 2);
		return list;
	}

	/** A finger's slow drag over the view, from one height to another, let go without a fling. */
	static void drag(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 10, 0));
		}
		// This last move, 400 ms after the tenth at the same point, leaves no speed at release, so
		// the list stops rather than flinging on.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void theFirstColumnOpensAndATabSwitchesTheList() {
		Activity kexie = child(KexieOnlineNewsActivity.class);
		rows(kexie, 5);
		NavView nav = (NavView) home.findViewById(R.id.z_magazine_nav_bar);
		nav.getNavView()[1].performClick();
		Activity headlines = child(SubOnlineNewsListActivity.class);
		ListView list = rows(headlines, 19);
		// Position 0 is the banner header, so position 2 is the second row.
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The article is started by the column's own activity, not the home. Compare the focus
		// reader below.
		Intent reader = shadowOf(headlines).getNextStartedActivity();
		App app = (App) home.getApplication();
		// The "position" extra indexes the App's item list that the column filled, so row 2
		// resolves to item 6503.
		assertEquals("6503", app.getItems().get(reader.getIntExtra("position", -1)).getId());

		// back to the first column, whose list reloads
		nav.getNavView()[0].performClick();
		// Returning to the first column builds its child again and waits for its rows to load
		// anew.
		rows(child(KexieOnlineNewsActivity.class), 5);
	}

	@Test
	public void aFocusRowOpensTheFocusReaderAndTheListReloadsOnReturn() {
		child(KexieOnlineNewsActivity.class);
		((NavView) home.findViewById(R.id.z_magazine_nav_bar)).getNavView()[3].performClick();
		Activity focus = child(FocusOnlineNewsActivity.class);
		ListView list = rows(focus, 4);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The focus reader is started through the home, so its result goes back to the home.
		Intent open = shadowOf((Activity) home).getNextStartedActivity();
		assertEquals(FocusNewsReaderActivity.class.getName(), open.getComponent().getClassName());
		App app = (App) home.getApplication();
		assertEquals("6802", app.getItems().get(open.getIntExtra("position", -1)).getId());

		// Only a rise in the first-page count is taken as the reload, so the initial load does not
		// matter.
		int loads = server.count("cid=68&pageSize=20&pageNum=1");
		// Handing the result, with the item id and a comment count, back to the home makes the
		// focus column fetch its first page again.
		shadowOf((Activity) home).receiveResult(open, 0xFF1006, new Intent().putExtra("id", "6802").putExtra("CommentCount", 1));
		Wait.until("the reload", 10000, () -> server.count("cid=68&pageSize=20&pageNum=1") > loads);
		rows(focus, 4);
	}

	@Test
	public void aSwipeOpensTheNeighbourColumn() {
		child(KexieOnlineNewsActivity.class);
		((NavView) home.findViewById(R.id.z_magazine_nav_bar)).getNavView()[1].performClick();
		Activity headlines = child(SubOnlineNewsListActivity.class);
		ListView list = rows(headlines, 19);
		long t = SystemClock.uptimeMillis();
		float y = list.getHeight() / 2;
		// Right edge to 5 px within 30 ms at one height: a quick horizontal swipe with no vertical
		// part.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, list.getWidth() / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 5, y, 0));
		// The swipe starts a new home for the next column and finishes the current child instead
		// of switching in place.
		Intent next = shadowOf(headlines).getNextStartedActivity();
		assertEquals(OnlineNewsHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(headlines.isFinishing());

		// A home built from that intent opens on the neighbour column, and that column's first
		// page is requested exactly once.
		home = Robolectric.buildActivity(OnlineNewsHomeActivity.class, next).setup().get();
		rows(child(KepuOnlineNewsActivity.class), 5);
		assertEquals(1, server.count("cid=66&pageSize=20&pageNum=1"));
	}

	@Test
	public void aListLoadsMoreAtItsEndAndRefreshesWhenPulled() {
		child(KexieOnlineNewsActivity.class);
		NavView nav = (NavView) home.findViewById(R.id.z_magazine_nav_bar);
		nav.getNavView()[1].performClick();
		Activity headlines = child(SubOnlineNewsListActivity.class);
		ListView list = rows(headlines, 19);
		View ptr = headlines.findViewById(R.id.pulltorefreshlistview);
		// Drags up until the footer is the last visible item, at most 20 times, so a stuck list
		// fails in rows() instead of looping.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(ptr, ptr.getHeight() - 10, 10);
			Wait.settle(100);
		}
		// 19 rows plus the 2 that page 2 adds.
		rows(headlines, 21);
		assertEquals(1, server.count("cid=65&pageSize=20&pageNum=2"));

		// back at the top, one more pull down reloads the first page in place of the rows
		int firstPages = server.count("cid=65&pageSize=20&pageNum=1");
		// The first drags scroll back to the top. The loop stops at the first new first-page
		// request.
		for (int i = 0; i < 20 && server.count("cid=65&pageSize=20&pageNum=1") == firstPages; i++) {
			drag(ptr, 10, ptr.getHeight() - 10);
			Wait.settle(100);
		}
		rows(headlines, 19);
		assertEquals(firstPages + 1, server.count("cid=65&pageSize=20&pageNum=1"));
	}

	@Test
	public void aListHiddenByAFailedRefreshShowsAgainWhenARefreshWorks() {
		Activity kexie = child(KexieOnlineNewsActivity.class);
		final ListView list = rows(kexie, 5);
		View ptr = kexie.findViewById(R.id.pulltorefreshlistview);
		// Kept so the finally block can restore it. Otherwise later tests could not reach the
		// server either.
		String port = System.getProperty("http.proxyPort");
		// the server can't be reached while the list is pulled
		System.setProperty("http.proxyPort", "1");
		try {
			for (int i = 0; i < 20 && list.getVisibility() == View.VISIBLE; i++) {
				drag(ptr, 10, ptr.getHeight() - 10);
				Wait.settle(100);
			}
			// A failed refresh hides the list entirely.
			Wait.until("the failure", 10000, () -> list.getVisibility() == View.GONE);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Counted after the port is restored, so only the working refresh raises it.
		int firstPages = server.count("cid=67&pageSize=20&pageNum=1");
		for (int i = 0; i < 20 && server.count("cid=67&pageSize=20&pageNum=1") == firstPages; i++) {
			drag(ptr, 10, ptr.getHeight() - 10);
			Wait.settle(100);
		}
		Wait.until("the list shown again", 10000, () -> list.getVisibility() == View.VISIBLE);
		rows(kexie, 5);
	}
}
