package com.galvovex.bjkx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the largest circle that fits the view (a round avatar).
 */
public class CircleImageView extends ImageView {

	private final Path mClip = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		mClip.reset();
		// Centred in the padded area, with a radius of half the shorter side, e.g. 100 by 80 gives
		// 40.
		mClip.addCircle(getPaddingLeft() + w / 2.0f, getPaddingTop() + h / 2.0f, Math.min(w, h) / 2.0f,
				Path.Direction.CW);
		// save and restore keep the clip from applying to anything drawn after this view.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
