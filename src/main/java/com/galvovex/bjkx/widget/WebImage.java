package com.galvovex.bjkx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.galvovex.bjkx.bast.utils.ImageUtil;

/**
 * SmartImage of a URL: an http(s) address is fetched, a file:// URL or a plain path is read from
 * the disk. A null bitmap means the image could not be had.
 */
public class WebImage implements SmartImage {

	private final String url;

	public WebImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		// Blocks on the network or the disk on the calling thread.
		return ImageUtil.GetBitmapFromUrl(context, url);
	}

	/**
	 * Sends BITMAP_BEGIN, loads the bitmap on the calling thread, then sends BITMAP_READY with the
	 * bitmap (or null) as the message's obj.
	 */
	@Override
	public Bitmap getBitmap(Context context, SmartImageTask.OnCompleteHandler handler) {
		if (handler != null) {
			// Both messages are sent even when the bitmap is null, so BITMAP_READY always follows
			// BITMAP_BEGIN.
			handler.sendEmptyMessage(SmartImageTask.BITMAP_BEGIN);
		}
		Bitmap bitmap = getBitmap(context);
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, SmartImageTask.BITMAP_READY, bitmap));
		}
		return bitmap;
	}
}
