package com.galvovex.bjkx.bast.core.cache;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map of bitmaps kept under maxSize bytes: a put drops the least recently used entries until the
 * total fits again, keeping at least the newest one.
 */
public class BitmapCache<K> extends LinkedHashMap<K, Bitmap> {
	private final int maxSize;

	public BitmapCache(int maxSize) {
		// Access order is on, so get also makes an entry newest, and eviction drops the least
		// recently read or written entry.
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	public Bitmap put(K key, Bitmap value) {
		Bitmap previous = super.put(key, value);
		int total = 0;
		for (Bitmap bitmap : values()) {
			total += sizeOf(bitmap);
		}
		Iterator<Bitmap> eldest = values().iterator();
		// size() > 1 keeps the newest entry even when it alone exceeds maxSize: with maxSize 4 MB,
		// a single 6 MB bitmap stays.
		while (total > maxSize && size() > 1) {
			total -= sizeOf(eldest.next());
			eldest.remove();
		}
		return previous;
	}

	private static int sizeOf(Bitmap bitmap) {
		// Bytes held: a 100x100 ARGB_8888 bitmap has 400 bytes per row, so 400 * 100 = 40000.
		return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}
}
