package com.galvovex.bjkx.bast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ZoomControls;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.mag.MagazineShelfManagerTest;
import com.galvovex.bjkx.server.Images;
import com.galvovex.bjkx.server.XebWriter;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;
import com.galvovex.bjkx.widget.NavView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ReadersTest {
	@Rule
	public final FreshDevice device = new FreshDevice();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = FreshDevice.withSdCardAndDeviceId();
		FreshDevice.downloadService();
	}

	private static void touch(Activity activity) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String html(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** The paper reader of the issue, once its parser has shown the first screen. */
	private XebPaperReaderActivity openPaper(String issue) {
		Intent open = new Intent(app, XebPaperReaderActivity.class).putExtra("key_read_mag_ID", issue);
		final XebPaperReaderActivity reader = Robolectric.buildActivity(XebPaperReaderActivity.class, open).setup().get();
		Wait.until("the reader's first screen", 10000, () -> reader.mViewContainer.getChildCount() > 0
				|| resumeDialog() != null);
		return reader;
	}

	/** The prompt "是否继续上次阅读", if one is up. */
	private static AlertDialog resumeDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	private static String page(XebPaperReaderActivity reader) {
		return html((WebView) reader.mFlipPageWidget.getCurrentView().findViewById(R.id.sub_xeb_webview));
	}

	@Test
	public void thePaperReaderShowsCoverContentsAndPagesAndResumesWhereItWasLeft() throws Exception {
		FreshDevice.onTheShelf("10201");
		XebPaperReaderActivity reader = openPaper("10201");
		assertTrue(reader.findViewById(R.id.sub_xeb_coverview).isShown());
		touch(reader);
		// the contents: a tab and a title list per category
		assertEquals(2, ((NavView) reader.findViewById(R.id.top_navi_bar)).getNavView().length);
		ListView titles = (ListView) ((ViewGroup) reader.findViewById(R.id.xeb_index_list_container)).getChildAt(0);
		assertEquals(2, titles.getAdapter().getCount());
		titles.performItemClick(null, 1, 1);
		assertTrue(page(reader).contains("<title>新一代气象卫星投入使用</title>"));
		back(reader);
		assertTrue(reader.findViewById(R.id.top_navi_bar).isShown());
		back(reader);
		assertTrue(reader.isFinishing());

		for (int i = 0; i < 2; i++) {
			// asked, it goes on at the page it was left at, each time
			reader = openPaper("10201");
			resumeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(page(reader).contains("<title>新一代气象卫星投入使用</title>"));
			back(reader);
			back(reader);
			ShadowDialog.reset();
		}
	}

	@Test
	public void aTouchWhileThePaperIsStillOpeningChangesNothing() throws Exception {
		FreshDevice.onTheShelf("10201");
		Intent open = new Intent(app, XebPaperReaderActivity.class).putExtra("key_read_mag_ID", "10201");
		ActivityController<XebPaperReaderActivity> screen = Robolectric.buildActivity(XebPaperReaderActivity.class, open).create();
		final XebPaperReaderActivity reader = screen.get();
		// the loading dialog is cancelled and the screen touched before the cover shows
		ShadowDialog.getLatestDialog().cancel();
		touch(reader);
		screen.start().resume().visible();
		Wait.until("the reader's first screen", 10000, () -> reader.mViewContainer.getChildCount() > 0);
		assertTrue(reader.findViewById(R.id.sub_xeb_coverview).isShown());
	}

	/** The magazine reader of the issue, showing its cover. */
	private XebMagazineReaderActivity openMagazine(String issue) {
		Intent open = new Intent(app, XebMagazineReaderActivity.class).putExtra("key_read_mag_ID", issue);
		XebMagazineReaderActivity reader = Robolectric.buildActivity(XebMagazineReaderActivity.class, open).setup().get();
		final ImageView cover = (ImageView) reader.findViewById(R.id.xeb_mag_read_cover);
		Wait.until("the cover", 10000, () -> cover.hasOnClickListeners());
		return reader;
	}

	@Test
	public void theMagazineReaderShowsPagePicturesTheirTextAndItsContents() throws Exception {
		FreshDevice.onTheShelf("10101");
		final XebMagazineReaderActivity reader = openMagazine("10101");
		reader.findViewById(R.id.xeb_mag_read_cover).performClick();
		final ViewPager pages = (ViewPager) reader.findViewById(R.id.mag_reader_view_pager);
		assertEquals(3, pages.getAdapter().getCount());
		Wait.until("the first page's picture", 10000, () -> pages.getChildCount() > 0
				&& ((ImageView) pages.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 320);

		// the page turns round to its text, and back
		reader.findViewById(R.id.inverse_btn).performClick();
		Wait.until("the text side", 5000, () -> reader.findViewById(R.id.webview_layout).isShown());
		assertTrue(html((WebView) reader.findViewById(R.id.sub_xeb_mag_webview)).contains("<title>极光之谜</title>"));
		reader.findViewById(R.id.inverse_btn).performClick();
		Wait.until("the picture side", 5000, () -> pages.isShown());

		// the contents: one row a category; a row opens its first page
		reader.findViewById(R.id.btn_header_right).performClick();
		ListView contents = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(2, contents.getAdapter().getCount());
		assertEquals("没有阳光的生态系统", contents.getAdapter().getItem(1));
		contents.performItemClick(null, 1, 1);
		assertEquals(1, pages.getCurrentItem());
		reader.finish();

		// asked, it goes on at the page it was left at
		XebMagazineReaderActivity again = openMagazine("10101");
		Wait.until("the prompt", 5000, () -> resumeDialog() != null);
		resumeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) again.findViewById(R.id.mag_reader_view_pager)).getCurrentItem());
	}

	/** Opens the paper, picks its first title and taps the page's picture; returns what the reader starts. */
	private Intent tapThePicture(String issue) throws Exception {
		XebPaperReaderActivity reader = openPaper(issue);
		touch(reader);
		ListView titles = (ListView) ((ViewGroup) reader.findViewById(R.id.xeb_index_list_container)).getChildAt(0);
		titles.performItemClick(null, 0, 0);
		WebView page = (WebView) reader.mFlipPageWidget.getCurrentView().findViewById(R.id.sub_xeb_webview);
		Matcher picture = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html(page));
		assertTrue(picture.find());
		shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture.group(1)));
		page.performClick();
		return shadowOf(reader).getNextStartedActivity();
	}

	@Test
	public void aTappedPictureOpensFullScreenAndZooms() throws Exception {
		FreshDevice.onTheShelf("10202");
		Intent full = tapThePicture("10202");
		// Android's URLConnection hands a picture over as a stream; the JDK's would make an AWT image of it
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		assertEquals(SubImageActivity.class.getName(), full.getComponent().getClassName());
		SubImageActivity image = Robolectric.buildActivity(SubImageActivity.class, full).setup().get();
		View picture1 = image.findViewById(R.id.imageView);
		assertTrue(picture1.getBackground() instanceof BitmapDrawable);
		int width = picture1.getLayoutParams().width;
		((ZoomControls) image.findViewById(R.id.zoomControls)).getChildAt(1).performClick();
		assertEquals((int) (width * 1.5f), picture1.getLayoutParams().width);
	}

	@Test
	public void theMagazineContentsListEveryCategoryWithOrWithoutItsPicture() throws Exception {
		XebWriter issue = new XebWriter("XEBJ", "1.0");
		issue.addImage(5, Images.jpeg("cover", 60, 80), 60, 80);
		int picture = issue.addImage(2, Images.jpeg("page", 80, 60), 80, 60);
		StringBuilder contents = new StringBuilder("<body>");
		String[] categories = { "封面故事", "科学探索", "动手实验" };
		for (int i = 0; i < 3; i++) {
			int page = issue.addText(0, "<html><head><title>第" + i + "篇</title></head><body><p>正文</p><img block_id=\""
					+ picture + "\" width=\"80\" height=\"60\"/></body></html>");
			// the second category has no picture of its own
			contents.append(i == 1 ? "" : "<img block_id=\"" + picture + "\"/>").append("<h3><a title=\"").append(categories[i])
					.append("\" block_id=\"").append(page).append("\"><span>第" + i + "篇</span></a><span>摘要" + i + "</span></h3>");
		}
		issue.addText(6, contents.append("</body>").toString());
		MagazineShelfManagerTest.shelve(app, "10109", "1", "10109", issue);

		XebMagazineReaderActivity reader = openMagazine("10109");
		reader.findViewById(R.id.xeb_mag_read_cover).performClick();
		reader.findViewById(R.id.btn_header_right).performClick();
		ListView rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(3, rows.getAdapter().getCount());
	}

	@Test
	public void aTappedPictureOnAPaperPageWithoutATitleOpensFullScreen() throws Exception {
		XebWriter issue = new XebWriter("XEBP", "1.0");
		issue.addImage(5, Images.jpeg("cover", 60, 80), 60, 80);
		int picture = issue.addImage(2, Images.jpeg("page", 80, 60), 80, 60);
		// the page's HTML has no <title>
		int page = issue.addText(0, "<html><head></head><body><p>正文</p><img block_id=\"" + picture
				+ "\" width=\"80\" height=\"60\"/></body></html>");
		issue.addText(6, "<body><img block_id=\"" + picture + "\"/><h3><a title=\"要闻\" block_id=\"" + page
				+ "\"><span>第一篇</span></a><span>摘要</span></h3></body>");
		MagazineShelfManagerTest.shelve(app, "10208", "0", "10208", issue);

		Intent full = tapThePicture("10208");
		assertEquals(SubImageActivity.class.getName(), full.getComponent().getClassName());
	}

	@Test
	public void aMagazineClosedWhileLoadingStaysClosed() throws Exception {
		FreshDevice.onTheShelf("10101");
		// the loading dialog is cancelled before the issue is read: the parse result can't reach the
		// main looper's queue while the test holds it
		Intent open = new Intent(app, XebMagazineReaderActivity.class).putExtra("key_read_mag_ID", "10101");
		XebMagazineReaderActivity reader;
		synchronized (Looper.getMainLooper().getQueue()) {
			reader = Robolectric.buildActivity(XebMagazineReaderActivity.class, open).create().get();
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(reader.isFinishing());
		}
		// the parse ends
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof XebMagazineReaderActivity.XebReaderThread) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// nothing is shown on the closed reader
		assertFalse(reader.findViewById(R.id.xeb_mag_read_cover).hasOnClickListeners());
	}

	/** Opens the issue on the shelf, its file cut short, with the reader; waits for the reader to close. */
	private void openDamaged(String issue, Class<? extends Activity> cls) throws Exception {
		File file = new File(FreshDevice.onTheShelf(issue).queryMagazineById(issue).getFilePath());
		Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 64));
		final Activity reader = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("key_read_mag_ID", issue)).setup().get();
		Wait.until("the reader to close", 10000, () -> reader.isFinishing());
	}

	@Test
	public void aDamagedIssueOnTheShelfSaysSoAndClosesTheReader() throws Exception {
		openDamaged("10101", XebMagazineReaderActivity.class);
		assertEquals(app.getString(R.string.z_msg_xeb_file_unavailable), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		openDamaged("10201", XebPaperReaderActivity.class);
		assertEquals(app.getString(R.string.z_msg_xeb_file_unavailable), ShadowToast.getTextOfLatestToast());
	}
}
