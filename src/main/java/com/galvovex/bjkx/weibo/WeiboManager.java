package com.galvovex.bjkx.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The Weibo binding state, kept in the default preferences. Weibo sign-in itself is not rebuilt:
 * AuthorizeActivity is a stand-in that returns cancelled and stores no session, so the binding stays off.
 */
public class WeiboManager {
	/**
	 * Saved preferences are found by these exact strings; changing them loses values already
	 * stored.
	 */
	private static final String KEY_BOUND = "webo_checked";
	/**
	 * The session type is appended, e.g. type 1 gives "weibo_session_1".
	 */
	private static final String KEY_SESSION = "weibo_session_";

	private SharedPreferences prefs;

	public WeiboManager(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isBound() {
		return prefs.getBoolean(KEY_BOUND, false);
	}

	/**
	 * @param type the kind of session (1: the account binding)
	 */
	public boolean isWeiboSessionVaild(int type) {
		return !TextUtils.isEmpty(prefs.getString(KEY_SESSION + type, null));
	}

	public void saveBooleanValueToSharePreference(String key, boolean value) {
		// commit writes to disk before it returns.
		prefs.edit().putBoolean(key, value).commit();
	}

	public void unBindingWeibo() {
		// The flag and the type 1 session are removed in one commit.
		prefs.edit().remove(KEY_BOUND).remove(KEY_SESSION + 1).commit();
	}
}
