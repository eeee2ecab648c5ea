/*
 * Serves app-wide settings read from the default SharedPreferences and screen metrics captured
 * once in the constructor. It builds version strings from the installed package's version name
 * plus a fixed build number and suffix. checkVersionUpdate parses a remote version string with the
 * same underscore-separated shape as getSoftwareVersion output and compares its numeric parts with
 * the installed version.
 */
package com.galvovex.bjkx.bast;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.MagPrefs;

public final class ConfigManager {

	public static final int cs = 141;
	public static final String version = "1.00";
	public static final String pcode = "docool";
	public static final String HtmlTag_default = "";
	public static final String scode = "docool.bjkx";
	public static final String from = String.valueOf(BuildConfigure.CHANNE_TYPE);// 渠道类型
	public static final long defaultScheduleInterval = 60000;
	public static final int defaultTimeOut = 10000;
	public static final int DEFAULT_SAVE_DAYS = 7;
	
	private final String GREECE_VERSION = "beta";
	private final String buildNumber = "130704";

	private Context mContext;
	private SharedPreferences sharePrefs;
	
	private int widthPixels, heightPixels;
	private float density ;
	

	public ConfigManager(Context context) {
		mContext = context;
		sharePrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Metrics are read only once, so a later rotation or resize does not change what the
		// getters return.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		// The stored width is the screen width less 120 pixels; for example, 720 becomes 600.
		widthPixels = dm.widthPixels - 120;
		heightPixels = dm.heightPixels;
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public float getDensity() {
		return density;
	}

	/*
	 * v<versionName>.<buildNumber>_<GREECE_VERSION>
	 */
	public String getSimpleSoftwareVersion() {
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("v");
		PackageInfo pack = null;
		try {
			// A failed lookup is swallowed, and the version name then falls back to "0.0.1".
			pack = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {

		}

		if (pack != null && !TextUtils.isEmpty(pack.versionName)) {
			sBuilder.append(pack.versionName);
		} else {
			sBuilder.append("0.0.1");
		}

		sBuilder.append(".");
		sBuilder.append(buildNumber);
		sBuilder.append("_");
		sBuilder.append(GREECE_VERSION);
		return sBuilder.toString();
	}

	/*
	 * <clientName>_480.800_v<versionName>.<buildNumber>_<GREECE_VERSION>
	 */
	public String getSoftwareVersion() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(getClientName());
		// The "_480.800" part is fixed text and is not taken from the measured screen size.
		sBuilder.append("_480.800");		
		sBuilder.append("_v");
		PackageInfo pack = null;
		try {
			pack = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {

		}

		if (pack != null && !TextUtils.isEmpty(pack.versionName)) {
			sBuilder.append(pack.versionName);
		} else {
			sBuilder.append("0.0.1");
		}
		
		sBuilder.append(".");
		sBuilder.append(buildNumber);
		sBuilder.append("_");
		sBuilder.append(GREECE_VERSION);
		return sBuilder.toString();
	}

	/**
	 * With from equal to "1", this returns "docool.bjkx_android.1".
	 */
	public final String getClientName() {
		return new StringBuilder().append(scode).append("_android").append(".").append(
				from).toString();
	}


	public boolean isWifiOnly() {
		boolean wifiOnly = false;
		if (sharePrefs != null) {
			String key = mContext.getResources().getString(R.string.Z_PREFS_KEY_WIFI_ONLY);
			// A missing key reads as false here, while isNetworkOpen below treats a missing key as
			// true.
			wifiOnly = sharePrefs.getBoolean(key, false);
			Log.d("wifiOnly = " + wifiOnly);
		}
		
		return wifiOnly;
	}

	public boolean isNetworkOpen() {
		boolean networkOpen = true;
		if (sharePrefs != null) {
			String key = mContext.getResources().getString(R.string.Z_PREFS_KEY_NETWORK_SWITCHER);
			networkOpen = sharePrefs.getBoolean(key, true);
			Log.d("net work open = " + networkOpen);
		}
		
		return networkOpen;
	}

	/* 检测版本是否更新 */
	public boolean checkVersionUpdate(String xebVersion) {

		// For example, "a_b_c_v1.0.2.130704_beta" splits into five parts, and part 3 loses its
		// leading "v" to become "1.0.2.130704", which has four dot parts. Against an installed
		// "1.0.1", the loop finds 2 greater than 1 at index 2 and returns true. Against "1.0.2",
		// every compared position is equal, so the result is false.
		if ((xebVersion == null) || "".equals(xebVersion) || "null".equalsIgnoreCase(xebVersion))
			return false;

		StringBuilder sb = new StringBuilder();

		String[] vLs = xebVersion.split("_");
		if (vLs == null || vLs.length != 5)
			return false;

		sb.append(vLs[3].substring(1));

		String[] sVersions = sb.toString().split("\\.");

		// A three-part value such as "1.00.130704", which getSoftwareVersion produces from a
		// two-part version name, returns false here.
		if (sVersions == null || sVersions.length != 4)
			return false;

		PackageInfo pack = null;
		try {
			pack = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {

		}

		if (pack != null && !TextUtils.isEmpty(pack.versionName)) {
			sb = new StringBuilder();
			sb.append(pack.versionName);
		} else {
			return false;
		}

		String[] softVersions = sb.toString().split("\\.");

		// The first position that differs decides, over the installed version's positions. If
		// the installed version has more than four parts, indexing the remote array throws.
		for (int i = 0; i < softVersions.length; i++) {
			if (compareString(sVersions[i], softVersions[i])) {
				return true;
			}
			if (compareString(softVersions[i], sVersions[i])) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Both strings are parsed as decimal integers, so leading zeros do not count ("02" equals
	 * "2"). A non-numeric part throws NumberFormatException, which checkVersionUpdate does not
	 * catch.
	 */
	private boolean compareString(String s1, String s2) {
		Integer i1 = Integer.valueOf(s1);
		Integer i2 = Integer.valueOf(s2);
		return i1.intValue() > i2.intValue();
	}
	
	public String getFontSettingValue() {
		// "1" is returned when there are no preferences or the key is missing.
		return sharePrefs != null ? 
				sharePrefs.getString(mContext.getString(R.string.Z_PREFS_KEY_READER_FONT), "1") : "1";
	}
	
	public void saveFontSettingValue(String font) {
		if (sharePrefs != null) {
			SharedPreferences.Editor editor = sharePrefs.edit();
			editor.putString(mContext.getString(R.string.Z_PREFS_KEY_READER_FONT), font);
			// commit writes synchronously before it returns.
			editor.commit();
		}
	}
	
	public boolean isAutoDownloadMag() {
		// A new MagPrefs is built on every call.
		MagPrefs magPreference = new MagPrefs(mContext);
		return magPreference.getAutoDownloadMag();
	}
	
}
