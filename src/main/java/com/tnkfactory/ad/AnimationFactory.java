/*
 * Builds new enter and exit view animations from an integer code. Codes 2 to 10 map to fades,
 * slides, spins and zooms, and any other code maps to a 300 ms fade. getEnterAnimation and
 * getExitAnimation size their slides against the parent, while the Alt pair sizes them against the
 * view itself. Both pairs share the private composite builders, which return AnimationSets with no
 * duration, so each caller sets its own. Each call constructs a new Animation, so no instance is
 * shared between views or calls.
 */
package com.tnkfactory.ad;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 애니메이션 팩토리입니다.
 *
 */
class AnimationFactory {
	/**
	 * Every branch assigns a, so the result is never null; code 2 and the default both give a 300
	 * ms fade in, so unknown codes such as 0 or 11 still animate.
	 */
	public static Animation getEnterAnimation(int animationCode) {
		Animation a = null;
		switch (animationCode) {
			case 2 :
				// Fade in
				a = new AlphaAnimation(0, 1);
				a.setDuration(300);
				break;
	
			// RELATIVE_TO_PARENT values are fractions of the parent's size: the view starts 1.0
			// parent height below its place and ends at offset 0, so in an 800 px tall parent it
			// travels 800 px upward in 200 ms.
			case 3 :
				// Slide down to up
				a = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 1f,
						Animation.RELATIVE_TO_PARENT, 0);
				a.setDuration(200);
				break;
	
			case 4 :
				// Slide up to down
				a = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, -1,
						Animation.RELATIVE_TO_PARENT, 0);
				a.setDuration(200);
				break;
	
			// A start X of -1 puts the view one parent width to the left before it slides to its
			// layout position.
			case 5 :
				// Slide left to right
				a =	new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, -1,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0);
				a.setDuration(200);
				break;
	
			case 6 :
				// Slide right to left
				a =	new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 1,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0);
				a.setDuration(200);
				break;
	
			case 7 :
				// Rotation zoom in
				a = createRotateIn();
				// The builders give their children no duration, so the duration set here on the
				// returned set is what AnimationSet applies to the rotate and scale together.
				a.setDuration(500);
				break;
	
			case 8 :
				// Accelerate Slide
				a = createAccelerateSlide();
				a.setDuration(400);
				break;
	
			case 9 :
				// Zoom in & Fade in
				a = createGrowFade();
				a.setDuration(200);
				break;
	
			case 10 :
				// Shrink in & Fade in
				a = createZoomInFade();
				a.setDuration(200);
				break;
	
				// Default : Fade in
			default :
				a = new AlphaAnimation(0, 1);
				a.setDuration(300);
				break;
		}

		return a;
	}

	/**
	 * Zoom in fade
	 */
	private static Animation createZoomInFade() {

		// Scaling from 2 to 1 about the view's centre (pivot 0.5, 0.5 of its own size) shrinks it
		// into place from double size while the alpha track fades it in.
		ScaleAnimation s = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation f = new AlphaAnimation(0, 1);

		// false keeps each child's own interpolator instead of making the scale and fade share
		// one.
		AnimationSet a = new AnimationSet(false);
		a.addAnimation(s);
		a.addAnimation(f);
		return a;
	}

	/**
	 * Accelerate Slide
	 */
	private static Animation createAccelerateSlide() {

		Rotate3dAnimation rotate = new Rotate3dAnimation(-86f, 0, 0.5f, 0.5f, 0.75f, 0);
		TranslateAnimation transX = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -0.6f,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		// Pivot X 0 keeps the left edge fixed while the view grows from 40% to full size, so with
		// the slide from -0.6 parent widths it enters from the left as it grows.
		ScaleAnimation scaleA = new ScaleAnimation(0.4f, 1, 0.4f, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);

		// true makes the children share the set's interpolator, so the AccelerateInterpolator
		// below drives the rotate, slide and scale together.
		AnimationSet a = new AnimationSet(true);
		a.addAnimation(rotate);
		a.addAnimation(transX);
		a.addAnimation(scaleA);
		a.setInterpolator(new AccelerateInterpolator());
		return a;
	}

	/**
	 * Rotate zoom in
	 */
	private static Animation createRotateIn() {

		// 0 to 720 degrees is two full clockwise turns about the centre while the scale grows the
		// view from nothing to full size.
		RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ScaleAnimation s = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet a = new AnimationSet(false);
		a.addAnimation(rotate);
		a.addAnimation(s);
		return a;
	}

	/**
	 * Zoom in & Fade-in
	 */
	private static Animation createGrowFade() {

		// Starting at 20% size rather than 0 gives a shorter grow than createRotateIn, paired with
		// a fade in.
		ScaleAnimation s = new ScaleAnimation(0.2f, 1, 0.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation f = new AlphaAnimation(0, 1);

		AnimationSet a = new AnimationSet(false);
		a.addAnimation(s);
		a.addAnimation(f);
		return a;
	}

	/**
	 * Uses the same codes as getEnterAnimation but moves views out; slide exits here run 300 ms
	 * against 200 ms on entry, and unknown codes fall back to a 300 ms fade out.
	 */
	public static Animation getExitAnimation(int animationCode) {
		Animation a = null;
		switch (animationCode) {
			case 2 :
				// Fade out
				a = new AlphaAnimation(1, 0);
				a.setDuration(300);
				break;

			// The Y offset goes from 0 to +1 parent height, so the view leaves by moving downward,
			// ending one parent height below its place.
			case 3 :
				// Slide down to up end
				a = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 1f);

				a.setDuration(300);
				break;

			case 4 :
				// Slide up to down end
				a = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, -1);
				a.setDuration(300);
				break;

			// Ending at -1 parent width moves the view out through the left side.
			case 5 :
				// Slide left to right end
				a =	new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, -1,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0);
				a.setDuration(300);
				break;

			case 6 :
				// Slide right to left end
				a =	new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 1,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0);
				a.setDuration(300);
				break;

			case 7 :
				// Rotation Zoom out
				a = createRotateOut();
				a.setDuration(600);
				break;

			case 8 :
				// Decelerate slide
				a = createDecelerateSlide();
				a.setDuration(600);
				break;

			case 9 :
				// Zoom out fade out
				a = createZoomOutFade();
				a.setDuration(300);
				break;

			case 10 :
				// Shrink out & fade-out
				a = createShrinkFade();
				a.setDuration(200);
				break;

				// Default : Fade out
			default :
				a = new AlphaAnimation(1, 0);
				a.setDuration(300);
				break;
		}

		return a;
	}

	/**
	 * Zoom out fade
	 */
	private static Animation createZoomOutFade() {
		// Grows from 1 to 2 times about the centre while fading out, the reverse of
		// createZoomInFade.
		ScaleAnimation s = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation f = new AlphaAnimation(1, 0);

		AnimationSet a = new AnimationSet(false);
		a.addAnimation(s);
		a.addAnimation(f);
		return a;
	}

	/**
	 * Rotate zoom out
	 */
	private static Animation createRotateOut() {

		// The negative angle gives two full counter-clockwise turns while the view shrinks to
		// zero, the opposite spin to createRotateIn.
		RotateAnimation rotate = new RotateAnimation(0, -720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ScaleAnimation s = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet a = new AnimationSet(false);
		a.addAnimation(rotate);
		a.addAnimation(s);
		return a;
	}

	/**
	 * Decelerate Slide
	 */
	private static Animation createDecelerateSlide() {

		Rotate3dAnimation rotate = new Rotate3dAnimation(0, 90f, 0, 0.5f, 0.75f, 0);
		// An end X of 1.2 parent widths carries the view 0.2 widths beyond a full parent-width
		// shift to the right.
		Animation transX = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1.2f,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		// Only the slide gets the DecelerateInterpolator; the set is built with false, so the
		// rotate keeps its own interpolator.
		transX.setInterpolator(new DecelerateInterpolator());

		AnimationSet a = new AnimationSet(false);
		a.addAnimation(rotate);
		a.addAnimation(transX);
		return a;
	}

	/**
	 * Shrinks from full size to 20% about the centre while fading out, the reverse of
	 * createGrowFade.
	 */
	private static Animation createShrinkFade() {
		ScaleAnimation s = new ScaleAnimation(1, 0.2f, 1, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation f = new AlphaAnimation(1, 0);

		AnimationSet a = new AnimationSet(false);
		a.addAnimation(s);
		a.addAnimation(f);
		return a;
	}

	// //////////////////////////////////////////////
	// 자기 크기 기준 슬라이드 애니메이션
	// //////////////////////////////////////////////
	public static Animation getEnterAnimationAlt(int animationCode) {
		// RELATIVE_TO_SELF slides travel by the view's own size, not the parent's: a 100 px tall
		// view in an 800 px parent moves 100 px over 500 ms. Codes 7 and 8 reuse the shared
		// builders, and the slide in createAccelerateSlide is still parent-relative.
		Animation a = null;
		switch (animationCode) {
			case 2 :
				// Fade in
				a = new AlphaAnimation(0, 1);
				a.setDuration(300);
				break;

			case 3 :
				// Slide down to up
				a = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0);
				a.setDuration(500);
				break;

			case 4 :
				// Slide up to down
				a = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -1,
						Animation.RELATIVE_TO_SELF, 0);
				a.setDuration(500);
				break;

			case 5 :
				// Slide left to right
				a =	new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -1,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				a.setDuration(500);
				break;

			case 6 :
				// Slide right to left
				a =	new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				a.setDuration(500);
				break;

			case 7 :
				// Rotation zoom in
				a = createRotateIn();
				a.setDuration(500);
				break;

			case 8 :
				// Accelerate Slide
				a = createAccelerateSlide();
				a.setDuration(400);
				break;

			case 9 :
				// Zoom in & Fade in
				a = createGrowFade();
				a.setDuration(300);
				break;

			case 10 :
				// Shrink in & Fade in
				a = createZoomInFade();
				a.setDuration(300);
				break;

				// Default : Fade in
			default :
				a = new AlphaAnimation(0, 1);
				a.setDuration(300);
				break;
		}

		return a;
	}

	/**
	 * For codes 3 to 6 these self-relative exits move opposite to getExitAnimation's: code 3 ends
	 * one own height up, code 4 one height down, code 5 one width right and code 6 one width left.
	 */
	public static Animation getExitAnimationAlt(int animationCode) {
		Animation a = null;
		switch (animationCode) {
			case 2 :
				// Fade out
				a = new AlphaAnimation(1, 0);
				a.setDuration(300);
				break;

			case 3 :
				// Slide down to up end
				a = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -1f);

				a.setDuration(500);
				break;

			case 4 :
				// Slide up to down end
				a = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, +1);
				a.setDuration(500);
				break;

			case 5 :
				// Slide left to right end
				a =	new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				a.setDuration(500);
				break;

			case 6 :
				// Slide right to left end
				a =	new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -1,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				a.setDuration(500);
				break;

			case 7 :
				// Rotation Zoom out
				a = createRotateOut();
				a.setDuration(600);
				break;

			case 8 :
				// Decelerate slide
				a = createDecelerateSlide();
				a.setDuration(600);
				break;

			case 9 :
				// Zoom out fade out
				a = createZoomOutFade();
				a.setDuration(300);
				break;

			case 10 :
				// Shrink out & fade-out
				a = createShrinkFade();
				// Code 10 runs 300 ms here against 200 ms in getExitAnimation.
				a.setDuration(300);
				break;

				// Default : Fade out
			default :
				a = new AlphaAnimation(1, 0);
				a.setDuration(300);
				break;
		}

		return a;
	}
}
