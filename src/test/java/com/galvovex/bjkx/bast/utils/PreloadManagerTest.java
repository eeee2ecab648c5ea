package com.galvovex.bjkx.bast.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galvovex.bjkx.bast.activities.MainActivity;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.OnlineNewsPersistence;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreloadManagerTest {
	@Rule
	public final FreshDevice device = new FreshDevice();

	/** The app's start preloads the channels, the first column's news and the magazine home. */
	@Test
	public void theStartPreloadsTheNewsAndTheMagazineHome() throws Exception {
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		final Context context = RuntimeEnvironment.getApplication();
		final String[] files = { "online_news_tab.xml", "home_tab.xml", "reommend_block.xml",
				"recommend_news_img.xml", "recommend_special.xml" };
		Wait.until("the preload", 10000, () -> {
			for (String file : files) {
				if (!new File(context.getCacheDir(), file).exists()) {
					return false;
				}
			}
			return true;
		});
		OnlineNewsPersistence news = new OnlineNewsPersistence(context);
		news.open();
		Expression kexie = new Expression();
		kexie.eq("category", "科协动态");
		List<Cache> rows = news.query(kexie);
		news.close();
		assertEquals(6, rows.size());
	}
}
