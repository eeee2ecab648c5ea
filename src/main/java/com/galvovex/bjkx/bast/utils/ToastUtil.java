package com.galvovex.bjkx.bast.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts from a string resource or a text.
 */
public class ToastUtil {

	/**
	 * The int overloads look up a string resource; all four must run on a thread with a looper,
	 * unlike Util.toastMessage, which posts itself.
	 */
	public static void ToastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void ToastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void ToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
