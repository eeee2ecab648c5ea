package com.galvovex.bjkx.bast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galvovex.bjkx.testing.FreshDevice.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;
import com.galvovex.bjkx.widget.NavView;
import com.galvovex.bjkx.widget.viewflow.ViewFlow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The magazine tab as MainActivity hosts it, against the stand-in server: its tabs, the
 * recommendations, a magazine's page with its purchases, my subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineHomeTest {
	private static final String PHONE = "13800000010";
	private static final String PASSWORD = "secret10";
	@Rule
	public final FreshDevice device = new FreshDevice();
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		server.addUser(PHONE, PASSWORD, "读者");
		app = RuntimeEnvironment.getApplication();
		// Without this, MainActivity finishes at once and starts the first-run intro instead of
		// showing the tabs.
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		// This is set before any activity is built, so the app finds external storage mounted from
		// its first check. The issue downloads below rely on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FreshDevice.downloadService();
	}

	/**
	 * The child is looked up only after the click. A null here means the magazine tab's activity
	 * did not start.
	 */
	private HomeActivity magazineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_magazine).performClick();
		return (HomeActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_MAGAZINE);
	}

	/**
	 * HomeActivity keys its children by class simple name. This returns null until that child has
	 * started, which is why callers poll it.
	 */
	private static Activity child(HomeActivity home, Class<?> cls) {
		return home.getLocalActivityManager().getActivity(cls.getSimpleName());
	}

	private static GridView recommendGrid(final HomeActivity home) {
		// Waiting for exactly three items means the server's list has loaded, not an empty
		// adapter. Positions 0, 1 and 2 are 科普画报 (101), 北京科技报 (102) and 少年科学 (103).
		Wait.until("recommend grid", 20000, () -> {
			Activity sub = child(home, SubHomeRecommendActivity.class);
			GridView grid = sub == null ? null : (GridView) sub.findViewById(R.id.z_mag_grid);
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
		});
		return (GridView) child(home, SubHomeRecommendActivity.class).findViewById(R.id.z_mag_grid);
	}

	private static void tap(GridView grid, int position) {
		// The position doubles as the row id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private void logIn(Intent intent) {
		FreshDevice.logIn(intent, PHONE, PASSWORD);
	}

	/** The magazine tab, after logging in where tapping a magazine sends nobody logged in. */
	private HomeActivity loggedInMagazineTab() {
		// Nobody is logged in, so this tap starts the login screen rather than a magazine page.
		// Callers must tap again to open one.
		HomeActivity home = magazineTab();
		tap(recommendGrid(home), 0);
		logIn(nextStarted(AccountManagementActivity.class));
		return home;
	}

	private SubMagazineInfoActivity openMagazine(HomeActivity home, int position, final String title) {
		tap(recommendGrid(home), position);
		// The page is built from the intent the tap started. Its header and issue grid load
		// asynchronously, so both are polled.
		final SubMagazineInfoActivity page = device.open(SubMagazineInfoActivity.class, nextStarted(SubMagazineInfoActivity.class));
		Wait.until("the page of " + title, 10000, () -> title.equals(text(page, R.id.title_header_mid))
				&& ((GridView) page.findViewById(R.id.mag_info_content_list)).getAdapter() != null);
		return page;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** OK in this app's prompts is the negative button. */
	private static AlertDialog confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return dialog;
	}

	private void waitToast(int id) {
		final String text = app.getString(id);
		Wait.until("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// The reset keeps a later wait for the same text from matching this toast. For example,
		// two successive orders both show str_order_success.
		ShadowToast.reset();
	}

	private ListView mySubscriptions(final HomeActivity home, final int rows) {
		NavView nav = (NavView) home.findViewById(R.id.z_magazine_nav_bar);
		// Index 1 is "我的订阅". Idling the main looper lets the tab switch run before the list is
		// polled.
		nav.getNavView()[1].performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return rows(home, rows);
	}

	private static ListView rows(final HomeActivity home, final int rows) {
		Wait.until(rows + " subscriptions", 10000, () -> {
			Activity orders = child(home, OrderedActivity.class);
			ListView list = orders == null ? null : (ListView) orders.findViewById(R.id.mag_order_list);
			// An empty list can't be told apart from one not yet loaded, so zero rows is
			// recognised by the recommendations taking its place.
			if (rows == 0) {
				// none: the list makes way for the recommendations
				return orders != null && orders.findViewById(R.id.id_layout_recommend).getVisibility() == View.VISIBLE;
			}
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
		});
		return (ListView) child(home, OrderedActivity.class).findViewById(R.id.mag_order_list);
	}

	@Test
	public void magazineTabShowsTheServersTabs() {
		HomeActivity home = loggedInMagazineTab();
		final NavView nav = (NavView) home.findViewById(R.id.z_magazine_nav_bar);
		Wait.until("tabs", 10000, () -> nav.getNavView() != null && nav.getNavView().length == 2);
		assertEquals("精品推荐", ((TextView) nav.getNavView()[0]).getText().toString());
		assertEquals("我的订阅", ((TextView) nav.getNavView()[1]).getText().toString());
		// the bar is inflated once
		int bars = 0;
		for (int i = 0; i < nav.getChildCount(); i++) {
			bars += nav.getChildAt(i).getId() == R.id.bar_frame ? 1 : 0;
		}
		assertEquals(1, bars);
		// the header's button asks the server for the tabs again
		final int asked = server.count("content-server.example/ossnaif/naif/na.do");
		home.findViewById(R.id.btn_header_right).performClick();
		Wait.until("the tabs asked again", 10000, () -> server.count("content-server.example/ossnaif/naif/na.do") == asked + 1);
		// This user has no subscriptions yet.
		mySubscriptions(home, 0);
		// none: the recommended magazine fills the grid under them, with its cover
		final GridView recommended = (GridView) child(home, OrderedActivity.class).findViewById(R.id.id_order_gridview);
		Wait.until("recommended magazines", 10000, () -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 1);
		assertTrue(((XmlItem) recommended.getAdapter().getItem(0)).getImg().contains("/img/cover/102.png"));
		// a tap opens its page
		tap(recommended, 0);
		assertTrue(nextStarted(SubMagazineInfoActivity.class).getStringExtra("url").contains("p.do?pid=102"));
	}

	@Test
	public void recommendationsOpenAMagazineOrTheLogin() {
		HomeActivity home = magazineTab();
		GridView grid = recommendGrid(home);
		assertEquals("少年科学", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.recommend_grid_item_txt)).getText().toString());
		// The first tap, logged out, opens the login. Only the tap after logging in reaches the
		// page of 102.
		tap(grid, 1);
		logIn(nextStarted(AccountManagementActivity.class));
		tap(grid, 1);
		Intent page = nextStarted(SubMagazineInfoActivity.class);
		assertEquals("102", ((Magazine) page.getSerializableExtra("mag")).getId());
	}

	@Test
	public void subscribingIsAPurchaseAndQueuesTheIssues() {
		HomeActivity home = loggedInMagazineTab();
		final SubMagazineInfoActivity page = openMagazine(home, 1, "北京科技报");
		assertEquals("更新频率：周刊", text(page, R.id.mag_info_name));
		assertEquals("资费：3.0元/月", text(page, R.id.mag_info_time));
		GridView issues = (GridView) page.findViewById(R.id.mag_info_content_list);
		assertEquals(2, issues.getAdapter().getCount());
		// an issue of a magazine not subscribed: the subscription prompt
		tap(issues, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// The server hasn't marked "subscribe:102" paid, so the order fails and the subscribe
		// button stays.
		page.findViewById(R.id.mag_info_btn).performClick();
		confirm();
		waitToast(R.string.str_order_failed);
		assertEquals(View.VISIBLE, page.findViewById(R.id.mag_info_btn).getVisibility());

		server.markPaid(PHONE, "subscribe:102");
		page.findViewById(R.id.mag_info_btn).performClick();
		confirm();
		waitToast(R.string.str_order_success);
		Wait.until("unsubscribe button", 10000, () -> page.findViewById(R.id.maginfo_btn_unsubscribe).getVisibility() == View.VISIBLE);
		assertEquals("北京科技报", ((TextView) mySubscriptions(home, 1).getAdapter().getView(0, null, null)
				.findViewById(R.id.id_orderlist_title)).getText().toString());

		// subscribed: an issue tap queues its download; once on the shelf a tap reads it
		tap(issues, 0);
		// The download is asynchronous, and the issue at position 0 lands on the shelf under id
		// "10202".
		Wait.until("issue on the shelf", 20000, () -> new MagazineShelfManager(app).queryMagazineById("10202") != null);
		// The same tap, once the issue is on the shelf, opens the reader instead of queuing again.
		tap(issues, 0);
		assertEquals("10202", nextStarted(XebPaperReaderActivity.class).getStringExtra("key_read_mag_ID"));

		page.findViewById(R.id.maginfo_btn_unsubscribe).performClick();
		confirm();
		waitToast(R.string.str_unsub_success);
		Wait.until("subscribe button", 10000, () -> page.findViewById(R.id.mag_info_btn).getVisibility() == View.VISIBLE);
		assertTrue(server.subscriptions(PHONE).isEmpty());
	}

	private void subscribe(SubMagazineInfoActivity page, String id) {
		server.markPaid(PHONE, "subscribe:" + id);
		page.findViewById(R.id.mag_info_btn).performClick();
		confirm();
		waitToast(R.string.str_order_success);
	}

	@Test
	public void trialPrivilegeAndRenewOnAMagazinesPage() {
		HomeActivity home = loggedInMagazineTab();
		SubMagazineInfoActivity page = openMagazine(home, 0, "科普画报");
		// the free trial, on the cover: once; its issue reaches the shelf
		page.findViewById(R.id.mag_info_icon).performClick();
		waitToast(R.string.z_dialog_free_request_ok);
		Wait.until("trial issue on the shelf", 30000, () -> new MagazineShelfManager(app).queryMagazineById("10102") != null);
		// The trial is recorded under the magazine id, so a second cover tap shows the price note
		// instead of another request.
		assertTrue(new MagPrefs(app).contains("101"));
		page.findViewById(R.id.mag_info_icon).performClick();
		assertTrue(((TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView().findViewById(R.id.txt_content))
				.getText().toString().startsWith(app.getString(R.string.str_price_note_love)));
		ShadowDialog.getLatestDialog().dismiss();

		// the privilege offer is a purchase
		page.findViewById(R.id.maginfo_btn_privilege).performClick();
		confirm();
		// Each purchase has its own key. "privilege:101" must be paid before the privilege
		// succeeds.
		waitToast(R.string.str_privilege_note_failed);
		server.markPaid(PHONE, "privilege:101");
		page.findViewById(R.id.maginfo_btn_privilege).performClick();
		confirm();
		waitToast(R.string.str_privilege_note_success);

		// an ended subscription is renewed, a purchase too
		subscribe(page, "101");
		server.endSubscription(PHONE, "101");
		// The page is reopened because it reads the subscription state as it loads. The ended
		// subscription then shows str_subscribe_continue.
		page.finish();
		page = openMagazine(home, 0, "科普画报");
		assertEquals(app.getString(R.string.str_subscribe_continue), text(page, R.id.mag_info_btn));
		page.findViewById(R.id.mag_info_btn).performClick();
		String prompt = shadowOf(confirm()).getMessage().toString();
		// The renewal prompt names the magazine and its price.
		assertTrue(prompt, prompt.contains("《科普画报》") && prompt.contains("5.0"));
		waitToast(R.string.str_order_failed);
		// A renewal is a separate purchase. Having "subscribe:101" paid doesn't cover "renew:101".
		server.markPaid(PHONE, "renew:101");
		page.findViewById(R.id.mag_info_btn).performClick();
		confirm();
		waitToast(R.string.str_order_success);
		// After renewing, 101 is listed once, not twice.
		assertEquals(Arrays.asList("101"), server.subscriptions(PHONE));
	}

	private View rowButton(ListView list, int row) {
		// A fresh row view is built each time, and its button acts on that row's magazine.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.id_orderlist_btn);
	}

	@Test
	public void mySubscriptionsOpenTheMagazineAndUnsubscribeOrRenew() {
		HomeActivity home = loggedInMagazineTab();
		SubMagazineInfoActivity page = openMagazine(home, 0, "科普画报");
		subscribe(page, "101");
		page.finish();
		page = openMagazine(home, 2, "少年科学");
		subscribe(page, "103");
		page.finish();
		server.endSubscription(PHONE, "103");
		// The rows are 101 then 103, so the ended 103 is row 1.
		ListView list = mySubscriptions(home, 2);

		// the ended one renews with its own button's URL, a purchase
		rowButton(list, 1).performClick();
		String prompt = shadowOf(confirm()).getMessage().toString();
		assertTrue(prompt, prompt.contains("《少年科学》") && prompt.contains("4"));
		waitToast(R.string.str_order_failed);
		// The renewal request carries the pid from the row's own button.
		assertTrue(server.requests().stream().anyMatch(url -> url.contains("/renew.do?pid=103")));
		server.markPaid(PHONE, "renew:103");
		rowButton(list, 1).performClick();
		confirm();
		waitToast(R.string.str_order_success);
		assertEquals(Arrays.asList("101", "103"), server.subscriptions(PHONE));
		rows(home, 2);

		// Row 0 is 101. Unsubscribing leaves only 103, which then becomes row 0.
		rowButton(list, 0).performClick();
		confirm();
		waitToast(R.string.str_unsub_success);
		rows(home, 1);
		assertEquals(Arrays.asList("103"), server.subscriptions(PHONE));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(nextStarted(SubMagazineInfoActivity.class).getStringExtra("url").contains("p.do?pid=103"));
	}

	@Test
	public void theCarouselOpensANoticeAndItsLinksFollowTheirRules() {
		HomeActivity home = loggedInMagazineTab();
		recommendGrid(home);
		final Activity sub = child(home, SubHomeRecommendActivity.class);
		Wait.until("carousel", 10000, () -> sub.findViewById(R.id.sub_viewflow_header).getVisibility() == View.VISIBLE);
		ViewFlow flow = (ViewFlow) sub.findViewById(R.id.viewflow);
		assertEquals(3, flow.getAdapter().getCount());
		flow.getAdapter().getView(1, null, flow).findViewById(R.id.imgView).performClick();
		Intent notice = nextStarted(NoticeActivity.class);
		assertTrue(notice.getStringExtra("url").endsWith("notice.do?pid=102"));

		NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.sub_xeb_webview);
		// The notice page loads with "&ver=1.00" appended to the carousel's URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("notice.do?pid=102&ver=1.00"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		String magazine = "http://content-server.example/ossnaif/naif/p.do?pid=102&x_type=vp";
		// An x_type=vp link opens the magazine page with the link unchanged as its url.
		client.shouldOverrideUrlLoading(web, magazine);
		assertEquals(magazine, nextStarted(SubMagazineInfoActivity.class).getStringExtra("url"));
		// a link to a magazine the server doesn't know: its page shows the failure
		client.shouldOverrideUrlLoading(web, magazine.replace("102", "999"));
		device.open(SubMagazineInfoActivity.class, nextStarted(SubMagazineInfoActivity.class));
		waitToast(R.string.z_msg_default);
		// Music links only toast; a link with no x_type loads in the web view itself.
		client.shouldOverrideUrlLoading(web, "http://content-server.example/song?x_type=music");
		assertEquals("请在杂志中试听", ShadowToast.getTextOfLatestToast());
		client.shouldOverrideUrlLoading(web, "http://content-server.example/more.html");
		assertEquals("http://content-server.example/more.html", shadowOf(web).getLastLoadedUrl());
		// a partner app's link, the app not installed on the device: nothing opens
		shadowOf(app).checkActivities(true);
		client.shouldOverrideUrlLoading(web, "http://content-server.example/partner?x_type=vp_partner&package=com.example.partner&activity=com.example.partner.MainActivity");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
