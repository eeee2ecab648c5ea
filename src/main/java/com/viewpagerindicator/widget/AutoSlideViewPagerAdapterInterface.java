/*
 * Declares a single getRealCount method that implementing adapters must provide.
 */
package com.viewpagerindicator.widget;

public interface AutoSlideViewPagerAdapterInterface {
    int getRealCount();
}
