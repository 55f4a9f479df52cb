/*
 * Clips the normal image drawing to the largest circle centred in the view, then strokes a ring
 * over its edge. Every constructor calls init for the same 2 dp white stroke, and setBorderColor
 * changes only the colour and redraws.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Image view drawn as a circle (profile photos), with an optional ring in the border colour.
 * The ring is not drawn while the colour is fully transparent.
 */
public class ImageViewRounded extends ImageView {
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageViewRounded(Context context) {
        super(context);
        init();
    }

    public ImageViewRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewRounded(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, so a 200 x 120 px view gives a circle of radius 60
        // at (100, 60).
        float radius = Math.min(cx, cy);

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving before the clip and restoring after keeps the circle clip off the ring drawn
        // below.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        if (Color.alpha(borderPaint.getColor()) != 0) {
            // Insetting by half the stroke keeps the ring inside the circle: at density 3 the
            // stroke is 6 px, so with radius 60 the ring is centred at 57.
            canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
        }
    }
}
