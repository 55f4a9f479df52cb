package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The video end card's images: plain placeholders, each one solid shape in its own colour
 * (variant: the end card's colour set, 0 or 1). Each call makes a new bitmap, so whoever shows it
 * may recycle it.
 */
class EndCardResources {

	private static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The ad area behind the title: light for image variant 0, dark for 1. */
	static Bitmap getBackgroundBitmap(int variant) {
		return solid(16, 16, variant == 0 ? 0xFFF2F2F2 : 0xFF333333);
	}

	/** The small mark in the go button. */
	static Bitmap getButtonIconBitmap(int variant) {
		return solid(24, 24, variant == 0 ? 0xFFB35A00 : 0xFF0A5A2A);
	}

	/** A rating star filled 0 (empty) to 5 (full) fifths: grey turning gold. */
	static Bitmap getStarBitmap(int variant, int fifths) {
		int full = variant == 0 ? 0xFFFFB400 : 0xFF1ED760;
		int empty = 0xFFC8C8C8;
		float f = Math.max(0, Math.min(5, fifths)) / 5f;
		int color = Color.rgb(
				(int) (Color.red(empty) + (Color.red(full) - Color.red(empty)) * f),
				(int) (Color.green(empty) + (Color.green(full) - Color.green(empty)) * f),
				(int) (Color.blue(empty) + (Color.blue(full) - Color.blue(empty)) * f));
		return solid(20, 20, color);
	}

	/** The close button: a red square. */
	static Bitmap getCloseBitmap() {
		return solid(24, 24, 0xFFD03030);
	}

	/** The replay button: a blue square. */
	static Bitmap getReplayBitmap() {
		return solid(24, 24, 0xFF3060D0);
	}

	/** The ad network's mark: a grey bar. */
	static Bitmap getLogoBitmap() {
		return solid(48, 16, 0xFF808080);
	}

	/** The upper half of the go button, lighter than the lower. */
	static Drawable getButtonTopDrawable(Context context, int variant) {
		return shape(context, variant == 0 ? 0xFFFFA64D : 0xFF4FE08A, true);
	}

	static Drawable getButtonBottomDrawable(Context context, int variant) {
		return shape(context, variant == 0 ? 0xFFFF8A1A : 0xFF1DB954, false);
	}

	private static Drawable shape(Context context, int color, boolean top) {
		float r = 8 * context.getResources().getDisplayMetrics().density;
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadii(top ? new float[] { r, r, r, r, 0, 0, 0, 0 } : new float[] { 0, 0, 0, 0, r, r, r, r });
		return d;
	}
}
