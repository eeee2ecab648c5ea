/*
 * Contract for a thumbnail cache keyed by file path.
 */
package com.galvovex.bjkx.bast.core.cache;

import android.graphics.Bitmap;

public interface IThumbnailCacheManager {
	public Bitmap get(String filePath);
	public void recycleAll();
}
