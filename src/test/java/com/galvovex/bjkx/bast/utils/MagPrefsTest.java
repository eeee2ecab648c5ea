package com.galvovex.bjkx.bast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagPrefsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void storedValuesSurviveANewInstance() {
		MagPrefs prefs = new MagPrefs(context);
		prefs.savePrefsUID("u42");
		prefs.setHomeTabLastModify("2013-07-04");
		prefs.setAutoLogin(true);
		prefs.addMagDownloadCount(1);
		prefs.addMagDownloadCount(1);
		prefs.saveIntValueToSharePreferences("recommend_mag_notify", 7);
		prefs.saveStringValueToSharePreference("1001", "1001");

		MagPrefs again = new MagPrefs(context);
		assertEquals("u42", again.getPrefsUID());
		assertEquals("2013-07-04", again.getHomeTabLastModify());
		assertTrue(again.getAutoLogin());
		assertEquals(2, again.getMagDownloadCount());
		assertEquals(7, again.getIntValueByKey("recommend_mag_notify"));
		assertTrue(again.contains("1001"));
	}

	@Test
	public void freshValuesAndTheUidKeyTheAccountScreensRemove() {
		MagPrefs prefs = new MagPrefs(context);
		// Nothing stored: no notify id equals a real item id, no last-modify matches a page's.
		assertEquals(-1, prefs.getIntValueByKey("online_news_notify"));
		assertNull(prefs.getOrderVersion());
		assertEquals("", prefs.getStringValueByKey("55"));
		assertFalse(prefs.getIsendMsg());

		prefs.savePrefsUID("u42");
		prefs.removeSharePreferences("user_id");
		assertEquals("", new MagPrefs(context).getPrefsUID());
	}
}
