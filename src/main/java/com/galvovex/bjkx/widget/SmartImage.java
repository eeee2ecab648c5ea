/*
 * Source of a Bitmap, fetched with or without a handler for begin and ready callbacks.
 */
package com.galvovex.bjkx.widget;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    public Bitmap getBitmap(Context context);

    public Bitmap getBitmap(Context context, SmartImageTask.OnCompleteHandler handler);
}
