package com.galvovex.bjkx.bast.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.MainActivity;
import com.galvovex.bjkx.bast.fragment.NewsFragment;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The usage reports that UserStatistic sends through afinal. */
@RunWith(RobolectricTestRunner.class)
public class UserStatisticTest {
	@Rule
	public final FreshDevice device = new FreshDevice();

	/**
	 * Returns the first report for the path, or null while none has arrived, which the waits poll
	 * on.
	 */
	private static Map<String, String> report(StandInServer server, String path) {
		for (Map<String, String> report : server.statistics()) {
			if (path.equals(report.get("path"))) {
				return report;
			}
		}
		return null;
	}

	@Test
	public void openingANewsRowReportsItsClick() throws Exception {
		StandInServer server = StandInServer.start();
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity news = main.getLocalActivityManager().getActivity(MainActivity.TAB_NEWS);
		ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
		NewsFragment kexie = (NewsFragment) pager.getAdapter().instantiateItem(pager, 0);
		ListView list = kexie.getPullToRefreshListView().getRefreshableView();
		Wait.until("the news list", 10000, () -> list.getAdapter() != null && kexie.getAdapter().getCount() == 5);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Wait.until("the click report", 10000, () -> report(server, "/kxInter/newsLogs.do") != null);
		Map<String, String> report = report(server, "/kxInter/newsLogs.do");
		// Row 2 of the first column is item 6703 in category 67.
		assertEquals("67", report.get("category_id"));
		assertEquals("6703", report.get("mpc_news_id"));
	}

	@Test
	public void withNoUidStoredTheLaunchReportArrives() throws Exception {
		StandInServer server = StandInServer.start();
		new UserStatistic(RuntimeEnvironment.getApplication()).firstLaunchOrRegisterSuccess("");
		// The report is sent off the calling thread, so the test polls for it instead of checking
		// right after the call.
		Wait.until("the launch report", 10000, () -> report(server, "/kxInter/userLogs.do") != null);
		assertEquals("0", report(server, "/kxInter/userLogs.do").get("ct"));
	}
}
