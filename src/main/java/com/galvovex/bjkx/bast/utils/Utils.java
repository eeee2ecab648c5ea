package com.galvovex.bjkx.bast.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * Text and URL helpers of the news and magazine screens, the shared-image cache on the SD card,
 * and setting a song as the ringtone.
 */
public class Utils {

	/**
	 * Adds the stored phone number as "mbe", so the result always holds a query and callers can
	 * append "&..." to it.
	 */
	public static String addPhoneNumber(Context context, String url) {
		StringBuilder sb = new StringBuilder(url);
		// E.g. "list" gives "list?mbe=..." and "list?id=3" gives "list?id=3&mbe=...". An empty
		// stored number gives "mbe=".
		sb.append(url.indexOf('?') == -1 ? '?' : '&');
		sb.append("mbe=").append(new MagPrefs(context).getPrefsMobileNum());
		return sb.toString();
	}

	/**
	 * Turns the "&amp;" entities that the server's XML leaves in links into "&".
	 */
	public static String replaceURL(String url) {
		// Only "&amp;" is replaced; any other entity stays as it is.
		return url.replace("&amp;", "&");
	}

	/**
	 * Turns full-width characters into their half-width forms, so a TextView wraps the text evenly.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000 is the full-width space.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// U+FF01..U+FF5E shift down by 0xFEE0 to U+0021..U+007E, e.g. U+FF21 becomes
				// U+0041 "A".
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * Breaks the text into lines of at most lineLength characters.
	 */
	public static String toMultiLine(String text, int lineLength) {
		StringBuilder sb = new StringBuilder();
		// lineLength must be positive: with 0 the loop never ends. E.g. "abcdefg" and 3 give
		// "abc\ndef\ng"; empty text gives "".
		for (int i = 0; i < text.length(); i += lineLength) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(text, i, Math.min(text.length(), i + lineLength));
		}
		return sb.toString();
	}

	/**
	 * Hides the middle four digits of an 11-digit phone number; any other name is shown as it is.
	 */
	public static String getAsteriskUserMobile(String mobile) {
		// Only 11 digits exactly are masked, e.g. "01234567890" gives "012****7890"; null comes
		// back as null.
		if (mobile != null && mobile.length() == 11 && TextUtils.isDigitsOnly(mobile)) {
			return mobile.substring(0, 3) + "****" + mobile.substring(7);
		}
		return mobile;
	}

	/**
	 * Saves the image at imgUrl as bast/imagecathe/name.jpg on the SD card, where the share and
	 * the readers look for it, unless it is there already. Returns its path, or null when it
	 * could not be saved.
	 */
	public static String initImageToSdcard(String imgUrl, String name) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bast/imagecathe/" + name + ".jpg";
		// An existing file is returned without looking at imgUrl, so a changed picture under the
		// same name is not fetched again.
		if (FileUtil.isExist(path)) {
			return path;
		}
		// An empty URL matters only when no file is cached yet.
		if (TextUtils.isEmpty(imgUrl)) {
			return null;
		}
		try {
			return FileUtil.saveFile(FileUtil.readBytes(new URL(imgUrl).openStream()), path) ? path : null;
		} catch (Exception e) {
			Log.w("cache image " + imgUrl + " failed", e);
			return null;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network counts; null means no network at all.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Registers the audio file with the media store and makes it the phone's ringtone.
	 */
	public static void setTelRingtone(Context context, String filePath) {
		File file = new File(filePath);
		// From Android 10 the media store refuses a file's path (_data): it takes the file's bytes
		boolean copy = Build.VERSION.SDK_INT >= 29;
		ContentValues values = new ContentValues();
		// Below Android 10 the store indexes the file where it lies, so no bytes are copied.
		if (!copy) {
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		}
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		// Always audio/mpeg, whatever the file's extension.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
		// When insert returns null nothing is copied.
		if (copy && uri != null) {
			try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
				out.write(FileUtil.readBytes(new FileInputStream(file)));
			} catch (IOException e) {
				Log.w("the ring's bytes were not copied: " + e);
			}
		}
		// Runs whether or not the copy succeeded.
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
	}
}
