package com.galvovex.bjkx.bast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.entity.ApkInfo;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The settings screen and what its rows open, reached from the news home's menu ("更多设置"). */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingActivityTest {
	@Rule
	public final FreshDevice device = new FreshDevice();

	/**
	 * These positions are used as getChildAt indices. That only holds while the list shows every
	 * row from the top without scrolling.
	 */
	private static final int NOWIFI_AUTOPLAY = 1, FONT = 3, FEEDBACK = 4, ABOUT = 5, APP_RECOMMENDATION = 7;

	private StandInServer server;
	private MoreSettingActivity settings;
	private ListView list;

	@Before
	public void openSettings() throws Exception {
		server = StandInServer.start();
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity news = main.getLocalActivityManager().getActivity(MainActivity.TAB_NEWS);
		// This opens the news home's popup menu, whose item 2 is "更多设置".
		news.findViewById(R.id.choose_type_tv).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.type_listview);
		items.performItemClick(null, 2, 2);
		settings = Robolectric.buildActivity(MoreSettingActivity.class, shadowOf((Activity) main).getNextStartedActivity()).setup().get();
		list = (ListView) settings.findViewById(R.id.setting_list);
	}

	private <T extends Activity> T openRow(int position, Class<T> screen) {
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void togglingTheNoWifiRowStoresTheSettingAndShowsItOn() {
		ImageView checkbox = (ImageView) list.getChildAt(NOWIFI_AUTOPLAY).findViewById(R.id.check_box);
		assertEquals(R.drawable.setting_off, shadowOf(checkbox.getDrawable()).getCreatedFromResId());
		checkbox.performClick();
		assertTrue(new MagPrefs(settings).getNoWifiPlay());
		assertEquals(R.drawable.setting_on, shadowOf(checkbox.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theChosenFontIsStoredAndItsNameShown() {
		TextView font = (TextView) list.getChildAt(FONT).findViewById(R.id.txt_setting);
		assertEquals("中号字", font.getText().toString());
		list.performItemClick(null, FONT, FONT);
		// Font item 0 is "大号字" and is stored as "0". The default shows "中号字".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Wait.settle(200);
		assertEquals("0", new ConfigManager(settings).getFontSettingValue());
		// The row is fetched again because the list may have rebuilt its views after the change.
		font = (TextView) list.getChildAt(FONT).findViewById(R.id.txt_setting);
		assertEquals("大号字", font.getText().toString());
	}

	@Test
	public void feedbackReachesTheServerAndClosesTheScreen() {
		FeedBackActivity feedback = openRow(FEEDBACK, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.et_content)).setText("字太小了");
		feedback.findViewById(R.id.send).performClick();
		Wait.until("the feedback screen to close", 10000, () -> feedback.isFinishing());
		Map<String, String> received = server.feedback().get(0);
		assertEquals("字太小了", received.get("comment"));
		// "youke" is sent because nobody is logged in in this test.
		assertEquals("youke", received.get("login_type"));
		assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackIsRefusedAndNotSent() {
		FeedBackActivity feedback = openRow(FEEDBACK, FeedBackActivity.class);
		feedback.findViewById(R.id.send).performClick();
		// Nothing changes on refusal, so there is nothing to poll. The test settles for a fixed
		// time instead.
		Wait.settle(300);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback().isEmpty());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		SubAboutActivity about = openRow(ABOUT, SubAboutActivity.class);
		assertEquals("北京科协", ((TextView) about.findViewById(R.id.txt_about_name)).getText().toString());
		assertEquals("v1.0.130704_beta", ((TextView) about.findViewById(R.id.txt_about_version)).getText().toString());
	}

	@Test
	public void theAppListShowsTheServersAppsAndATileOpensItsDownload() {
		AppRecommendationActivity apps = openRow(APP_RECOMMENDATION, AppRecommendationActivity.class);
		GridView grid = (GridView) apps.findViewById(R.id.grid_list);
		Wait.until("the app list", 10000, () -> grid.getAdapter() != null);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals("科普百科", ((ApkInfo) adapter.getItem(0)).getTitle());
		assertEquals("科学实验室", ((ApkInfo) adapter.getItem(2)).getTitle());
		// A tile opens an ACTION_VIEW of its own download URL. Tile 1 ends in "/apps/A2.apk".
		grid.performItemClick(null, 1, 1);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(((ApkInfo) adapter.getItem(1)).getDownloadUrl(), open.getDataString());
		assertTrue(open.getDataString().endsWith("/apps/A2.apk"));
	}
}
