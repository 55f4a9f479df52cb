/*
 * Draws a full-width colored bar along the strip's bottom edge and a white block centered on the
 * screen, twice as wide as the text "PREMIUM PICKS" measured at 8 dp. The block's edges come once
 * from the display width in the constructor; in edit mode they stay 0.
 */
package com.torlerio.whafflock.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

public class CustomPagerTabStrip extends PagerTabStrip {

    private final Paint mTabPaint = new Paint();
    float density;

    int textLeft, textRight;
    int  screenWidth;



    public CustomPagerTabStrip(Context context) {
        this(context, null);
    }

    public CustomPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;

        // The context must be an Activity, or the cast throws ClassCastException.
        Activity parent = (Activity) context;
        screenWidth = parent.getWindowManager().getDefaultDisplay().getWidth();
        density = context.getResources().getDisplayMetrics().density;

        Rect rec = new Rect();
        Paint pain = new Paint();
        pain.setTextSize(8*density);
        pain.getTextBounds("PREMIUM PICKS", 0, "PREMIUM PICKS".length(), rec);
        textLeft = (screenWidth/2 - (rec.width()));
        textRight = (screenWidth/2 + (rec.width()));

        init();
    }


    public void init() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The white block rises 6 dp from the bottom, over the 3.5 dp bar drawn before it.
        float textTop = getHeight()-(6*density);

        mTabPaint.setColor(0xFFFF4C2F);
        canvas.drawRect(0, getHeight() - 3.5f*density, getWidth(), getHeight(), mTabPaint);

        mTabPaint.setColor(Color.WHITE);
        canvas.drawRect(textLeft, textTop, (textRight) , getHeight(), mTabPaint);
    }
}
