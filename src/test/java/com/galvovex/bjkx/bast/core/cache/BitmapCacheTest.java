package com.galvovex.bjkx.bast.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void dropsTheLeastRecentlyUsedWhenFull() {
		Bitmap a = bitmap();
		// The capacity is in bytes. Each 10x10 ARGB_8888 bitmap takes 40 bytes per row × 10 rows =
		// 400, so 800 holds exactly two.
		BitmapCache<String> cache = new BitmapCache<String>(2 * a.getRowBytes() * a.getHeight());
		cache.put("a", a);
		cache.put("b", bitmap());
		// Reading "a" makes it the most recently used, so adding "c" evicts "b".
		cache.get("a");
		cache.put("c", bitmap());
		assertTrue(cache.containsKey("a"));
		assertFalse(cache.containsKey("b"));
		assertTrue(cache.containsKey("c"));
	}

	@Test
	public void keepsTheNewestEvenWhenItAloneIsTooBig() {
		// A limit of 1 byte is below any bitmap's size, yet the newest entry is still kept.
		BitmapCache<String> cache = new BitmapCache<String>(1);
		cache.put("a", bitmap());
		cache.put("b", bitmap());
		assertEquals(1, cache.size());
		assertTrue(cache.containsKey("b"));
	}
}
