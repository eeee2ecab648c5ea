/*
 * Wraps android.util.Log under a fixed tag and prefixes each message with the class and method
 * that called the logger. Each level has a plain overload and a Throwable overload, and both log
 * only while the static disable flag is false. debug logs at debug level without that check. Every
 * message is built by buildMessage, which also hands the text to toFile.
 */
package com.galvovex.bjkx.bast.log;

import android.os.Environment;

public class Log {
    private static boolean disable = false;
    protected static final String TAG = "Magazine";
    private static final int defaultSaveDays = 7;
    private final static String path = Environment
            .getExternalStorageDirectory()
            + "/MobilePaper_Demo_Mag/cache/log";

    private static String buildMessage(String message) {
        // Frame 0 is buildMessage and frame 1 is the level method, so frame 2 is the caller. For
        // example, Log.w in fetch yields
        // "com.galvovex.bjkx.bast.html.DefaultHtmlFetcherImpl.fetch(): DefaultHtmlFetcherImpl
        // XmlPullParserException!".
        StackTraceElement ste = new Throwable().fillInStackTrace()
                .getStackTrace()[2];
        StringBuffer sb = new StringBuffer();
        sb.append(ste.getClassName());
        sb.append(".");
        sb.append(ste.getMethodName());
        sb.append("(): ");
        sb.append(message);
        toFile(sb.toString());
        return sb.toString();
    }

    private static boolean isEnabled() {
        return !disable;
    }

    public static void v(String msg) {
        if (isEnabled()) {
            android.util.Log.v(TAG, buildMessage(msg));
        }
    }

    public static void v(String msg, Throwable throwable) {
        if (isEnabled()) {
            android.util.Log.v(TAG, buildMessage(msg), throwable);
        }
    }

    public static void d(String msg) {
        if (isEnabled()) {
            android.util.Log.d(TAG, buildMessage(msg));
        }
    }

    public static void d(String msg, Throwable throwable) {
        if (isEnabled()) {
            android.util.Log.d(TAG, buildMessage(msg), throwable);
        }
    }

    public static void i(String msg) {
        if (isEnabled()) {
            android.util.Log.i(TAG, buildMessage(msg));
        }
    }

    public static void i(String msg, Throwable throwable) {
        if (isEnabled()) {
            android.util.Log.i(TAG, buildMessage(msg), throwable);
        }
    }

    public static void e(String msg) {
        if (isEnabled()) {
            android.util.Log.e(TAG, buildMessage(msg));
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (isEnabled()) {
            android.util.Log.e(TAG, buildMessage(msg), throwable);
        }
    }

    public static void w(String msg) {
        if (isEnabled()) {
            android.util.Log.w(TAG, buildMessage(msg));
        }
    }

    public static void w(String msg, Throwable throwable) {
        if (isEnabled()) {
            android.util.Log.w(TAG, buildMessage(msg), throwable);
        }
    }

    /**
     * Unlike d, this logs even when disable is set.
     */
    public static void debug(String msg) {
        android.util.Log.d(TAG, buildMessage(msg));
    }

    public static void toFile(String message) {
    }

}
