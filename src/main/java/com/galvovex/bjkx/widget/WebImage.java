package com.galvovex.bjkx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.galvovex.bjkx.bast.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SmartImage of a URL: an http(s) address is fetched, a file:// URL or a plain path is read from
 * the disk. A null bitmap means the image could not be had.
 */
public class WebImage implements SmartImage {

	private static final int CONNECT_TIMEOUT = 5000;

	private static final int READ_TIMEOUT = 10000;

	private static final String FILE_SCHEME = "file://";

	private final String url;

	public WebImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		if (url == null) {
			return null;
		}
		if (url.startsWith(FILE_SCHEME)) {
			return BitmapFactory.decodeFile(url.substring(FILE_SCHEME.length()));
		}
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("Load image failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends BITMAP_BEGIN, loads the bitmap on the calling thread, then sends BITMAP_READY with the
	 * bitmap (or null) as the message's obj.
	 */
	@Override
	public Bitmap getBitmap(Context context, SmartImageTask.OnCompleteHandler handler) {
		if (handler != null) {
			handler.sendEmptyMessage(SmartImageTask.BITMAP_BEGIN);
		}
		Bitmap bitmap = getBitmap(context);
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, SmartImageTask.BITMAP_READY, bitmap));
		}
		return bitmap;
	}
}
