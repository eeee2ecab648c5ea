/*
 * ImageView that loads its picture in the background. Each setImage call cancels the view's
 * previous task and builds a SmartImageTask whose handler shows a loading image on begin and the
 * bitmap or a fallback on completion. It queues that task on one executor shared by every
 * instance, so loads run one at a time in submission order. The handler is created inside
 * setImage, so calling setImage on the UI thread makes its callbacks update the view there.
 */
package com.galvovex.bjkx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {

    /**
     * Static and single-threaded, so one load runs at a time across all views; cancelAllTasks
     * replaces it.
     */
    private static ExecutorService writeThread = Executors
            .newSingleThreadExecutor();

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SmartImageTask currentTask;

    public void setImageUrl(String url) {
        setImage(new WebImage(url));
    }

    public void setImageUrl(String url, final Integer fallbackResource) {
        setImage(new WebImage(url), fallbackResource);
    }

    public void setImageUrl(String url, final Integer fallbackResource,
                            final Integer loadingResource) {
        setImage(new WebImage(url), fallbackResource, loadingResource);
    }

    /**
     * -1 for both resources means no loading and no fallback image.
     */
    public void setImage(final SmartImage image) {
        setImage(image, -1, -1);
    }

    /**
     * The same resource serves as both loading and fallback image.
     */
    public void setImage(final SmartImage image, final Integer fallbackResource) {
        setImage(image, fallbackResource, fallbackResource);
    }

    public void setImage(final SmartImage image,
                         final Integer fallbackResource, final Integer loadingResource) {
        // Cancelling only silences the old handler; the old task stays queued and still performs
        // its load.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }

        currentTask = new SmartImageTask(getContext(), image);
        currentTask
                .setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
                    @Override
                    public void onBegin() {
                        // A null or non-positive id means no image, and the view keeps what it
                        // shows.
                        if (loadingResource != null && loadingResource > 0) {
                            setImageResource(loadingResource);
                        }
                    }

                    @Override
                    public void onComplete(Bitmap bitmap) {
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        } else {
                            if (fallbackResource != null && fallbackResource > 0) {
                                setImageResource(fallbackResource);
                            }
                        }
                    }
                });

        writeThread.execute(currentTask);

    }

    public void setImageUrl(String url, final Drawable fallbackDrawable) {
        setImage(new WebImage(url), fallbackDrawable);
    }

    public void setImageUrl(String url, final Drawable fallbackDrawable,
                            final Drawable loadingDrawable) {
        setImage(new WebImage(url), fallbackDrawable, loadingDrawable);
    }

    public void setImage(final SmartImage image,
                         final Drawable fallbackDrawable) {
        // The same drawable serves as both loading and fallback image.
        setImage(image, fallbackDrawable, fallbackDrawable);
    }

    public void setImage(final SmartImage image,
                         final Drawable fallbackDrawable, final Drawable loadingDrawable) {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }

        currentTask = new SmartImageTask(getContext(), image);
        currentTask
                .setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
                    @Override
                    public void onBegin() {
                        if (loadingDrawable != null) {
                            setImageDrawable(loadingDrawable);
                        }
                    }

                    @Override
                    public void onComplete(Bitmap bitmap) {
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        } else {
                            if (fallbackDrawable != null) {
                                setImageDrawable(fallbackDrawable);
                            }
                        }
                    }
                });

        writeThread.execute(currentTask);
    }

    public void cancelTask() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    /**
     * shutdownNow discards queued tasks and interrupts the running one; a fresh executor then
     * takes all later loads.
     */
    public static void cancelAllTasks() {
        writeThread.shutdownNow();
        writeThread = Executors.newSingleThreadExecutor();
    }
}
