package com.galvovex.bjkx.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.service.DownloadService;
import com.galvovex.bjkx.bast.service.NotificationManagerImpl;
import com.galvovex.bjkx.bast.service.NotificationManagerMusicFileImpl;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.file.LocalFileManager;
import com.galvovex.bjkx.server.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app freshly installed, for each test that uses it as a rule. All tests run in one JVM, in
 * whatever order a clone's file system gives: Robolectric makes each test a new Application, but
 * the app's static state outlives it, and so does the work that a test leaves running. Before the
 * test this forgets that state; after it, it closes the screens opened through it, waits until no
 * thread runs the app's code any more and forgets the state again, so none of it reaches the next
 * test.
 */
public class FreshDevice extends ExternalResource {
	/** The device id that the stand-in server delivers issues to. */
	public static final String ID = "device-1";

	/**
	 * The screens opened through open(), in order, so that after() can leave them newest first.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Override
	protected void before() throws IOException {
		// the stand-in server forgets the last test's users, deliveries and requests
		StandInServer.start().reset();
		// Forgetting before the test as well covers state left by a test that ran without this
		// rule.
		forget();
	}

	/** The static state that outlives a test's application, as a new install has it. */
	private static void forget() {
		Application app = RuntimeEnvironment.getApplication();
		// the database handle that every persistence object shares is static
		new DatabaseHelper(app) {
			{
				// Only this call matters; the helper made for it is dropped.
				closeDatabase();
			}
		};
		// singletons made with an earlier test's application: their notices went to its manager
		ReflectionHelpers.setStaticField(NotificationManagerImpl.class, "instance", null);
		ReflectionHelpers.setStaticField(NotificationManagerMusicFileImpl.class, "instance", null);
		// kept from the application the class met first
		ReflectionHelpers.setStaticField(SharePrefenceUtils.class, "mApp", app);
		// Every test starts logged out and with no new version pending.
		AccountManager.setOnline(false);
		Common.has_new_version = false;
	}

	@Override
	protected void after() {
		// the user leaves the screens (the magazine page's timer stops sending its queries)
		for (int i = opened.size() - 1; i >= 0; i--) {
			// A screen that the test destroyed itself is passed over.
			if (!opened.get(i).get().isDestroyed()) {
				opened.get(i).pause().stop().destroy();
			}
		}
		// Background work gets up to 30 s to end; work still running fails this test instead of
		// leaking into the next one.
		long end = System.currentTimeMillis() + 30000;
		for (String busy; (busy = busyThread()) != null;) {
			if (System.currentTimeMillis() > end) {
				fail("the app still works after the test: " + busy);
			}
			// settle runs the main looper meanwhile, so a thread waiting for a result posted to it
			// can finish.
			Wait.settle(50);
		}
		forget();
	}

	/** A thread other than this one that runs the app's code, or null; a looper waiting for its next message is idle. */
	private static String busyThread() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() != Thread.currentThread()) {
				for (StackTraceElement frame : thread.getValue()) {
					String name = frame.getClassName();
					// Frames go from the top of the stack down: a MessageQueue frame above every
					// app frame means the thread only waits for its next message.
					if (name.equals("android.os.MessageQueue")) {
						break;
					}
					if (name.startsWith("com.galvovex.bjkx.") && !name.startsWith("com.galvovex.bjkx.server.")) {
						return thread.getKey().getName() + " at " + frame;
					}
				}
			}
		}
		return null;
	}

	/** What the app has once it has run on a device with an SD card: its folders and its device id. */
	public static Application withSdCardAndDeviceId() {
		Application app = RuntimeEnvironment.getApplication();
		// The storage has to read as mounted before initSoftDir creates the app's folders on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new LocalFileManager(app).initSoftDir();
		// The same ID that onTheShelf delivers to, so the deliveries reach this device.
		new MagPrefs(app).savePrefsUID(ID);
		return app;
	}

	/** The DownloadService, created, and reached by bindService under each action that the activities bind with. */
	public static DownloadService downloadService() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.setupService(DownloadService.class);
		for (String action : new String[] { "com.wefound.epaper.magazine.service.IBinderService",
				"com.wefound.epaper.magazine.service.IRemoteService", "com.galvovex.bjkx.service.IBinderService",
				"com.galvovex.bjkx.service.IRemoteService" }) {
			// The service is created once; each action gets the binder that onBind returns for its
			// own intent.
			Intent bind = new Intent(action).setClassName(app, DownloadService.class.getName());
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName(app, DownloadService.class), service.onBind(bind));
		}
		return service;
	}

	/** The issue downloaded onto the shelf, as the new-issue query brings it; returns the shelf. */
	public static MagazineShelfManager onTheShelf(final String issue) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The issue is delivered before the download-start broadcast, so the query that the
		// broadcast leads to finds it.
		StandInServer.start().deliver(ID, issue);
		app.sendBroadcast(new Intent("com.wefound.epaper.magazine.action.download.start"));
		final MagazineShelfManager shelf = new MagazineShelfManager(app);
		// 20 s covers the query, the download and the shelf's record.
		Wait.until(issue + " on the shelf", 20000, () -> shelf.queryMagazineById(issue) != null);
		return shelf;
	}

	/** The screen the intent opens, set up; the user leaves it after the test. */
	public <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		// Kept so that after() can leave the screen.
		opened.add(screen);
		return screen.get();
	}

	/** The next Activity started of the class; others started meanwhile are passed over. */
	public static Intent nextStarted(final Class<?> cls) {
		final Application app = RuntimeEnvironment.getApplication();
		Wait.until(cls.getSimpleName() + " started", 10000, () -> {
			// Other classes' starts are removed one per poll until cls is at the head; peek leaves
			// that one for the return below.
			Intent i = shadowOf(app).peekNextStartedActivity();
			if (i != null && !cls.getName().equals(i.getComponent().getClassName())) {
				shadowOf(app).getNextStartedActivity();
			}
			return i != null && cls.getName().equals(i.getComponent().getClassName());
		});
		// Takes the matching intent that the wait left at the head of the queue.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Logs in on the login screen that the intent opens; what it starts afterwards is passed over. */
	public static void logIn(Intent intent, String phone, String password) {
		// This screen is not added to opened, so after() never destroys it.
		final AccountManagementActivity login = Robolectric.buildActivity(AccountManagementActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.edt_account)).setText(phone);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Wait.until("the login", 10000, () -> AccountManager.isOnline(login));
		// What the login started is cleared, so a later nextStarted sees only starts made after
		// it.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}
}
