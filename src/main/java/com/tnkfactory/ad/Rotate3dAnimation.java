package com.tnkfactory.ad;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view about the Y axis while scaling it. The pivot values start as fractions of the
 * parent and are turned into pixels in initialize.
 */
class Rotate3dAnimation extends Animation {
	private float fromDegrees;
	private float toDegrees;
	private float pivotX;
	private float pivotY;
	private Camera camera;
	private int scaleMode;
	private float scaleAmount;

	/**
	 * Creates a new 3D rotation on the Y axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around a center point on the 2D space, definied by a pair of
	 * X and Y coordinates, called centerX and centerY. While rotating, the view
	 * is also scaled according to the scale mode.
	 * 
	 * @param fromDegrees
	 *            the start angle of the 3D rotation
	 * @param toDegrees
	 *            the end angle of the 3D rotation
	 * @param pivotX
	 *            the X center of the 3D rotation
	 * @param pivotY
	 *            the Y center of the 3D rotation
	 * @param scaleAmount
	 *            the smallest scale used while animating
	 * @param scaleMode
	 *            1 scales up, 2 scales down, 3 scales down then up
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float pivotX,
			float pivotY, float scaleAmount, int scaleMode) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.scaleAmount = scaleAmount;
		this.scaleMode = scaleMode;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// Linear angle interpolation: from 0 to 90 at time 0.5 gives 45 degrees.
		float degrees = fromDegrees
				+ ((toDegrees - fromDegrees) * interpolatedTime);

		final float centerX = pivotX;
		final float centerY = pivotY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		// Saving and restoring leaves the camera unchanged, so each frame rotates from zero
		// instead of adding to the last frame.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to the origin before the rotation and back after it makes the view turn
		// about (centerX, centerY) instead of its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);

		matrix.preScale(computeScale(interpolatedTime),
				computeScale(interpolatedTime), centerX, centerY);
	}

	/**
	 * With scaleAmount 0.5: mode 1 gives 0.5 to 1, mode 2 gives 1 to 0.5, and mode 3 gives 1, then
	 * 0.75 at t=0.25, 0.5 at t=0.5, and 1 again at t=1. Any other mode gives 1.
	 */
	private float computeScale(float interpolatedTime) {
		switch (scaleMode) {
		case 1: { // scale up
			return scaleAmount + (1.0f - scaleAmount) * interpolatedTime;

		}
		case 2: // scale down
			return 1.0f - (1.0f - scaleAmount) * interpolatedTime;
		case 3: // scale down, then up
			if (interpolatedTime > 0.5) {
				return scaleAmount + (1.0f - scaleAmount)
						* (interpolatedTime - 0.5f) * 2.0f;

			} else {
				return 1.0f - (1.0f - scaleAmount) * interpolatedTime * 2.0f;
			}
		default:
			return 1.0f;
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// RELATIVE_TO_PARENT multiplies the fraction by the parent size, so 0.5 on a 400 px parent
		// gives 200.
		pivotX = resolveSize(Animation.RELATIVE_TO_PARENT, pivotX, width,
				parentWidth);
		pivotY = resolveSize(Animation.RELATIVE_TO_PARENT, pivotY, height,
				parentHeight);

		// The camera is created only here, so applyTransformation must not run before initialize.
		camera = new Camera();
	}

}
