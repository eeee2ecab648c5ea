/*
 * Implements a ViewPager that moves forward one page on a timer and wraps to the first page after
 * the last. startSlide schedules the incrementPage runnable on a Handler after SCROLL_DELAY
 * milliseconds. Each run posts itself again, so the cycle continues until stopSlide removes it.
 * Construction also replaces the pager's private scroller through reflection to change how fast
 * pages move.
 */
package com.viewpagerindicator.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

public class AutoSlideViewPager extends ViewPager{
    private Handler handler = null;
    private final int SCROLL_DELAY = 8000;

    public AutoSlideViewPager(Context context) {
        super(context);
        init();
    }

    public AutoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void startSlide() {
        // Removing any pending callback first leaves only one queued, so repeated startSlide calls
        // do not stack timers.
        handler.removeCallbacks(incrementPage);
        handler.postDelayed(incrementPage, SCROLL_DELAY);
    }

    public void stopSlide() {
        handler.removeCallbacks(incrementPage);
    }

    private void init() {
        handler = new Handler();

        // Swap in a scroller with a fixed duration for slower page transitions
        try{
            // If the field lookup or assignment throws, the exception is swallowed and the default
            // scroller stays in place.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller s = new FixedSpeedScroller(getContext());
            mScroller.set(this, s);
            s.setmDuration(1500);
        }catch (Exception e){

        }
    }

    private class PriviateTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // A press or any move pauses sliding, and release, cancel or outside restarts the
            // delay; returning true consumes every event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(incrementPage);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                handler.postDelayed(incrementPage, SCROLL_DELAY);
            }else{
                handler.removeCallbacks(incrementPage);
            }
            return true;
        }
    }

    private Runnable incrementPage = new Runnable() {
        @Override
        public void run() {
            int currPage = AutoSlideViewPager.this.getCurrentItem();
            int lastPage = AutoSlideViewPager.this.getAdapter().getCount();
            if (lastPage != 0) {
                // The index wraps around, so with 5 pages and current page 4 it moves to (4 + 1) %
                // 5 = 0.
                AutoSlideViewPager.this.setCurrentItem((currPage + 1) % lastPage, true);
            } else {
                AutoSlideViewPager.this.setCurrentItem(0, true);
            }
            // Posting again here keeps the slide repeating; only removeCallbacks ends it.
            handler.postDelayed(incrementPage, SCROLL_DELAY);
        }

    };


}
