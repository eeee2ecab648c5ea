package com.galvovex.bjkx.bast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.OnlineNewsPersistence;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;

/** The launcher: the first-run intro, then the news and magazine tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final FreshDevice device = new FreshDevice();

	/**
	 * This is the same intent the home screen would use to launch the app.
	 */
	private static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	private static MainActivity open(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static Intent startedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Activity tab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static String title(MainActivity main) {
		return ((TextView) tab(main).findViewById(R.id.title_header_mid)).getText().toString();
	}

	@Test
	public void firstRunShowsTheIntroWhoseLastPageOpensTheTabs() {
		// With the guide flag on, MainActivity finishes and hands over to FirstTipActivity.
		SharePrefenceUtils.setMainActivityNeedGuide(true);
		MainActivity first = open(launcher());
		assertTrue(first.isFinishing());
		Intent intro = startedActivity();
		assertEquals(FirstTipActivity.class.getName(), intro.getComponent().getClassName());

		FirstTipActivity tips = Robolectric.buildActivity(FirstTipActivity.class, intro).setup().get();
		ViewPager pager = (ViewPager) tips.findViewById(R.id.vp_firsttip);
		// The second-to-last page starts nothing. Only reaching the last page ends the intro and
		// starts MainActivity.
		pager.setCurrentItem(pager.getAdapter().getCount() - 2);
		assertNull(startedActivity());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertTrue(tips.isFinishing());
		MainActivity main = open(startedActivity());

		assertFalse(main.isFinishing());
		assertTrue(tab(main) instanceof OnlineNewsHomeNewActivity);
	}

	@Test
	public void aSecondStartGoesStraightToTheNewsTab() {
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = open(launcher());
		assertFalse(main.isFinishing());
		assertNull(startedActivity());
		assertTrue(tab(main) instanceof OnlineNewsHomeNewActivity);
		assertEquals("新闻资讯", title(main));
		assertTrue(main.findViewById(R.id.main_tab_news).isSelected());
		// the preload it starts runs its chain to the end: the device id, the channels, the first
		// column's news (into the database), the magazine home and its recommendations
		Wait.until("the preload", 10000, () -> new File(main.getCacheDir(), "recommend_news_img.xml").exists()
				&& new File(main.getCacheDir(), "recommend_special.xml").exists());
		OnlineNewsPersistence news = new OnlineNewsPersistence(main);
		news.open();
		Expression kexie = new Expression();
		kexie.eq("category", "科协动态");
		assertEquals(6, news.query(kexie).size());
		news.close();
	}

	@Test
	public void theStartSendsTheRegisterSmsUntilItIsDelivered() {
		// logged in before: the phone and device id are kept; no register SMS delivered yet
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		// The SMS goes to the saved phone number, and its body is the saved device id.
		MagPrefs prefs = new MagPrefs(RuntimeEnvironment.getApplication());
		prefs.savePrefsMobileNum("13800000001");
		prefs.savePrefsUID(FreshDevice.ID);
		open(launcher());
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		Wait.until("the register SMS", 5000, () -> sms.getLastSentTextMessageParams() != null);
		assertEquals("13800000001", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(FreshDevice.ID, sms.getLastSentTextMessageParams().getText());
		// once delivered, a start sends none
		sms.clearLastSentTextMessageParams();
		// Marking the SMS as sent means no condition can be polled, so the test settles for a
		// fixed time before checking that nothing was sent.
		prefs.setIsSendMsg(true);
		open(launcher());
		Wait.settle(300);
		assertNull(sms.getLastSentTextMessageParams());
	}

	@Test
	public void theIntroButtonOnTheThirdPageOpensTheTabs() {
		// The intro is built without an intent. The third page's button is found by its tag
		// "imgbtn_2".
		FirstTipActivity tips = Robolectric.buildActivity(FirstTipActivity.class).setup().get();
		ViewPager pager = (ViewPager) tips.findViewById(R.id.vp_firsttip);
		pager.setCurrentItem(2);
		View button = pager.findViewWithTag("imgbtn_2");
		assertTrue(button.isShown());
		button.performClick();
		assertTrue(tips.isFinishing());
		assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
	}

	@Test
	public void keyTabMagShowsTheMagazineTab() {
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = open(launcher().putExtra("key_tab_mag", true));
		assertTrue(tab(main) instanceof HomeActivity);
		assertEquals("科协期刊", title(main));
		assertTrue(main.findViewById(R.id.main_tab_magazine).isSelected());
		assertFalse(main.findViewById(R.id.main_tab_news).isSelected());
	}

	@Test
	public void aNewPaperNoticeTurnsTheRunningAppToMagazinesAndTheTabBarBackToTheSameNews() {
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = open(launcher());
		Activity news = tab(main);
		Intent notice = new Intent(main, MainActivity.class).putExtra("key_new_paper_update", true);
		// The news tab keeps its activity instance while the magazine tab is shown, so going back
		// finds the same one.
		main.onNewIntent(notice);
		assertTrue(tab(main) instanceof HomeActivity);

		main.findViewById(R.id.main_tab_news).performClick();
		assertSame(news, tab(main));
		assertEquals("新闻资讯", title(main));
	}
}
