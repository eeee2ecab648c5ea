package com.galvovex.bjkx.bast.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored values, kept in the default preferences beside ConfigManager's settings. Keys
 * that callers pass themselves (item ids, "user_id", the notify ids) share the same file.
 */
public class MagPrefs {
	/**
	 * The same key as the "user_id" that callers pass, so getStringValueByKey("user_id") reads the
	 * UID too.
	 */
	private static final String KEY_UID = "user_id";
	private static final String KEY_MOBILE_NUM = "user_mobile";
	private static final String KEY_HOME_TAB_LAST_MODIFY = "home_tab_last_modify";
	private static final String KEY_ONLINE_NEWS_TAB_LAST_MODIFY = "online_news_tab_last_modify";
	private static final String KEY_ORDER_LIST_LAST_MODIFY = "order_list_last_modify";
	private static final String KEY_ORDER_VERSION = "order_version";
	private static final String KEY_UPGRADE_NOT_REMIND = "upgrade_not_remind";
	private static final String KEY_LAST_READ_NOT_REMIND = "last_read_not_remind";
	private static final String KEY_LAST_READ_PAPER = "last_read_paper";
	private static final String KEY_MAG_DOWNLOAD_COUNT = "mag_download_count";
	private static final String KEY_AUTO_DOWNLOAD_MAG = "auto_download_mag";
	private static final String KEY_NO_WIFI_PLAY = "no_wifi_play";
	private static final String KEY_AUTO_LOGIN = "auto_login";
	private static final String KEY_SAVE_PASSWORD = "save_password";
	private static final String KEY_TOKEN_LOGIN = "token_login";
	private static final String KEY_IS_SEND_MSG = "is_send_msg";
	private static final String KEY_APP_LAUNCH = "app_launch";

	/**
	 * The default preferences file of the app; every key below shares it with the callers' own
	 * keys.
	 */
	private SharedPreferences prefs;

	public MagPrefs(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void putString(String key, String value) {
		// commit writes to disk before it returns, so each put blocks its caller until the write
		// ends.
		prefs.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public void removeSharePreferences(String key) {
		prefs.edit().remove(key).commit();
	}

	public String getStringValueByKey(String key) {
		// Absent and stored-empty both read as "", so contains is the way to tell them apart.
		return prefs.getString(key, "");
	}

	public void saveStringValueToSharePreference(String key, String value) {
		putString(key, value);
	}

	/**
	 * -1 when nothing is stored, which no item id equals.
	 */
	public int getIntValueByKey(String key) {
		// Throws ClassCastException when the key holds a value that is not an int.
		return prefs.getInt(key, -1);
	}

	public void saveIntValueToSharePreferences(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public String getPrefsUID() {
		return prefs.getString(KEY_UID, "");
	}

	public void savePrefsUID(String uid) {
		putString(KEY_UID, uid);
	}

	public String getPrefsMobileNum() {
		return prefs.getString(KEY_MOBILE_NUM, "");
	}

	public void savePrefsMobileNum(String mobile) {
		putString(KEY_MOBILE_NUM, mobile);
	}

	public String getHomeTabLastModify() {
		// null, not "", when nothing is stored, so callers can tell the list has never been
		// fetched.
		return prefs.getString(KEY_HOME_TAB_LAST_MODIFY, null);
	}

	public void setHomeTabLastModify(String lastModify) {
		putString(KEY_HOME_TAB_LAST_MODIFY, lastModify);
	}

	public String getOnlineNewsTabLastModify() {
		return prefs.getString(KEY_ONLINE_NEWS_TAB_LAST_MODIFY, null);
	}

	public void setOnlineNewsTabLastModify(String lastModify) {
		putString(KEY_ONLINE_NEWS_TAB_LAST_MODIFY, lastModify);
	}

	public String getOrderListLastModify() {
		return prefs.getString(KEY_ORDER_LIST_LAST_MODIFY, null);
	}

	public void setOrderListLastModify(String lastModify) {
		putString(KEY_ORDER_LIST_LAST_MODIFY, lastModify);
	}

	public String getOrderVersion() {
		return prefs.getString(KEY_ORDER_VERSION, null);
	}

	public void setOrderVersion(String version) {
		putString(KEY_ORDER_VERSION, version);
	}

	public boolean isUpgradeNotRemind() {
		return prefs.getBoolean(KEY_UPGRADE_NOT_REMIND, false);
	}

	public boolean isLastReadNotRemind() {
		return prefs.getBoolean(KEY_LAST_READ_NOT_REMIND, false);
	}

	public void setLastReadNotRemind(boolean notRemind) {
		putBoolean(KEY_LAST_READ_NOT_REMIND, notRemind);
	}

	public void saveLastReadPaper(String paperId) {
		putString(KEY_LAST_READ_PAPER, paperId);
	}

	public int getMagDownloadCount() {
		// 0 before the first download is counted.
		return prefs.getInt(KEY_MAG_DOWNLOAD_COUNT, 0);
	}

	public void addMagDownloadCount(int count) {
		// Adds to the stored total, e.g. 3 stored plus 2 gives 5; a negative count subtracts. The
		// read and the write are two steps.
		prefs.edit().putInt(KEY_MAG_DOWNLOAD_COUNT, getMagDownloadCount() + count).commit();
	}

	/**
	 * Like the other flags, false until it is set.
	 */
	public boolean getAutoDownloadMag() {
		return prefs.getBoolean(KEY_AUTO_DOWNLOAD_MAG, false);
	}

	public void setAutoDownloadMag(boolean auto) {
		putBoolean(KEY_AUTO_DOWNLOAD_MAG, auto);
	}

	public boolean getNoWifiPlay() {
		return prefs.getBoolean(KEY_NO_WIFI_PLAY, false);
	}

	public void setNoWifiPlay(boolean play) {
		putBoolean(KEY_NO_WIFI_PLAY, play);
	}

	public boolean getAutoLogin() {
		return prefs.getBoolean(KEY_AUTO_LOGIN, false);
	}

	public void setAutoLogin(boolean auto) {
		putBoolean(KEY_AUTO_LOGIN, auto);
	}

	public boolean getSavePassword() {
		return prefs.getBoolean(KEY_SAVE_PASSWORD, false);
	}

	public void setSavePassword(boolean save) {
		putBoolean(KEY_SAVE_PASSWORD, save);
	}

	public boolean getTokenLogin() {
		return prefs.getBoolean(KEY_TOKEN_LOGIN, false);
	}

	public void setTokenLogin(boolean tokenLogin) {
		putBoolean(KEY_TOKEN_LOGIN, tokenLogin);
	}

	public boolean getIsendMsg() {
		return prefs.getBoolean(KEY_IS_SEND_MSG, false);
	}

	public void setIsSendMsg(boolean sent) {
		putBoolean(KEY_IS_SEND_MSG, sent);
	}

	/**
	 * Marks that the app has been started at least once.
	 */
	public void setAppLaunchFlag() {
		// Nothing here ever sets it back to false.
		putBoolean(KEY_APP_LAUNCH, true);
	}
}
