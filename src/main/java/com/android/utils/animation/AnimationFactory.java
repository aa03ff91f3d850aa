/*
 * Builds a two-part card flip: an outgoing half that turns from flat to edge-on about the vertical
 * center line, and an incoming half that turns from edge-on back to flat, both sharing one
 * interpolator.
 */
package com.android.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/**
	 * Card flip: returns {out animation of from, in animation of to}, each half of the duration.
	 */
	public static Animation[] flipAnimation(View from, View to, FlipDirection dir, long duration, Interpolator interpolator) {
		// LEFT_RIGHT gives +1, so out turns 0 to 90 and in turns -90 to 0; RIGHT_LEFT mirrors
		// both.
		float sign = dir == FlipDirection.LEFT_RIGHT ? 1 : -1;
		if (interpolator == null) {
			interpolator = new AccelerateDecelerateInterpolator();
		}
		Animation out = new FlipAnimation(0, sign * 90);
		out.setDuration(duration / 2);
		out.setInterpolator(interpolator);
		Animation in = new FlipAnimation(-sign * 90, 0);
		in.setDuration(duration / 2);
		// The in half waits for the out half: for duration 600, out runs 0 to 300 ms and in 300 to
		// 600 ms, and an odd duration loses 1 ms to integer division.
		in.setStartOffset(duration / 2);
		in.setInterpolator(interpolator);
		return new Animation[] { out, in };
	}

	static class FlipAnimation extends Animation {
		private final float fromDegrees, toDegrees;
		private float centerX, centerY;
		private final Camera camera = new Camera();

		FlipAnimation(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The view's size first arrives here, so the pivot is set before any frame is drawn.
			centerX = width / 2f;
			centerY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			// save and restore keep one frame's rotation from adding to the next.
			camera.save();
			camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			// Camera rotates about the origin, the view's top-left corner; shifting by minus the
			// center before and back after turns the view about its center.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
