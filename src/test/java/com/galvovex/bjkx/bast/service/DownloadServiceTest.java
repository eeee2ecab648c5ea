package com.galvovex.bjkx.bast.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.MainActivity;
import com.galvovex.bjkx.bast.activities.OnlineNewsReaderActivity;
import com.galvovex.bjkx.bast.activities.SubMagazineInfoActivity;
import com.galvovex.bjkx.bast.activities.XebMagazineReaderActivity;
import com.galvovex.bjkx.bast.activities.XebPaperReaderActivity;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.file.LocalFileManager;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The background query for new issues and the download of an issue onto the shelf, against the
 * stand-in server; the service is bound as the activities bind it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	@Rule
	public final FreshDevice device = new FreshDevice();
	private StandInServer server;
	private Application app;
	private DownloadService service;

	/**
	 * The server starts before the device and the service, so both can reach it from the start.
	 */
	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		app = FreshDevice.withSdCardAndDeviceId();
		service = FreshDevice.downloadService();
	}

	/** The notice posted under this id, or null. */
	public static Notification notice(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/**
	 * Inflates the notice's RemoteViews into a throwaway parent and reads the text of R.id.name.
	 */
	public static String title(Context context, Notification notice) {
		return ((TextView) notice.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.name)).getText()
				.toString();
	}

	/**
	 * What a tap on the notice that the app made for the target under this request code opens, or
	 * null. (The notices share one Notification object, which the shadow keeps as it is: what it
	 * shows under every id is the last notice's.)
	 */
	public static Intent tap(Context context, int requestCode, Class<?> target) {
		// FLAG_NO_CREATE only returns a PendingIntent that already exists, so null means the app
		// never made one for this request code and target. Extras play no part in the match; the
		// saved intent is the app's own.
		PendingIntent made = PendingIntent.getActivity(context, requestCode, new Intent(context, target), PendingIntent.FLAG_NO_CREATE);
		return made == null ? null : shadowOf(made).getSavedIntent();
	}

	/** The bytes the stand-in server serves at this address. */
	private static byte[] served(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		// Reads one byte at a time until read() returns -1 at the end of the body.
		for (int b; (b = in.read()) >= 0;) {
			whole.write(b);
		}
		in.close();
		return whole.toByteArray();
	}

	/** The query alarm goes off while the service runs. */
	private void queryAlarmGoesOff() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, DownloadService.class);
		// The service is listed as running before the alarm fires, matching the condition this
		// method names.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		// Fires the next scheduled alarm's PendingIntent directly. With no alarm scheduled, this
		// throws a NullPointerException.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
	}

	@Test
	public void theNewIssueQueryQueuesTheIssuesAndTellsOfThem() throws Exception {
		// Both issues are registered for this device's id before the query runs.
		server.deliver(FreshDevice.ID, "10201");
		server.deliver(FreshDevice.ID, "10202");
		queryAlarmGoesOff();
		final MagazineShelfManager shelf = new MagazineShelfManager(app);
		Wait.until("both issues on the shelf", 30000, () -> shelf.queryMagazineById("10201") != null
				&& shelf.queryMagazineById("10202") != null);
		// the notice of the new issues opens the magazine tab; the pushes come with the query
		assertTrue(notice(app, 1) != null);
		// Request code 0 is the new-issue notice's tap into MainActivity.
		assertTrue(tap(app, 0, MainActivity.class).getBooleanExtra("key_new_paper_update", false));
		// The pushes arrive after the issues, as notices 2 and 3.
		Wait.until("the pushes", 5000, () -> notice(app, 2) != null && notice(app, 3) != null);
		// the news push opens its article, the recommendation its magazine's page
		assertTrue(tap(app, 2, OnlineNewsReaderActivity.class).getSerializableExtra("online_news_info") != null);
		// Request code 2 serves both pushes; the two taps stay apart because their target
		// activities differ.
		final SubMagazineInfoActivity recommended = device.open(SubMagazineInfoActivity.class, tap(app, 2, SubMagazineInfoActivity.class));
		Wait.until("the recommended magazine's page", 10000,
				() -> "北京科技报".equals(((TextView) recommended.findViewById(R.id.title_header_mid)).getText().toString()));
		// two downloaded: their notice opens the magazine tab too
		Wait.until("the notice of both", 5000, () -> tap(app, 3, MainActivity.class) != null);
		assertTrue(tap(app, 3, MainActivity.class).getBooleanExtra("key_tab_mag", false));
	}

	@Test
	public void aDownloadedIssuesNoticeOpensTheReaderItsVTypeNames() throws Exception {
		FreshDevice.onTheShelf("10102");
		// vType 1: the magazine reader, which shows the issue the notice hands it
		Wait.until("the notice of the downloaded issue", 5000, () -> tap(app, 2, XebMagazineReaderActivity.class) != null);
		XebMagazineReaderActivity reader = device.open(XebMagazineReaderActivity.class, tap(app, 2, XebMagazineReaderActivity.class));
		final ImageView cover = (ImageView) reader.findViewById(R.id.xeb_mag_read_cover);
		// The cover only gets its click listener once the issue has loaded, which makes the
		// listener the sign that the reader is ready.
		Wait.until("the cover", 20000, () -> cover.hasOnClickListeners());
		cover.performClick();
		// The issue served for "10102" opens as three pages.
		assertEquals(3, ((ViewPager) reader.findViewById(R.id.mag_reader_view_pager)).getAdapter().getCount());
	}

	@Test
	public void theShelfTabShowsADownloadedIssueFindsAndOpensItAndBatchDeletesIt() throws Exception {
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = device.open(MainActivity.class, null);
		main.findViewById(R.id.main_tab_shelf).performClick();
		// The tab's activity exists only after the tab has been clicked.
		Activity shelf = main.getLocalActivityManager().getActivity(MainActivity.TAB_SHELF);
		final GridView grid = (GridView) shelf.findViewById(R.id.shelf_grid);
		// Shelved after the tab is showing, so the grid must pick up the new issue on its own.
		MagazineShelfManager shelfManager = FreshDevice.onTheShelf("10201");
		Magazine mag = shelfManager.queryMagazineById("10201");
		Wait.until("the issue on the tab", 10000, () -> grid.getCount() == 1 && grid.getItemAtPosition(0) instanceof Magazine);
		EditText search = (EditText) shelf.findViewById(R.id.shelf_search);
		// The filter applies on setText: the count can be checked right away, with 0 matches here
		// and 1 for "科技" below.
		search.setText("画报");
		assertEquals(0, grid.getCount());
		search.setText("科技");
		assertEquals(1, grid.getCount());
		// The filter is cleared so that position 0 is the issue again.
		search.setText("");
		// vType 0: the paper reader
		grid.performItemClick(null, 0, 0);
		assertEquals("10201", FreshDevice.nextStarted(XebPaperReaderActivity.class).getStringExtra("key_read_mag_ID"));

		// In batch mode, a click on a cell selects it instead of opening it.
		shelf.findViewById(R.id.shelf_btn_bat_delete).performClick();
		grid.performItemClick(null, 0, 0);
		shelf.findViewById(R.id.shelf_btn_delete).performClick();
		assertEquals(0, grid.getCount());
		assertNull(shelfManager.queryMagazineById("10201"));
		// The paths come from the row read before the delete, since the row is gone now.
		assertFalse(new File(mag.getFilePath()).exists());
		assertFalse(new File(mag.getCoverPath()).exists());

		// 自动下载 waits for Wi-Fi, which the device lacks: the next issue's cell shows its paused download
		new MagPrefs(app).setAutoDownloadMag(true);
		server.deliver(FreshDevice.ID, "10202");
		// This broadcast starts the automatic download of delivered issues.
		app.sendBroadcast(new Intent("com.wefound.epaper.magazine.action.download.start"));
		Wait.until("the paused download", 20000, () -> grid.getCount() == 1
				&& grid.getItemAtPosition(0) instanceof MagazineXebTask && ((MagazineXebTask) grid.getItemAtPosition(0)).isStop());
		ImageView status = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.mag_xeb_status_img);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertNotNull(status.getDrawable());
	}

	@Test
	public void aDownloadMeantForWifiPausesWithoutItAndTheQueueGoesOn() throws Exception {
		// the setting 自动下载: downloads only over Wi-Fi; the device has mobile data only
		new MagPrefs(app).setAutoDownloadMag(true);
		server.deliver(FreshDevice.ID, "10201");
		app.sendBroadcast(new Intent("com.wefound.epaper.magazine.action.download.start"));
		Wait.until("the download paused", 20000, () -> !service.getDownloadQueue().isEmpty()
				&& service.getDownloadQueue().getTask("10201").isStop());
		// a song's download too: its task stops rather than stays running
		MusicFileTask song = new MusicFileTask();
		song.setId("S1-2");
		song.setUrl("http://content-server.example/music/S1-2.mp3");
		song.setFilePath(new LocalFileManager(app).getPath("key_musicfile") + "/S1-2.mp3t");
		song.setStatus(ITaskStatus.STATUS_WAITING);
		service.addMusicFileTask(song);
		// The song is added after the issue has paused, and it must reach STATUS_STOP rather than
		// stay waiting or running.
		Wait.until("the song's download stopped", 20000, () -> song.getStatus() == ITaskStatus.STATUS_STOP);

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Once Wi-Fi is connected, the next issue must still reach the shelf: the paused download
		// does not hold up the queue.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		FreshDevice.onTheShelf("10202");
	}

	@Test
	public void anInterruptedDownloadGoesOnWhereItsFileEnds() throws Exception {
		byte[] whole = served("http://content-server.example/xeb/10101.xeb");
		FileOutputStream part = new FileOutputStream(new File(new LocalFileManager(app).getPath("key_download"), "10101.xebt"));
		// Half the body sits in the ".xebt" file. A resumed download must add only the rest, and a
		// restart that appended would not equal the whole body.
		part.write(whole, 0, whole.length / 2);
		part.close();

		MagazineShelfManager shelf = FreshDevice.onTheShelf("10101");
		assertArrayEquals(whole, Files.readAllBytes(new File(shelf.queryMagazineById("10101").getFilePath()).toPath()));
	}

	@Test
	public void aDownloadWhosePartFileIsGoneStartsAgainFromItsStart() throws Exception {
		byte[] whole = served("http://content-server.example/xeb/10102.xeb");
		// the task was half done when its .xebt file was deleted
		MagazineXebTask task = new MagazineXebTask();
		task.setId("10102");
		task.setUrl("http://content-server.example/xeb/10102.xeb");
		task.setFilePath(new LocalFileManager(app).getPath("key_download") + "/10102.xebt");
		// The range says half is done, but no file exists. The download must start again from byte
		// 0, or the first half would be missing.
		task.setRange(whole.length / 2);
		task.setStatus(ITaskStatus.STATUS_WAITING);
		service.addTaskList(Collections.<DownloadTask> singletonList(task));
		final MagazineShelfManager shelf = new MagazineShelfManager(app);
		Wait.until("10102 on the shelf", 20000, () -> shelf.queryMagazineById("10102") != null);
		assertArrayEquals(whole, Files.readAllBytes(new File(shelf.queryMagazineById("10102").getFilePath()).toPath()));
	}

	@Test
	public void aDownloadThatKeepsFailingIsTriedFiveTimesEachReported() throws Exception {
		final MagazineXebTask task = new MagazineXebTask();
		task.setId("10199");
		task.setUrl("http://content-server.example/xeb/10199.xeb");
		task.setFilePath(new LocalFileManager(app).getPath("key_download") + "/10199.xebt");
		task.setStatus(ITaskStatus.STATUS_WAITING);
		service.addTaskList(Collections.<DownloadTask> singletonList(task));
		// A waiting task is retried until it has failed 5 times and is then marked as an error.
		Wait.until("the download given up", 20000, () -> task.getFailureTimes() == 5);
		// Gives the last failure report time to reach the server before the reports are counted.
		Wait.settle(500);
		assertTrue(task.isError());
		int failures = 0;
		for (Map<String, String> report : server.statistics()) {
			// A report with result "1" for this msgId records one failed attempt.
			if ("10199".equals(report.get("msgId")) && "1".equals(report.get("result"))) {
				failures++;
			}
		}
		assertEquals(5, failures);
	}

	@Test
	public void theNoticeOfNewIssuesNamesTheMagazineOrCountsThem() {
		MagazineXebTask one = new MagazineXebTask();
		one.setMagazineName("科普画报");
		MagazineXebTask two = new MagazineXebTask();
		two.setMagazineName("北京科技报");
		NotificationManagerImpl notices = NotificationManagerImpl.getInstance(app);
		// With one task the notice names the magazine; with several it gives their count, as "2份"
		// below.
		notices.updateNewPaperAlert(Collections.<DownloadTask> singletonList(one));
		assertEquals("科普画报有最新杂志", title(app, notice(app, 1)));
		notices.updateNewPaperAlert(Arrays.<DownloadTask> asList(one, two));
		assertEquals("2份杂志有最新更新", title(app, notice(app, 1)));
	}
}
