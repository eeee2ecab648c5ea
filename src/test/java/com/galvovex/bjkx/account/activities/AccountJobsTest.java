package com.galvovex.bjkx.account.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.MainActivity;
import com.galvovex.bjkx.bast.activities.MoreSettingActivity;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final int PERSONAL_CENTRE = 1;
	private static final int MORE_SETTINGS = 2;
	private static final String PHONE = "13900001111";

	private StandInServer server;

	@Before
	public void setUp() throws IOException {
		server = StandInServer.start();
		server.reset();
		AccountManager.setOnline(false);
	}

	/** A2, A1, A4: register with the code the server sent, log in, see the user detail, log out. */
	@Test
	public void registerLoginSeeDetailLogout() {
		AccountManagementActivity login = openMenu(PERSONAL_CENTRE, AccountManagementActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		Intent toRegister = shadowOf(login).peekNextStartedActivityForResult().intent;
		final AccountRegisterActivity register = next(AccountRegisterActivity.class);
		Wait.until("a device id", 5000, () -> !new MagPrefs(register).getPrefsUID().isEmpty());
		type(register, R.id.edt_phonenum, PHONE);
		register.findViewById(R.id.btn_getverify).performClick();
		Wait.until("the verify code", 5000, () -> !register.findViewById(R.id.btn_getverify).isEnabled());
		type(register, R.id.edt_username, "小明");
		type(register, R.id.edt_password, "secret1");
		type(register, R.id.edt_repassword, "secret1");
		type(register, R.id.edt_verify, server.verifyCode(PHONE));
		register.findViewById(R.id.btn_submit).performClick();
		Wait.until("registered", 10000, register::isFinishing);
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(PHONE, text(login, R.id.edt_account));
		assertEquals("secret1", text(login, R.id.edt_password));

		login.findViewById(R.id.btn_login).performClick();
		Wait.until("logged in", 10000, login::isFinishing);
		AccountMyVoiceActivity myVoice = next(AccountMyVoiceActivity.class);
		assertEquals("小明", text(myVoice, R.id.userNameTextView));
		assertEquals(PHONE, AccountManager.getUserPhone(myVoice));

		MoreSettingActivity settings = openMenu(MORE_SETTINGS, MoreSettingActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.setting_list);
		rows.performItemClick(null, 0, 0);
		AccountUserDetailActivity detail = next(AccountUserDetailActivity.class);
		assertEquals("小明", text(detail, R.id.txt_phonenum));

		detail.findViewById(R.id.btn_logout).performClick();
		AccountManagementActivity again = next(AccountManagementActivity.class);
		assertEquals(PHONE, text(again, R.id.edt_account));
		assertFalse(AccountManager.isOnline(again));
	}

	/** Starts the app, opens the news home's menu and taps its row; answers the screen that row opens. */
	private <T extends Activity> T openMenu(int row, Class<T> screen) {
		SharePrefenceUtils.setMainActivityNeedGuide(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity news = main.getLocalActivityManager().getActivity(MainActivity.TAB_NEWS);
		news.findViewById(R.id.choose_type_tv).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) menu.getContentView().findViewById(R.id.type_listview);
		rows.performItemClick(null, row, row);
		return next(screen);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The screen of this class that the app started last, created and shown. */
	private <T extends Activity> T next(Class<T> screen) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("no " + screen.getSimpleName() + " started", intent);
		} while (!screen.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
