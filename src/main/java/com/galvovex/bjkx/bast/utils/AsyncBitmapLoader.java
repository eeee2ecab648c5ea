package com.galvovex.bjkx.bast.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads pictures from the network on a background thread and keeps them in memory by URL; the
 * callback runs on the UI thread.
 */
public class AsyncBitmapLoader {

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * Soft references let the system drop pictures when memory runs short; a cleared entry counts
	 * as a miss and is loaded again.
	 */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The picture when it is in memory already; otherwise null, and imageCallBack gets it once
	 * loaded (not when loading fails).
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageUrl, final ImageCallBack imageCallBack) {
		// Background threads write the map too, so every read and write locks it.
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageUrl);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = Util.getbitmap(imageUrl);
				// A failed load caches nothing and never calls back, so the next call tries again.
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				// The callback is posted to the main looper so that it may touch the view.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallBack.imageLoad(imageView, bitmap);
					}
				});
			}
		}.start();
		return null;
	}
}
