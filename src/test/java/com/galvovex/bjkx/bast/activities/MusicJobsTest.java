package com.galvovex.bjkx.bast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.fragment.NewsFragment;
import com.galvovex.bjkx.bast.mag.MusicFileShelfManager;
import com.galvovex.bjkx.bast.service.DownloadService;
import com.galvovex.bjkx.bast.service.DownloadServiceTest;
import com.galvovex.bjkx.bast.service.MusicServiceManager;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.galvovex.bjkx.file.LocalFileManager;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Music from an article's song link, against the stand-in server: the song bar and its preview, the
 * song page with its ordered downloads, and the ring-back tone.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
	private static final String PHONE = "13800000001";
	@Rule
	public final FreshDevice device = new FreshDevice();
	private StandInServer server;
	private Application app;
	private DownloadService service;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		server.addUser(PHONE, "123456", "听众");
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://content-server.example/music/S1.mp3"),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
		service = FreshDevice.downloadService();
	}

	/** No player goes on into the next test. */
	@After
	public void stopMusic() {
		service.stopMusic();
	}

	/**
	 * From the news tab, article 6502's song link: the first tap asks for a login, which the user
	 * gives; the second shows the song bar.
	 */
	private OnlineNewsReaderActivity songBar() throws Exception {
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.getLocalActivityManager().getActivity(MainActivity.TAB_NEWS).findViewById(R.id.pager);
		pager.setCurrentItem(1);
		Wait.settle(200);
		final ListView list = ((NewsFragment) pager.getAdapter().instantiateItem(pager, 1)).getListView();
		Wait.until("the headlines", 10000, () -> list.getAdapter() != null && list.getCount() > 3);
		int row = list.getHeaderViewsCount();
		while (!"6502".equals(((OnlineNewsInfo) list.getItemAtPosition(row)).getId())) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		final OnlineNewsReaderActivity reader = Robolectric.buildActivity(OnlineNewsReaderActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		final ViewPager pages = (ViewPager) reader.findViewById(R.id.online_news_reader_view_pager);
		final WebView[] shown = new WebView[1];
		Wait.until("the article", 10000, () -> {
			for (int i = 0; i < pages.getChildCount(); i++) {
				WebView web = (WebView) pages.getChildAt(i).findViewById(R.id.sub_xeb_webview);
				shown[0] = web.getUrl() != null && web.getUrl().endsWith("6502.html") ? web : shown[0];
			}
			return shown[0] != null;
		});
		WebView page = shown[0];
		// the song link of the shown article
		String link = Jsoup.parse(new File(URI.create(page.getUrl())), "UTF-8").select("a[href*=x_type=music]").attr("href");

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		FreshDevice.logIn(FreshDevice.nextStarted(AccountManagementActivity.class), PHONE, "123456");

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		Wait.until("the song bar", 10000, () -> reader.findViewById(R.id.layout_musicbar).getVisibility() == View.VISIBLE);
		return reader;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private MusicServiceManager player() {
		return service.getMusicManager();
	}

	/** Lets the fake clock run on, so the preview countdown (on the player's own thread) ticks. */
	private static void clockRuns(int seconds) {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Wait.settle(60);
		}
	}

	/** The players the app makes from now on, in order. */
	private static List<ShadowMediaPlayer> playersMade() {
		final List<ShadowMediaPlayer> made = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> made.add(shadow));
		return made;
	}

	private MusicDetailActivity songPage(OnlineNewsReaderActivity reader) {
		reader.findViewById(R.id.btn_detail).performClick();
		final MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Wait.until("the song's contents", 10000, () -> detail.findViewById(R.id.btn_song).getVisibility() == View.VISIBLE);
		return detail;
	}

	private MusicFile shelved(final String contentid) {
		final MusicFile[] found = new MusicFile[1];
		Wait.until(contentid + " on the shelf", 10000, () -> {
			for (MusicFile music : new MusicFileShelfManager(app).loadMusicFileList()) {
				if (contentid.equals(music.getContentid())) {
					found[0] = music;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void aSongLinkShowsItsSongAndPlaysItsPreview() throws Exception {
		OnlineNewsReaderActivity reader = songBar();
		assertEquals("科学之歌", text(reader, R.id.txt_song_name));
		assertEquals("少儿合唱团", text(reader, R.id.txt_song_singer));
		// no Wi-Fi and no play without it: the user taps play, and the first tap plays
		reader.findViewById(R.id.music_play).performClick();
		Wait.until("playing", 10000, () -> player().getCurPlayStatus() == 1002);
		assertEquals("http://content-server.example/music/S1.mp3", player().getPlayerfilePath());
		// the playing notice opens the song's page
		Intent notice = DownloadServiceTest.tap(app, 1, MusicDetailActivity.class);
		assertEquals("科学之歌", ((MusicFile) notice.getSerializableExtra("key_read_mag")).getSong_name());
		// an unpaid song plays its preview (limit1: 10 s)
		Wait.until("the countdown", 10000, () -> text(reader, R.id.txt_song_loadinfo).equals("试听剩余10秒"));
	}

	@Test
	public void thePreviewCountsDownWhilePlayingAndStopsAtItsEnd() throws Exception {
		final OnlineNewsReaderActivity reader = songBar();
		reader.findViewById(R.id.music_play).performClick();
		Wait.until("playing", 10000, () -> player().getCurPlayStatus() == 1002);
		clockRuns(4);
		reader.findViewById(R.id.music_play).performClick();
		assertEquals(1003, player().getCurPlayStatus());
		// paused, the countdown waits
		clockRuns(20);
		reader.findViewById(R.id.music_play).performClick();
		Wait.until("resumed", 10000, () -> player().getCurPlayStatus() == 1006);
		clockRuns(1);
		Wait.until("the rest", 10000, () -> text(reader, R.id.txt_song_loadinfo).matches("试听剩余[1-6]秒"));
		clockRuns(6);
		Wait.until("the preview's end", 10000, () -> player().getCurPlayStatus() == 1004);
	}

	@Test
	public void aPaidSongPlaysWithoutPreviewLimit() throws Exception {
		server.markPaid(PHONE, "song:S1");
		final OnlineNewsReaderActivity reader = songBar();
		reader.findViewById(R.id.music_play).performClick();
		Wait.until("playing", 10000, () -> player().getCurPlayStatus() == 1002);
		clockRuns(11);
		assertEquals(1002, player().getCurPlayStatus());
		assertEquals(View.GONE, reader.findViewById(R.id.txt_song_loadinfo).getVisibility());
	}

	@Test
	public void theSongPageOrdersTheSongAndDownloadsItToTheShelf() throws Exception {
		MusicDetailActivity detail = songPage(songBar());
		assertEquals("下载歌曲 2元", text(detail, R.id.btn_song));
		assertEquals("下载铃声 1元", text(detail, R.id.btn_ring));
		// ordering is paid: refused until the user has paid
		detail.findViewById(R.id.btn_song).performClick();
		Wait.until("the refusal", 10000, () -> "余额不足，订购失败".equals(ShadowToast.getTextOfLatestToast()));
		server.markPaid(PHONE, "song:S1");
		detail.findViewById(R.id.btn_song).performClick();
		MusicFile song = shelved("S1-2");
		assertEquals(2, song.getType());
		assertEquals("科学之歌", song.getSong_name());
		File file = new File(song.getFilePath());
		assertTrue(file.getName().endsWith(".mp3"));
		// 20 s of 38 frames of 417 bytes: two Range slices
		assertEquals(20 * 38 * 417, file.length());
	}

	@Test
	public void aSongDownloadWhosePartFileIsGoneStartsAgainFromItsStart() throws Exception {
		// the task was half done when its .mp3t file was deleted
		MusicFileTask song = new MusicFileTask();
		song.setId("S1-2");
		song.setContentid("S1-2");
		song.setUrl("http://content-server.example/music/S1-2.mp3");
		song.setFilePath(new LocalFileManager(app).getPath("key_musicfile") + "/S1-2.mp3t");
		song.setRange(10 * 38 * 417);
		song.setStatus(ITaskStatus.STATUS_WAITING);
		service.addMusicFileTask(song);
		assertEquals(20 * 38 * 417, new File(shelved("S1-2").getFilePath()).length());
	}

	@Test
	public void theSongShelfPlaysADownloadedSongAndBatchDeletesIt() throws Exception {
		server.markPaid(PHONE, "song:S1");
		MusicDetailActivity detail = songPage(songBar());
		// the 书架 tab's header button opens the song shelf
		MainActivity main = device.open(MainActivity.class, null);
		main.findViewById(R.id.main_tab_shelf).performClick();
		main.getLocalActivityManager().getActivity(MainActivity.TAB_SHELF).findViewById(R.id.btn_header_right).performClick();
		ActivityController<MusicFileShelfActivity> screen = Robolectric.buildActivity(MusicFileShelfActivity.class,
				FreshDevice.nextStarted(MusicFileShelfActivity.class)).setup();
		MusicFileShelfActivity shelf = screen.get();
		ListView list = (ListView) shelf.findViewById(R.id.musicfile_shelf_list);
		assertEquals(0, list.getCount());
		// the song downloads while the shelf is in the background, and shows when it is back
		screen.pause();
		detail.findViewById(R.id.btn_song).performClick();
		MusicFile song = shelved("S1-2");
		screen.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFilePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.musicfile_play).performClick();
		Wait.until("playing", 10000, () -> player().getCurPlayStatus() == 1002);
		assertEquals(song.getFilePath(), player().getPlayerfilePath());

		shelf.findViewById(R.id.btn_header_right).performClick();
		list.performItemClick(null, 0, 0);
		shelf.findViewById(R.id.musicfile_shelf_btn_delete).performClick();
		assertEquals(0, list.getCount());
		assertTrue(new MusicFileShelfManager(app).loadMusicFileList().isEmpty());
		assertFalse(new File(song.getFilePath()).exists());
	}

	@Test
	public void aShelfSongPlayedAfterThePreviewLetsThePreviewsPlayerGo() throws Exception {
		List<ShadowMediaPlayer> made = playersMade();
		server.markPaid(PHONE, "song:S1");
		OnlineNewsReaderActivity reader = songBar();
		reader.findViewById(R.id.music_play).performClick();
		Wait.until("playing", 10000, () -> player().getCurPlayStatus() == 1002);
		MusicDetailActivity detail = songPage(reader);
		detail.findViewById(R.id.btn_song).performClick();
		final MusicFile song = shelved("S1-2");
		// the user opens the song shelf and plays the downloaded song
		MainActivity main = device.open(MainActivity.class, null);
		main.findViewById(R.id.main_tab_shelf).performClick();
		main.getLocalActivityManager().getActivity(MainActivity.TAB_SHELF).findViewById(R.id.btn_header_right).performClick();
		MusicFileShelfActivity shelf = Robolectric.buildActivity(MusicFileShelfActivity.class,
				FreshDevice.nextStarted(MusicFileShelfActivity.class)).setup().get();
		ListView list = (ListView) shelf.findViewById(R.id.musicfile_shelf_list);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFilePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.musicfile_play).performClick();
		Wait.until("the shelf's song playing", 10000,
				() -> song.getFilePath().equals(player().getPlayerfilePath()) && player().getCurPlayStatus() == 1002);
		// the preview's player is let go, not only stopped
		assertEquals(2, made.size());
		assertEquals(ShadowMediaPlayer.State.END, made.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, made.get(1).getState());
	}

	/**
	 * The device's player, where stop() throws on a player that never loaded its song (the native
	 * player answers INVALID_OPERATION); Robolectric's own stop() only moves it to its error state.
	 */
	@Implements(MediaPlayer.class)
	public static class DevicePlayer extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void _stop() {
			if (getState() == State.IDLE || getState() == State.INITIALIZED) {
				throw new IllegalStateException("stop() called in state " + getState());
			}
			super._stop();
		}
	}

	@Test
	@Config(shadows = DevicePlayer.class)
	public void aSongThatCannotBeLoadedLetsItsPlayerGo() throws Exception {
		List<ShadowMediaPlayer> made = playersMade();
		OnlineNewsReaderActivity reader = songBar();
		// the song can't be loaded, and the user taps play
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://content-server.example/music/S1.mp3"), new IOException("unreadable"));
		reader.findViewById(R.id.music_play).performClick();
		Wait.until("the failure", 10000, () -> player().getCurPlayStatus() == 1005);
		// its player is let go and no song is left current
		assertEquals(ShadowMediaPlayer.State.END, made.get(0).getState());
		assertNull(player().getPlayerfilePath());
	}

	@Test
	public void aDownloadedRingIsOfferedAsTheRingtone() throws Exception {
		server.markPaid(PHONE, "song:S1");
		MusicDetailActivity detail = songPage(songBar());
		detail.findViewById(R.id.btn_ring).performClick();
		MusicFile ring = shelved("S1-1");
		Wait.until("the ring dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && "《科学之歌》下载完成，是否立即设置为铃声"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the ring is the phone's ringtone now
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(detail, RingtoneManager.TYPE_RINGTONE));
		assertEquals(app.getString(R.string.z_operator_musicfile_setring_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ring.getType());
	}

	@Test
	public void theToneOffersShowAndOnlyAPaidOpeningSucceeds() throws Exception {
		MusicDetailActivity detail = songPage(songBar());
		detail.findViewById(R.id.btn_tone).performClick();
		Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
		final OpenToneActivity tone = Robolectric.buildActivity(OpenToneActivity.class, open).setup().get();
		Wait.until("the offers", 10000, () -> tone.findViewById(R.id.layout_1).getVisibility() == View.VISIBLE);
		assertEquals("5元", text(tone, R.id.txt_price0));
		assertEquals("10元", text(tone, R.id.txt_price1));

		tone.findViewById(R.id.btn_0).performClick();
		Wait.until("the refusal", 10000, () -> app.getString(R.string.str_tone_2005).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(tone.isFinishing());
		assertFalse(AccountManager.isOpentone(tone));

		server.markPaid(PHONE, "tone");
		tone.findViewById(R.id.btn_1).performClick();
		Wait.until("the opening", 10000, tone::isFinishing);
		assertEquals(OpenToneActivity.RESULT_OK, shadowOf(tone).getResultCode());
		assertTrue(AccountManager.isOpentone(tone));
		shadowOf(detail).receiveResult(open, OpenToneActivity.RESULT_OK, shadowOf(tone).getResultIntent());
		assertEquals("彩铃已开通", text(detail, R.id.btn_tone));
	}
}
