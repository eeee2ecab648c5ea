package com.galvovex.bjkx.bast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.account.activities.AccountMyVoiceActivity;
import com.galvovex.bjkx.bast.entity.CommentInfo;
import com.galvovex.bjkx.bast.fragment.FocusCommentFragment;
import com.galvovex.bjkx.bast.fragment.NewsFragment;
import com.galvovex.bjkx.bast.service.DownloadService;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Reading online news from the news tab, against the stand-in server: an article, a focus article's
 * comments and all its comments, collecting, sharing, and the article's membership and audio links.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsReadingTest {
	private static final String PHONE = "13800001234";
	@Rule
	public final FreshDevice device = new FreshDevice();
	private StandInServer server;
	private Application app;
	/** The news tab of the app openRow started. */
	private FragmentActivity news;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		server.addUser(PHONE, "secret", "reader");
		app = RuntimeEnvironment.getApplication();
		// a device with its SD card in, as the readers keep the article pages there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the readers' music bar binds DownloadService
		FreshDevice.downloadService();
	}

	@Test
	public void anArticleShowsItsText() throws Exception {
		OnlineNewsReaderActivity reader = openRow(OnlineNewsReaderActivity.class, 1, 0);
		WebView page = shownPage(reader);
		String html = new String(Files.readAllBytes(new File(page.getUrl().substring("file://".length())).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(html, html.contains("这是科技头条栏目的第2条新闻"));
		assertTrue(html, html.contains("FZBIAOYSJW.TTF"));
	}

	@Test
	public void aPostedCommentAppearsInTheList() throws Exception {
		final FocusNewsReaderActivity reader = openRow(FocusNewsReaderActivity.class, 3, 0);
		EditText edit = (EditText) reader.findViewById(R.id.editText_commentdetail);
		edit.setText("雾霾要防护");
		reader.commentOnClick(edit);
		logIn();
		reader.commentOnClick(edit);
		Wait.until("the comment in the list", 10000, () -> {
			ListView list = reader.newsCommentFragment.getListView();
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (item instanceof CommentInfo && "雾霾要防护".equals(((CommentInfo) item).getComment())) {
					return true;
				}
			}
			return false;
		});
		assertEquals("[雾霾要防护]", server.comments("6802").toString());
	}

	@Test
	public void collectingChangesTheCollectedStateTheServerReports() throws Exception {
		collectAfterLogIn();
		assertEquals("[6502]", server.collections(PHONE).toString());

		// opened again, it shows the article collected; uncollecting it empties the collection
		final OnlineNewsReaderActivity again = openRow(OnlineNewsReaderActivity.class, 1, 0);
		Wait.until("the collected state", 10000, () -> again.findViewById(R.id.btn_header_right2_).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.btn_header_right2_).performClick();
		Wait.until("the uncollect", 10000, () -> again.findViewById(R.id.btn_header_right2).getVisibility() == View.VISIBLE);
		assertEquals("[]", server.collections(PHONE).toString());
	}

	@Test
	public void aCollectedArticleOpensFromMyCollections() throws Exception {
		collectAfterLogIn();

		// the news home's menu: 个人中心, then the collections tab and its row
		news.findViewById(R.id.choose_type_tv).performClick();
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.type_listview);
		menu.performItemClick(null, 1, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		Activity myVoice = Robolectric.buildActivity(AccountMyVoiceActivity.class, intent).setup().get();
		myVoice.findViewById(R.id.tv_personal_center_collection).performClick();
		final ListView collections = (ListView) myVoice.findViewById(R.id.lv_mCollection);
		Wait.until("my collections", 10000, () -> collections.getAdapter() != null && collections.getCount() == 1);
		collections.performItemClick(null, 0, 0);
		intent = shadowOf(app).getNextStartedActivity();
		final MyCollectionOnlineNewsReaderActivity collected = Robolectric
				.buildActivity(MyCollectionOnlineNewsReaderActivity.class, intent).setup().get();
		final WebView page = (WebView) collected.findViewById(R.id.mycolletion_webview);
		Wait.until("the article and its collected state", 10000, () -> page.getUrl() != null && page.getUrl().startsWith("file://")
				&& collected.findViewById(R.id.btn_header_right2_).getVisibility() == View.VISIBLE);
		// the page is the file the reader kept (the parameters it is given with don't name the file)
		String html = new String(Files.readAllBytes(new File(Uri.parse(page.getUrl()).getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("这是科技头条栏目的第2条新闻"));
		collected.findViewById(R.id.btn_header_right2_).performClick();
		Wait.until("the uncollect", 10000, () -> collected.findViewById(R.id.btn_header_right2).getVisibility() == View.VISIBLE);
		assertEquals("[]", server.collections(PHONE).toString());
	}

	@Test
	public void shareHandsTheShownArticlesTitleAndLinkToTheShareService() throws Exception {
		OnlineNewsReaderActivity reader = openRow(OnlineNewsReaderActivity.class, 1, 0);
		shownPage(reader);
		// swiped on to the next article
		((ViewPager) reader.findViewById(R.id.online_news_reader_view_pager)).setCurrentItem(1);
		shownPage(reader, "6503");
		reader.findViewById(R.id.btn_header_right).performClick();
		assertEquals("分享（未发送）：科技头条第3条：高铁技术再创纪录 http://app.news.example/kxInter/article.do?id=6503",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreCommentsPageThroughAllComments() throws Exception {
		for (int i = 1; i <= 12; i++) {
			comment("6803", "评论" + i);
		}
		FocusNewsReaderActivity reader = openRow(FocusNewsReaderActivity.class, 3, 1);
		final View more = reader.findViewById(R.id.xlistview_footer_hint_textview);
		Wait.until("the first comments", 10000, () -> reader.newsCommentFragment.getListView().getCount() == 5);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent intent = shadowOf(reader).getNextStartedActivity();
		final MoreCommentActivity comments = Robolectric.buildActivity(MoreCommentActivity.class, intent).setup().get();
		final ListView list = (ListView) comments.findViewById(android.R.id.list);
		Wait.until("the first page", 10000, () -> list.getCount() == 10);
		// pulled up: the next page, from the button's link
		FocusCommentFragment fragment = (FocusCommentFragment) comments.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_comment);
		fragment.onPullUpToRefresh(fragment.getPullToRefreshListView());
		Wait.until("the second page", 10000, () -> list.getCount() == 12);
		assertEquals("评论1", ((CommentInfo) list.getItemAtPosition(11)).getComment());
		comments.findViewById(R.id.btn_header_left).performClick();
		assertEquals(1001, shadowOf(comments).getResultCode());
		assertEquals(12, shadowOf(comments).getResultIntent().getIntExtra("CommentCount", 0));
	}

	@Test
	public void aSecondPullUpBeforeTheNextCommentsComeIsLeftAlone() throws Exception {
		for (int i = 1; i <= 12; i++) {
			comment("6803", "评论" + i);
		}
		Intent intent = new Intent(app, MoreCommentActivity.class).putExtra("mPoetyId", "6803");
		MoreCommentActivity comments = Robolectric.buildActivity(MoreCommentActivity.class, intent).setup().get();
		final ListView list = (ListView) comments.findViewById(android.R.id.list);
		Wait.until("the first page", 10000, () -> list.getCount() == 10);
		FocusCommentFragment fragment = (FocusCommentFragment) comments.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_comment);
		// pulled up twice before the next page comes
		fragment.onPullUpToRefresh(fragment.getPullToRefreshListView());
		fragment.onPullUpToRefresh(fragment.getPullToRefreshListView());
		Wait.until("the second page", 10000, () -> list.getCount() == 12);
	}

	@Test
	public void anArticleSwipedToWhileThePreviousPageDownloadsStaysShown() throws Exception {
		// the third article's page is kept from reading it
		shownPage(openRow(OnlineNewsReaderActivity.class, 1, 1), "6503");
		// the second article opened again, and swiped on before its page has come in
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent intent = new Intent(app, OnlineNewsReaderActivity.class).putExtra("position", 0)
				.putExtra("category", "科技头条");
		OnlineNewsReaderActivity reader = Robolectric.buildActivity(OnlineNewsReaderActivity.class, intent).setup().get();
		((ViewPager) reader.findViewById(R.id.online_news_reader_view_pager)).setCurrentItem(1);
		for (int i = 0; i < 4; i++) {
			background.runAll();
			Wait.settle(100);
		}
		List<View> pages = ReflectionHelpers.getField(reader, "mListPagerViews");
		WebView shown = (WebView) pages.get(1).findViewById(R.id.sub_xeb_webview);
		assertTrue(shown.getUrl(), shown.getUrl().endsWith("6503.html"));
	}

	@Test
	public void aPushedArticleTheServerNoLongerHasIsNotShownFromAFileNeverWritten() throws Exception {
		// the news push's notice names an article the server has since taken down: it answers 404
		OnlineNewsInfo pushed = new OnlineNewsInfo();
		pushed.setId("6599");
		pushed.setTitle("科技头条：已撤下的新闻");
		pushed.setUrl("http://app.news.example/kxInter/article.do?id=6599");
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// the user taps the notice
		Intent intent = new Intent(app, OnlineNewsReaderActivity.class).putExtra("push", true)
				.putExtra("online_news_info", pushed);
		OnlineNewsReaderActivity reader = Robolectric.buildActivity(OnlineNewsReaderActivity.class, intent).setup().get();
		for (int i = 0; i < 4; i++) {
			background.runAll();
			Wait.settle(100);
		}
		assertEquals(1, server.count("/kxInter/article.do?id=6599"));
		List<View> pages = ReflectionHelpers.getField(reader, "mListPagerViews");
		String shown = ((WebView) pages.get(0).findViewById(R.id.sub_xeb_webview)).getUrl();
		assertFalse(shown, String.valueOf(shown).startsWith("file://"));
	}

	@Test
	public void theMembershipLinkShowsTheSpecialMembersRights() throws Exception {
		OnlineNewsReaderActivity reader = openRow(OnlineNewsReaderActivity.class, 1, 2);
		tapLink(shownPage(reader, "6504"), "开通特级会员");
		Intent intent = shadowOf(app).getNextStartedActivity();
		MemberShipActivity member = Robolectric.buildActivity(MemberShipActivity.class, intent).setup().get();
		ListView rights = (ListView) member.findViewById(R.id.member_ship_list);
		assertEquals(5, rights.getCount());
		View row = rights.getAdapter().getView(4, null, rights);
		assertEquals("特级会员专享", ((TextView) row.findViewById(R.id.member_ship_permission_text)).getText().toString());
	}

	@Test
	public void theAudioLinkPlaysInThePlayer() throws Exception {
		OnlineNewsReaderActivity reader = openRow(OnlineNewsReaderActivity.class, 1, 1);
		String link = tapLink(shownPage(reader, "6503"), "收听音频");
		Intent intent = shadowOf(app).getNextStartedActivity();
		Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(link, shadowOf(video).getVideoURIString());
	}

	@Test
	public void aVideosPicturePlaysTheVideo() throws Exception {
		OnlineNewsReaderActivity reader = openRow(OnlineNewsReaderActivity.class, 1, 3);
		WebView page = shownPage(reader, "6505");
		String video = "http://content-server.example/video/V1.mp4";
		Element picture = Jsoup.parse(new File(page.getUrl().substring("file://".length())), "UTF-8")
				.select("img[src$=V1.jpg]").first();
		assertEquals("window.local_obj.playVideo('" + video + "')", picture.attr("onclick"));
		assertEquals("", picture.parent().attr("href"));
		// the picture tapped, the page calls the bridge
		((OnlineNewsReaderActivity.InJavaScriptLocalObj) shadowOf(page).getJavascriptInterface("local_obj")).playVideo(video);
		Wait.settle(100);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(video, play.getDataString());
		assertEquals("video/mp4", play.getType());
	}

	/** Taps the page's link with this text, as the WebView hands it to its client; returns its URL. */
	private String tapLink(WebView page, String text) throws Exception {
		String link = Jsoup.parse(new File(page.getUrl().substring("file://".length())), "UTF-8")
				.select("a:contains(" + text + ")").attr("href");
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		return link;
	}

	/** Another reader's comment on a news item, posted to the server. */
	private void comment(String newsId, String text) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.science-news.example/business/ccs.do?doggerel_id="
				+ newsId + "&comment=" + URLEncoder.encode(text, "UTF-8")).openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** Logs in on the login screen the activity opened, as the user. */
	private void logIn() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AccountManagementActivity.class.getName(), intent.getComponent().getClassName());
		FreshDevice.logIn(intent, PHONE, "secret");
	}

	/** Opens the second column's first article and collects it, logging in when the collect asks for it. */
	private void collectAfterLogIn() {
		final OnlineNewsReaderActivity reader = openRow(OnlineNewsReaderActivity.class, 1, 0);
		shownPage(reader);
		reader.findViewById(R.id.btn_header_right2).performClick();
		logIn();
		reader.findViewById(R.id.btn_header_right2).performClick();
		Wait.until("the collect", 10000, () -> reader.findViewById(R.id.btn_header_right2_).getVisibility() == View.VISIBLE);
	}

	/** Starts the app, opens the news column (tab index) and taps the list row; returns the reader it opens. */
	private <T extends Activity> T openRow(Class<T> readerClass, int column, final int row) {
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		news = (FragmentActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_NEWS);
		((ViewGroup) ((ViewGroup) news.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(column).performClick();
		ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
		final NewsFragment fragment = (NewsFragment) pager.getAdapter().instantiateItem(pager, column);
		final ListView list = fragment.getListView();
		Wait.until("the list of column " + column, 10000, () -> list.getAdapter() != null && fragment.getAdapter().getCount() > row);
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(readerClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(readerClass, intent).setup().get();
	}

	/** The reader's shown page, once its article file is loaded and the WebView reports it done. */
	private WebView shownPage(OnlineNewsReaderActivity reader) {
		return shownPage(reader, "");
	}

	private WebView shownPage(OnlineNewsReaderActivity reader, final String id) {
		final ViewPager pager = (ViewPager) reader.findViewById(R.id.online_news_reader_view_pager);
		final WebView[] shown = new WebView[1];
		Wait.until("the article page", 10000, () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.sub_xeb_webview);
				if (web.getUrl() != null && web.getUrl().startsWith("file://") && web.getUrl().endsWith(id + ".html")) {
					shown[0] = web;
				}
			}
			return shown[0] != null;
		});
		shadowOf(shown[0]).getWebChromeClient().onProgressChanged(shown[0], 100);
		shadowOf(shown[0]).performSuccessfulPageLoadClientCallbacks();
		return shown[0];
	}
}
