package com.galvovex.bjkx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.bjkx.bast.activities.FirstTipActivity;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command, not a test (surefire runs it only when asked, see the README):
 * runs the app under Robolectric, its host, with the stand-in server as the HTTP proxy. It opens
 * the manifest's launcher, or the Activity of -Dstart.activity with the extras of -Dstart.extras
 * (key=value,...; true/false go in as booleans, anything else as a String), follows the screen an
 * Activity opens as it finishes (the first-run intro is paged to its end, as a user does, unless
 * -Dstart.guideSeen=true makes it a later start), lets
 * the background work run for -Dstart.wait ms, then prints the texts of the visible views of each
 * screen and writes its picture to target/start-N-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int screens;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// as on a device, the screens' bindService reaches the running DownloadService
		FreshDevice.downloadService();
		String name = System.getProperty("start.activity", "");
		Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		for (String pair : System.getProperty("start.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				if (value.equals("true") || value.equals("false")) {
					intent.putExtra(pair.substring(0, eq), Boolean.parseBoolean(value));
				} else {
					intent.putExtra(pair.substring(0, eq), value);
				}
			}
		}
		if (Boolean.getBoolean("start.guideSeen")) {
			SharePrefenceUtils.setMainActivityNeedGuide(false);
		}
		long wait = Long.getLong("start.wait", 3000);
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			Wait.settle(wait);
			intent = null;
			if (!activity.isFinishing()) {
				show(activity);
				if (activity instanceof FirstTipActivity) {
					ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_firsttip);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				}
			}
			if (activity.isFinishing()) {
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	private void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name);
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String file = "target/start-" + (++screens) + "-" + name + ".png";
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("-> " + file);
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
