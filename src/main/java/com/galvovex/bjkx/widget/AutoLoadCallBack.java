package com.galvovex.bjkx.widget;

/**
 * Told by CustomScrollView when it has been scrolled to the bottom of its content.
 */
public interface AutoLoadCallBack {
	/**
	 * Called on every scroll step that ends at the bottom, so it can come many times in a row.
	 */
	public void onScrollBottom();
}
