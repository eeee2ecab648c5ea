/*
 * Runnable that asks a SmartImage for its bitmap on whichever thread runs it, handing over an
 * OnCompleteHandler. The handler turns BITMAP_BEGIN and BITMAP_READY messages into onBegin and
 * onComplete on its own looper thread. It stops delivering them once cancelled.
 */
package com.galvovex.bjkx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class SmartImageTask implements Runnable {

    public static final int BITMAP_BEGIN = 0;

    public static final int BITMAP_READY = 1;

    private SmartImage image;

    private OnCompleteHandler onCompleteHandler;

    private Context context;

    private boolean cancelled = false;

    public SmartImageTask(Context context, SmartImage image) {
        this.image = image;
        this.context = context;
    }

    @Override
    public void run() {
        if (image != null) {
            image.getBitmap(context, onCompleteHandler);
            // Drops the context after one load, so a second run passes null.
            context = null;
        }
    }

    public void setOnCompleteHandler(OnCompleteHandler onCompleteHandler) {
        this.onCompleteHandler = onCompleteHandler;
    }

    /**
     * Stops callbacks through the handler; a load already running is not interrupted.
     */
    public void cancel() {
        this.cancelled = true;
        if (null != this.onCompleteHandler) {
            this.onCompleteHandler.cancel();
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it must be created on a thread with a Looper,
     * and its callbacks then run on that thread.
     */
    public static class OnCompleteHandler extends Handler {

        private boolean cancelled = false;

        public void onBegin() {

        }

        public void onComplete(Bitmap bitmap) {

        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!this.cancelled) {
                switch (msg.what) {
                    case BITMAP_BEGIN:
                        onBegin();
                        break;
                    case BITMAP_READY:
                        // obj must be a Bitmap or null, and null is passed on to onComplete
                        // unchanged.
                        Bitmap bitmap = (Bitmap) msg.obj;
                        onComplete(bitmap);
                        break;
                }
            }
        }
    };
}
