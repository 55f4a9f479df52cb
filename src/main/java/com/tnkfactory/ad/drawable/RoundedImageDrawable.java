/*
 * Paints the bitmap through a clamped BitmapShader. Each bounds change rebuilds the shader's local
 * matrix to stretch the bitmap over the bounds, so draw only has to fill a rounded rectangle with
 * that paint. The corner radius is computed again on every draw from the current rect, so it
 * follows size changes.
 */
package com.tnkfactory.ad.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn with rounded corners, scaled to the bounds. The corner radius is a fraction of
 * the shorter side (0.19 gives an app-icon look). The context is not kept.
 */
public class RoundedImageDrawable extends Drawable {

	private final Bitmap bitmap;
	private final float radiusFraction;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF rect = new RectF();

	public RoundedImageDrawable(Context context, Bitmap bitmap, float radiusFraction) {
		this.bitmap = bitmap;
		this.radiusFraction = radiusFraction;
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		rect.set(bounds);
		Matrix m = new Matrix();
		// FILL scales x and y separately, so the aspect ratio is not kept: a 100x50 bitmap in
		// 200x200 bounds is scaled 2x across and 4x down.
		m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
		paint.getShader().setLocalMatrix(m);
	}

	@Override
	public void draw(Canvas canvas) {
		// For example, 96x120 bounds with a fraction of 0.19 give a radius of 96 * 0.19 = 18.24
		// px.
		float r = Math.min(rect.width(), rect.height()) * radiusFraction;
		canvas.drawRoundRect(rect, r, r, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// The rounded corners leave transparent pixels, so the drawable reports itself as
		// translucent even over an opaque bitmap.
		return PixelFormat.TRANSLUCENT;
	}
}
