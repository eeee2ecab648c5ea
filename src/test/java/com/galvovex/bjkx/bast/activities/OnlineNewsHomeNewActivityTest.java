package com.galvovex.bjkx.bast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.fragment.NewsFragment;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;

/**
 * The news tab of MainActivity against the stand-in server: its columns, a column's list with its
 * banner, pull to refresh, load more, and a row or the banner opening its article.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineNewsHomeNewActivityTest {
	@Rule
	public final FreshDevice device = new FreshDevice();
	private StandInServer server;
	private Activity news;
	private ViewPager pager;

	@Before
	public void openNewsTab() throws Exception {
		server = StandInServer.start();
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		news = main.getLocalActivityManager().getActivity(MainActivity.TAB_NEWS);
		pager = (ViewPager) news.findViewById(R.id.pager);
	}

	private NewsFragment column(int index) {
		return (NewsFragment) pager.getAdapter().instantiateItem(pager, index);
	}

	private ListView listOf(final NewsFragment fragment, final int rows) {
		final ListView list = fragment.getPullToRefreshListView().getRefreshableView();
		Wait.until(rows + " rows", 10000, () -> list.getAdapter() != null
				&& fragment.getAdapter().getCount() == rows);
		return list;
	}

	/** A pull down (from the top) or up (from the bottom) of the list, as a finger does it. */
	private void pull(PullToRefreshBase<ListView> view, boolean down) {
		int h = view.getHeight();
		float from = down ? h / 4 : h * 3 / 4, to = down ? h - 1 : 1;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void columnsShowAndTheFirstListLoadsWithItsBanner() {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) news.findViewById(R.id.indicator)).getChildAt(0);
		String[] titles = { "科协动态", "科技头条", "科普天地", "热点聚焦" };
		assertEquals(titles.length, tabs.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		NewsFragment kexie = column(0);
		ListView list = listOf(kexie, 5);
		// the banner is the top item 6701; the rows follow it
		assertEquals("6702", ((OnlineNewsInfo) list.getItemAtPosition(1)).getId());
		assertEquals(View.VISIBLE, news.findViewById(R.id.sub_viewflow_header).getVisibility());
	}

	@Test
	public void aListRefreshesAndLoadsMoreUntilItsTotal() {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) news.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		NewsFragment headlines = column(1);
		ListView list = listOf(headlines, 19);
		PullToRefreshBase<ListView> ptr = headlines.getPullToRefreshListView();
		assertFalse(ptr.isPull2End());

		list.setSelection(list.getCount() - 1);
		Wait.settle(200);
		pull(ptr, false);
		listOf(headlines, 21);
		assertEquals(1, server.count("cid=65&type=1&pageNum=2"));
		assertTrue(ptr.isPull2End());
		// the banner stays after a later page, whose top item 6522 is a row
		assertEquals(View.VISIBLE, headlines.getView().findViewById(R.id.sub_viewflow_header).getVisibility());
		pull(ptr, false);
		Wait.settle(300);
		assertEquals(1, server.count("cid=65&type=1&pageNum=2"));

		list.setSelection(0);
		Wait.settle(200);
		pull(ptr, true);
		Wait.until("the refresh", 10000, () -> server.count("cid=65&type=1&pageNum=1") == 2);
		listOf(headlines, 19);
		assertFalse(ptr.isPull2End());
	}

	@Test
	public void aRefreshThatFailsKeepsTheRows() {
		final NewsFragment kexie = column(0);
		ListView list = listOf(kexie, 5);
		String port = System.getProperty("http.proxyPort");
		// the server can't be reached while the list refreshes
		System.setProperty("http.proxyPort", "1");
		try {
			kexie.onPullDownToRefresh(kexie.getPullToRefreshListView());
			Wait.until("the refresh's end", 10000, () -> kexie.dialog == null);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(5, kexie.getAdapter().getCount());
		assertEquals("6702", ((OnlineNewsInfo) list.getItemAtPosition(1)).getId());
	}

	@Test
	public void aRowAndTheBannerOpenTheirArticles() {
		NewsFragment kexie = column(0);
		ListView list = listOf(kexie, 5);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent reader = shadowOf(news).getNextStartedActivity();
		assertEquals(OnlineNewsReaderActivity.class.getName(), reader.getComponent().getClassName());
		App app = (App) news.getApplication();
		assertEquals("6703", app.getItems().get(reader.getIntExtra("position", -1)).getId());

		ViewGroup banner = (ViewGroup) kexie.getView().findViewById(R.id.viewflow);
		banner.getChildAt(0).findViewById(R.id.imgView).performClick();
		reader = shadowOf(news).getNextStartedActivity();
		assertEquals(OnlineNewsReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("6701", app.getItems().get(reader.getIntExtra("position", -1)).getId());
	}

	/** Another reader's comment on a news item, posted to the server. */
	private static void comment(String newsId, String text) throws Exception {
		new URL("http://app.science-news.example/business/ccs.do?doggerel_id=" + newsId + "&comment="
				+ URLEncoder.encode(text, "UTF-8")).openStream().close();
	}

	private static String commentCount(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.foucs_detail_comment_num)).getText().toString();
	}

	@Test
	public void aFocusRowOpensTheFocusReaderWhoseCommentCountComesBack() throws Exception {
		comment("6802", "雾霾要防护");
		comment("6802", "出门戴口罩");
		server.addUser("13800001234", "secret", "reader");
		ViewGroup tabs = (ViewGroup) ((ViewGroup) news.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(3).performClick();
		NewsFragment focus = column(3);
		ListView list = listOf(focus, 4);
		assertEquals("(2)", commentCount(list, 1));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(FocusNewsReaderActivity.class.getName(), open.getComponent().getClassName());
		App app = (App) news.getApplication();
		assertEquals("6802", app.getItems().get(open.getIntExtra("position", -1)).getId());

		// the user comments too, logging in when asked, and goes back: the row counts the new comment
		FocusNewsReaderActivity reader = device.open(FocusNewsReaderActivity.class, open);
		EditText edit = (EditText) reader.findViewById(R.id.editText_commentdetail);
		edit.setText("要注意防护");
		reader.commentOnClick(edit);
		FreshDevice.logIn(FreshDevice.nextStarted(AccountManagementActivity.class), "13800001234", "secret");
		reader.commentOnClick(edit);
		Wait.until("the comment posted", 10000, () -> "评论提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shadowOf(news).receiveResult(open, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		Wait.settle(200);
		assertEquals("(3)", commentCount(list, 1));
	}

	@Test
	public void theTopMenuOpensTheAccountAndTheSettings() {
		news.findViewById(R.id.type_layout).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView().findViewById(R.id.type_listview);
		items.performItemClick(null, 1, 1);
		// no one is logged in: the login screen
		assertEquals(AccountManagementActivity.class.getName(),
				shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		items.performItemClick(null, 2, 2);
		assertEquals(MoreSettingActivity.class.getName(),
				shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isShowing());
	}

	@Test
	public void aListThatFailsShowsTheErrorAndReloadsWhenTapped() {
		listOf(column(0), 5);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) news.findViewById(R.id.indicator)).getChildAt(0);
		String port = System.getProperty("http.proxyPort");
		final NewsFragment kepu;
		// the server can't be reached while the column opens
		System.setProperty("http.proxyPort", "1");
		try {
			tabs.getChildAt(2).performClick();
			kepu = column(2);
			Wait.until("the error", 10000, () -> kepu.getmEmptyView() != null
					&& kepu.getmEmptyView().findViewById(R.id.img_error).getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(news.getString(R.string.empty_view_data_error),
				((TextView) kepu.getmEmptyView().findViewById(R.id.tv_content)).getText().toString());
		kepu.getmEmptyView().findViewById(R.id.img_error).performClick();
		listOf(kepu, 5);
	}
}
