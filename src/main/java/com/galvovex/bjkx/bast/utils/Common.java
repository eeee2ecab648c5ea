package com.galvovex.bjkx.bast.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ApnManager;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Static helpers used all over the app: the XML file cache, network and storage state, hashing.
 */
public class Common {
	/**
	 * Set when the version check finds a newer version; the settings list marks its row.
	 */
	public static boolean has_new_version = false;

	/**
	 * Parses the file that CacheXmlAsynTask saved under name in the cache folder; null when it is
	 * missing or can't be parsed.
	 */
	public static XmlPage loadFileFromCache(Context context, String name) {
		// name is a file name inside the app's cache folder, not a path.
		File file = new File(context.getCacheDir(), name);
		if (!file.exists()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// The finally block closes the stream after the parse has returned or failed.
			return new PageTypeXmlParser().parse(is);
		} catch (Exception e) {
			Log.w("load cache file " + name + " failed", e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}

	/**
	 * Logs the whole body and hands back a stream that reads it again from the start. A null
	 * stream stays null, and so does one that fails while it is read.
	 */
	public static InputStream printInputStream(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			// The whole body is held in memory, and the caller reads this copy, not the original
			// stream.
			byte[] data = FileUtil.readBytes(is);
			// The text is decoded only for the log; the bytes handed back are unchanged whatever
			// their charset.
			Log.d(new String(data, "UTF-8"));
			return new ByteArrayInputStream(data);
		} catch (IOException e) {
			Log.w("read response failed", e);
			return null;
		}
	}

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The mask keeps sign extension out and each byte always gives two digits, e.g. 0xAB
			// gives "ab" and 0x05 gives "05".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, with no limit on the count.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as isNetworkConnected: it checks the active network, not a given type.
	 */
	public static boolean checkNetWorkState(Context context) {
		return Utils.isNetworkConnected(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return Utils.isNetworkConnected(context);
	}

	public static boolean isWifiAvailable(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileAvailable(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null on a device without that network type, which counts as not
		// connected.
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	/**
	 * True on a mobile connection through the CMWAP access point, where the account requests
	 * can't go.
	 */
	public static boolean isCMMMDefaultAPNAvailable(Context context) {
		return isMobileAvailable(context) && new ApnManager(context).isCmwapDefaultApn();
	}

	public static void openUrlByBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this start the browser from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Sends the UID by SMS to the stored phone number; MessageReceiver hears of its sending and of
	 * its delivery, which proves the number and starts the token login.
	 */
	public static void sendTokenMsg(Context context) {
		MagPrefs prefs = new MagPrefs(context);
		String mobile = prefs.getPrefsMobileNum();
		// Without both a phone number and a UID nothing is sent.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(prefs.getPrefsUID())) {
			Log.w("no phone number to send the token to, or no token");
			return;
		}
		// Both use request code 0; their different actions keep them two separate PendingIntents.
		// setPackage keeps the broadcasts inside this app.
		PendingIntent sent = PendingIntent.getBroadcast(context, 0,
				new Intent(AccountManager.SMS_SEND_ACTIOIN).setPackage(context.getPackageName()), 0);
		PendingIntent delivered = PendingIntent.getBroadcast(context, 0,
				new Intent(AccountManager.SMS_DELIVERED_ACTION).setPackage(context.getPackageName()), 0);
		// The message body is the UID itself.
		SmsManager.getDefault().sendTextMessage(mobile, null, prefs.getPrefsUID(), sent, delivered);
	}
}
