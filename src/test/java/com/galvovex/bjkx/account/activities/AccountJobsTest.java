package com.galvovex.bjkx.account.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.FocusNewsReaderActivity;
import com.galvovex.bjkx.bast.activities.MainActivity;
import com.galvovex.bjkx.bast.activities.MoreSettingActivity;
import com.galvovex.bjkx.bast.entity.MyVoice;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;
import com.galvovex.bjkx.server.StandInServer;
import com.galvovex.bjkx.testing.FreshDevice;
import com.galvovex.bjkx.testing.Wait;
import com.galvovex.bjkx.weibo.AuthorizeActivity;
import com.galvovex.bjkx.weibo.WeiboManager;
import com.galvovex.bjkx.widget.viewflow.PullToRefreshBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final int PERSONAL_CENTRE = 1;
	private static final int MORE_SETTINGS = 2;
	private static final String PHONE = "13900001111";
	@Rule
	public final FreshDevice device = new FreshDevice();

	private StandInServer server;

	@Before
	public void setUp() throws IOException {
		server = StandInServer.start();
	}

	/** Register with the code the server sent, log in, see the user detail, log out. */
	@Test
	public void registerLoginSeeDetailLogout() {
		AccountManagementActivity login = openMenu(PERSONAL_CENTRE, AccountManagementActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		int toRegister = startedForResult(login);
		final AccountRegisterActivity register = next(AccountRegisterActivity.class);
		fillInTheForm(register);
		register.findViewById(R.id.btn_submit).performClick();
		Wait.until("registered", 10000, register::isFinishing);
		shadowOf(login).callOnActivityResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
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

	/** The user cancels the waiting dialog; the registration the server made is still kept. */
	@Test
	public void registerKeepsTheAccountWhenItsDialogIsCancelled() {
		AccountManagementActivity login = openMenu(PERSONAL_CENTRE, AccountManagementActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		final AccountRegisterActivity register = next(AccountRegisterActivity.class);
		fillInTheForm(register);
		register.findViewById(R.id.btn_submit).performClick();
		ShadowDialog.getLatestDialog().cancel();
		Wait.until("registered", 10000, register::isFinishing);
		assertEquals(PHONE, new AccountManager(register).getUserInfo().getUser_mobile());
	}

	/** With 记住密码 ticked, the login form that logging out opens holds the password. */
	@Test
	public void aRememberedPasswordIsFilledIn() {
		server.addUser(PHONE, "secret1", "小明");
		AccountManagementActivity login = openMenu(PERSONAL_CENTRE, AccountManagementActivity.class);
		login.findViewById(R.id.checkbox_remember).performClick();
		logIn(login, PHONE, "secret1");
		Wait.until("logged in", 10000, login::isFinishing);

		MoreSettingActivity settings = openMenu(MORE_SETTINGS, MoreSettingActivity.class);
		((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 0, 0);
		next(AccountUserDetailActivity.class).findViewById(R.id.btn_logout).performClick();
		assertEquals("secret1", text(next(AccountManagementActivity.class), R.id.edt_password));
	}

	/** Registration rules: a repeated password that differs is refused before any request; a wrong code by the server. */
	@Test
	public void registerRefusesAMismatchAndAWrongCode() {
		AccountManagementActivity login = openMenu(PERSONAL_CENTRE, AccountManagementActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		final AccountRegisterActivity register = next(AccountRegisterActivity.class);
		type(register, R.id.edt_phonenum, PHONE);
		type(register, R.id.edt_username, "小明");
		type(register, R.id.edt_password, "secret1");
		type(register, R.id.edt_repassword, "secret2");
		type(register, R.id.edt_verify, "0000");
		register.findViewById(R.id.btn_submit).performClick();
		assertEquals("确认密码与原密码不一致！", ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests().toString().contains("reg.do"));

		type(register, R.id.edt_repassword, "secret1");
		register.findViewById(R.id.btn_submit).performClick();
		Wait.until("the answer", 10000, () -> "验证码错误。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		assertNull(new AccountManager(register).getUserInfo());
	}

	/** A wrong password shows its message and keeps the login screen, offline. */
	@Test
	public void wrongPasswordShowsItsMessage() {
		server.addUser(PHONE, "secret1", "小明");
		AccountManagementActivity login = openMenu(PERSONAL_CENTRE, AccountManagementActivity.class);
		logIn(login, PHONE, "wrong12");
		Wait.until("the answer", 10000, () -> "手机号或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(AccountManager.isOnline(login));
	}

	/** Reset the password with the server's code; the login form gets it and logs in. */
	@Test
	public void resetThenLogInWithTheNewPassword() {
		server.addUser(PHONE, "secret1", "小明");
		AccountManagementActivity login = openMenu(PERSONAL_CENTRE, AccountManagementActivity.class);
		login.findViewById(R.id.btn_forget).performClick();
		int toReset = startedForResult(login);
		final AccountResetPasswordActivity reset = next(AccountResetPasswordActivity.class);
		type(reset, R.id.edt_phonenum, PHONE);
		reset.findViewById(R.id.btn_getverify).performClick();
		Wait.until("the verify code", 5000, () -> !reset.findViewById(R.id.btn_getverify).isEnabled());
		type(reset, R.id.edt_password, "newpass1");
		type(reset, R.id.edt_repassword, "newpass1");
		type(reset, R.id.edt_verify, server.verifyCode(PHONE));
		reset.findViewById(R.id.btn_submit).performClick();
		Wait.until("the reset", 10000, reset::isFinishing);
		shadowOf(login).callOnActivityResult(toReset, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		assertEquals("newpass1", text(login, R.id.edt_password));

		login.findViewById(R.id.btn_login).performClick();
		Wait.until("logged in", 10000, login::isFinishing);
		next(AccountMyVoiceActivity.class);
	}

	/** Once the app no longer counts the user online, the settings' account row logs in by token and shows the detail. */
	@Test
	public void tokenLoginFromTheSettingsShowsTheUserDetail() {
		server.addUser(PHONE, "secret1", "小明");
		logInFromTheMenu();
		AccountManager.setOnline(false);

		MoreSettingActivity settings = openMenu(MORE_SETTINGS, MoreSettingActivity.class);
		((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 0, 0);
		Wait.until("the token login", 10000, () -> AccountManager.isOnline(settings));
		AccountUserDetailActivity detail = next(AccountUserDetailActivity.class);
		assertEquals("小明", text(detail, R.id.txt_phonenum));
	}

	/** With the network off, the settings' account row shows the network hint; the token login then opens the login form. */
	@Test
	public void tokenLoginWithoutNetworkShowsTheNetworkHint() {
		MoreSettingActivity settings = openMenu(MORE_SETTINGS, MoreSettingActivity.class);
		// the phone loses its network, then the user taps the account row
		shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 0, 0);
		FreshDevice.nextStarted(AccountManagementActivity.class);
		assertEquals("联网失败，请检查您的联网设置！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** My comments; a new nickname and avatar; logging out. */
	@Test
	public void myVoiceListsChangesAndLogsOut() throws IOException {
		server.addUser(PHONE, "secret1", "小明");
		send("http://app.news.example/business/ccs.do?doggerel_id=6802&comment=" + URLEncoder.encode("很有道理", "UTF-8") + "&mbe=" + PHONE);
		final AccountMyVoiceActivity myVoice = logInFromTheMenu();
		final ListView comments = (ListView) ((PullToRefreshBase<?>) myVoice.findViewById(R.id.myVoiceListView)).getAdapterView();
		Wait.until("my comments", 10000, () -> comments.getAdapter().getCount() == 1);
		assertEquals("转基因食品安全吗", ((MyVoice) comments.getAdapter().getItem(0)).getName());

		myVoice.findViewById(R.id.userNameTextView).performClick();
		type(myVoice, R.id.updateUsernameEditText, "大明");
		myVoice.findViewById(R.id.updateUsernameButton).performClick();
		Wait.until("the new name", 10000, () -> "大明".equals(text(myVoice, R.id.userNameTextView)));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		myVoice.findViewById(R.id.circleImageView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		int pick = startedForResult(myVoice);
		shadowOf(myVoice).callOnActivityResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		int crop = startedForResult(myVoice);
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(myVoice).callOnActivityResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Wait.until("the new avatar", 10000, () -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));

		myVoice.findViewById(R.id.btn_login).performClick();
		next(AccountManagementActivity.class);
		assertFalse(AccountManager.isOnline(myVoice));
		assertNull(new AccountManager(myVoice).getUserInfo());
	}

	/** On a fresh start, a comment in "my voice" opens its focus article. */
	@Test
	public void aCommentInMyVoiceOpensItsFocusArticle() throws IOException {
		server.addUser(PHONE, "secret1", "小明");
		send("http://app.news.example/business/ccs.do?doggerel_id=6802&comment=" + URLEncoder.encode("很有道理", "UTF-8") + "&mbe=" + PHONE);
		final AccountMyVoiceActivity myVoice = logInFromTheMenu();
		final ListView comments = (ListView) ((PullToRefreshBase<?>) myVoice.findViewById(R.id.myVoiceListView)).getAdapterView();
		Wait.until("my comments", 10000, () -> comments.getAdapter().getCount() == 1);
		comments.performItemClick(null, 0, 0);
		FocusNewsReaderActivity reader = next(FocusNewsReaderActivity.class);
		assertFalse(reader.isFinishing());
		assertEquals("热点聚焦", text(reader, R.id.title_header_mid));
	}

	/**
	 * What the Weibo sign-in stand-in hands back leaves the binding off; the QQ stand-in's error
	 * turns the login back to a plain one, so the next login is sent as type 1.
	 */
	@Test
	public void weiboBindingStaysOffAndAFailedQqLoginLeavesAPlainLogin() {
		server.addUser(PHONE, "secret1", "小明");
		AccountManagementActivity login = openMenu(PERSONAL_CENTRE, AccountManagementActivity.class);
		login.findViewById(R.id.ll_binding).performClick();
		int toWeibo = startedForResult(login);
		AuthorizeActivity weibo = next(AuthorizeActivity.class);
		((ViewGroup) weibo.findViewById(android.R.id.content)).getChildAt(0).performClick();
		shadowOf(login).callOnActivityResult(toWeibo, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
		assertFalse(new WeiboManager(login).isBound());

		login.findViewById(R.id.btn_QQlogin).performClick();
		logIn(login, PHONE, "secret1");
		Wait.until("logged in", 10000, login::isFinishing);
		assertEquals(1, server.count("&login_type=1&"));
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

	/** Fills the register form for PHONE, as 小明 with secret1, and the code the server sent it. */
	private void fillInTheForm(final AccountRegisterActivity register) {
		Wait.until("a device id", 5000, () -> !new MagPrefs(register).getPrefsUID().isEmpty());
		type(register, R.id.edt_phonenum, PHONE);
		register.findViewById(R.id.btn_getverify).performClick();
		Wait.until("the verify code", 5000, () -> !register.findViewById(R.id.btn_getverify).isEnabled());
		type(register, R.id.edt_username, "小明");
		type(register, R.id.edt_password, "secret1");
		type(register, R.id.edt_repassword, "secret1");
		type(register, R.id.edt_verify, server.verifyCode(PHONE));
	}

	private static void logIn(AccountManagementActivity login, String phone, String password) {
		type(login, R.id.edt_account, phone);
		type(login, R.id.edt_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs the server's user in from the news home's menu; answers "my voice", which the login opens. */
	private AccountMyVoiceActivity logInFromTheMenu() {
		AccountManagementActivity login = openMenu(PERSONAL_CENTRE, AccountManagementActivity.class);
		logIn(login, PHONE, "secret1");
		Wait.until("logged in", 10000, login::isFinishing);
		return next(AccountMyVoiceActivity.class);
	}

	/** A request to the stand-in server, as another part of the app would make it. */
	private static void send(String url) throws IOException {
		new URL(url).openStream().close();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The screen of this class that the app started last, created and shown. */
	private <T extends Activity> T next(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/** The request code of the screen this one started last for a result. */
	private static int startedForResult(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivityForResult().requestCode;
	}

	/** The last Intent that started a screen of this class. */
	private static Intent started(Class<? extends Activity> screen) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("no " + screen.getSimpleName() + " started", intent);
		} while (!screen.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}
}
