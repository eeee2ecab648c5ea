package com.galvovex.bjkx.bast.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers of the QQ login screens: one progress dialog at a time, result dialogs and toasts, the
 * avatar download and URL encoding.
 */
public class Util {
	/**
	 * One dialog for the whole app; it keeps its Context until dismissDialog clears it.
	 */
	private static ProgressDialog mProgressDialog;

	/**
	 * Downloads and decodes an image; null when that fails. Call it off the UI thread.
	 */
	public static Bitmap getbitmap(String url) {
		// The null context is never used by GetBitmapFromUrl.
		return ImageUtil.GetBitmapFromUrl(null, url);
	}

	public static void showProgressDialog(Context context, String title, String message) {
		// The earlier dialog is closed first, so at most one is showing and none is left orphaned.
		dismissDialog();
		mProgressDialog = ProgressDialog.show(context, title, message);
	}

	public static void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so its Context is released.
		mProgressDialog = null;
	}

	public static void showResultDialog(Context context, String message, String title) {
		// The one button only closes the dialog; context must be an Activity.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton("知道了", null).create().show();
	}

	public static void toastMessage(final Activity activity, final String message) {
		// Posting to the UI thread lets this be called from any thread, e.g. from a request
		// listener.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The text URL-encoded as UTF-8, or "" if that fails.
	 */
	public static String all2utf(String s) {
		try {
			// Spaces become "+", e.g. "a b&c" gives "a+b%26c".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
