package com.galvovex.bjkx.bast.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.MainActivity;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponseItem;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test runs in a Robolectric sandbox, so the shadows used below can be read directly.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
	@Rule
	public final FreshDevice device = new FreshDevice();

	/**
	 * Reads the message from the dialog's own view by R.id.version_upgrade_text, not from the
	 * AlertDialog's message.
	 */
	private static String upgradeText(AlertDialog dialog) {
		return ((TextView) shadowOf(dialog).getView().findViewById(R.id.version_upgrade_text)).getText().toString();
	}

	/**
	 * Looks the dialog up by title among all dialogs shown, since the start can show others.
	 * Returns null until one appears, so it also serves as the wait condition.
	 */
	private static AlertDialog updateDialog(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void startingTheAppOffersTheNewerVersion() throws Exception {
		// Set before the activity is built, so the start does not take the guide path.
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final String title = main.getString(R.string.z_update_version);
		// The check runs in the background, so the dialog can take up to 20 s to appear.
		Wait.until("update dialog", 20000, () -> updateDialog(title) != null);
		AlertDialog dialog = updateDialog(title);
		assertEquals("新增杂志离线阅读\n修正若干问题", upgradeText(dialog));
		// The negative button is the one that opens the download address, as the two assertions
		// below show.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the click's work run before the started activity is read.
		Wait.settle(100);
		Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://content-server.example/apps/bjkx_1.1.0.0.apk", view.getDataString());
	}

	/**
	 * The version sits between "_v" and "_beta" in the title. The result counts as successful and
	 * carries a single item.
	 */
	private static AsyncTaskResult offer(String version, int updateType) {
		XmlResponseItem item = new XmlResponseItem();
		item.setTitle("docool.bjkx_android.1_480.800_v" + version + "_beta");
		item.setDownloadUrl("http://content-server.example/apps/new.apk");
		item.setUpdateType(updateType);
		item.setInfo("说明");
		XmlResponse response = new XmlResponse();
		response.addElement(item);
		AsyncTaskResult result = new AsyncTaskResult(true);
		result.setXmlObject(response);
		return result;
	}

	@Test
	public void aForcedUpdateShowsItsTipOnceAndAnOlderVersionIsNoUpdate() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// An updateType of 1 makes the update forced: the tip is put before the item's info, and
		// the positive button becomes the exit.
		new VersionChecker(activity).handleResult(offer("1.1.0.0", 1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.z_force_update_tip) + "说明", upgradeText(dialog));
		assertEquals(activity.getString(R.string.z_update_exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Cleared so that an old dialog cannot stand in for the one the next check must not show.
		ShadowAlertDialog.reset();

		// installed 1.0: 0.9.9.1 is older, though a later part is larger
		new VersionChecker(activity).handleResult(offer("0.9.9.1", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.z_no_need_update), ShadowToast.getTextOfLatestToast());
	}
}
