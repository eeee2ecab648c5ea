package com.galvovex.bjkx.widget;

/**
 * Told by a FlipPageWidget when a flip starts and ends, and when a flip to the previous or next
 * page is refused because that direction was stopped.
 */
public interface IFlipWidgetListener {
	/**
	 * Not called when a drag settles back on the same page.
	 */
	public void onFlipStarted();

	public void onFlipCompleted();

	public void onNotFlipPre();

	public void onNotFlipNext();
}
