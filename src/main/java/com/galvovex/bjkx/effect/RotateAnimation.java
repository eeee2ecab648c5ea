package com.galvovex.bjkx.effect;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Half a turn of the view about its vertical axis through (centerX, centerY), like turning a card
 * over: forward turns it one way, otherwise the other. The second half is drawn turned back by 180
 * degrees, so the view that is swapped in at the middle is not mirrored. The listener is told the
 * interpolated time of each frame.
 */
public class RotateAnimation extends Animation {

	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}

	private static final long DURATION = 800;

	private static final float DEPTH_Z = 310.0f;

	private final float mCenterX;

	private final float mCenterY;

	private final boolean mForward;

	private Camera mCamera;

	private InterpolatedTimeListener mListener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		mCenterX = centerX;
		mCenterY = centerY;
		mForward = forward;
		setDuration(DURATION);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		mListener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// A new Camera on each initialize; applyTransformation uses it, so it must not run before
		// initialize.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Called on every frame with the same time that drives the turn, before the matrix is
		// built.
		if (mListener != null) {
			mListener.interpolatedTime(interpolatedTime);
		}
		// Runs 0 to 180 degrees. Past the half it drops by 180, e.g. 0.75 gives 135 - 180 = -45,
		// so the swapped-in face turns back towards flat.
		float degrees = 180.0f * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180.0f;
		}
		if (!mForward) {
			degrees = -degrees;
		}
		// Deepest at the middle of the turn, back in place at either end.
		float depth = DEPTH_Z * (0.5f - Math.abs(interpolatedTime - 0.5f));
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, depth);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// The turn is about (centerX, centerY): that point is moved to the origin before the
		// camera matrix and back after it.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
