package com.galvovex.bjkx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.galvovex.bjkx.R;

/**
 * Horizontal bar, 0 to 100, of a download's progress, drawn in the colours of the download's
 * state.
 */
public class CustomProgressBar extends ProgressBar {

	/** Style of a running download. */
	private static final int STYLE_DOWNLOADING = 1;

	/** Style of a stopped or paused download. */
	private static final int STYLE_PAUSED = 2;

	/** Style of a failed download. */
	private static final int STYLE_ERROR = 3;

	private int mStyle;

	public CustomProgressBar(Context context, AttributeSet attrs) {
		// The horizontal style is the default attribute, so attributes given in XML still apply
		// over it.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
		setCustomProgressStyle(STYLE_DOWNLOADING);
	}

	/**
	 * 1 downloading, 2 stopped, 3 failed; any other value draws as downloading.
	 */
	public void setCustomProgressStyle(int style) {
		// mStyle starts at 0, so the constructor's call always gets through; a repeated style
		// keeps its drawable.
		if (style == mStyle) {
			return;
		}
		mStyle = style;
		// Read before the drawable is replaced, so the same progress can be put back.
		int progress = getProgress();
		int res;
		if (style == STYLE_PAUSED) {
			res = R.drawable.custom_progress_paused1;
		} else if (style == STYLE_ERROR) {
			res = R.drawable.custom_progress_failed1;
		} else {
			res = R.drawable.custom_progress_downloading1;
		}
		setProgressDrawable(getResources().getDrawable(res));
		// A new drawable starts at level 0; this draws the current progress on it.
		setProgress(0);
		setProgress(progress);
	}
}
