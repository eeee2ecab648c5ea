package com.galvovex.bjkx.bast.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.Wait;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The usage reports that UserStatistic sends through afinal. */
@RunWith(RobolectricTestRunner.class)
public class UserStatisticTest {

	@Test
	public void withNoUidStoredTheHeadersHoldNoGapAndTheLaunchReportArrives() throws Exception {
		StandInServer server = StandInServer.start();
		server.reset();
		for (Header header : new NetConnection(RuntimeEnvironment.getApplication()).getHeaders(null)) {
			assertNotNull(header);
		}
		new UserStatistic(RuntimeEnvironment.getApplication()).firstLaunchOrRegisterSuccess("");
		Wait.until("the launch report", 10000, () -> !server.statistics().isEmpty());
		Map<String, String> report = server.statistics().get(0);
		assertEquals("/kxInter/userLogs.do", report.get("path"));
		assertEquals("0", report.get("ct"));
	}
}
