/*
 * Contract for a Context-scoped bitmap cache that also exposes its memory and disk layers for
 * direct use.
 */
package com.galvovex.bjkx.bast.core.cache;

import android.content.Context;
import android.graphics.Bitmap;

public interface IBitmapCacheManager {
    public Bitmap get(Context context, String key);

    public void put(Context context, String key, Bitmap bitmap);

    public void remove(Context context, String key);

    public void clear(Context context);

    public void clearAll();

    public void cacheBitmapToMemory(BitmapCache<String> cache, String key, Bitmap bitmap);

    public void cacheBitmapToDisk(String key, Bitmap bitmap);

    public Bitmap getBitmapFromMemory(BitmapCache<String> cache, String key);

    public Bitmap getBitmapFromDisk(String key);
}
