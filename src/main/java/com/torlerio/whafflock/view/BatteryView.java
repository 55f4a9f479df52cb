/*
 * Draws a battery icon bitmap, a partly transparent body and a solid white fill whose width
 * follows a percentage. Geometry is given on a 54×33 reference icon: orgRect, the body within it,
 * is scaled by view width over 54 into rect, and sizeCalc derives drawRect from rect and percent.
 * Both onSizeChanged and the size callback set up in init recompute the scale; only the size
 * change also stretches the bitmap to the view.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.ViewObserverUtil;

public class BatteryView extends View {

    final float orgW = 54;
    final float orgH = 33;
    /**
     * Battery body in reference pixels, 36 wide and 21 tall.
     */
    final RectF orgRect = new RectF(12,6, 48, 27);
    final RectF rect = new RectF();
    final RectF drawRect = new RectF();

    Bitmap bg;
    Paint paint ,paint2;
    Paint bitmapPaint;
    /**
     * Fill level in percent, starting full; values are used as given.
     */
    float percent =100;
    Context mContext;
    public BatteryView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.FILL);

        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.parseColor("#55ffffff"));
        paint2.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();
        bg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery );
        ViewObserverUtil.getRealSize(this, new ViewObserverUtil.OnViewObservered() {
            @Override
            public void callback(int width, int height) {
                scaled = width/orgW;
                rect.left = orgRect.left*scaled;
                rect.top = orgRect.top*scaled;
                rect.right = orgRect.right*scaled;
                rect.bottom = orgRect.bottom*scaled;

                sizeCalc();
            }
        });
    }

    float w, h;
    float scaled;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try{
        this.w = w;
        this.h = h;

        scaled = this.w/orgW;
        rect.left = orgRect.left*scaled;
        rect.top = orgRect.top*scaled;
        rect.right = orgRect.right*scaled;
        rect.bottom = orgRect.bottom*scaled;

        // The bitmap is stretched to the exact view size, so its aspect follows the view; an
        // exception anywhere in this block leaves the earlier geometry and bitmap.
        bg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery),w,h,true);

        sizeCalc();
        }catch (Exception e){

        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setBaterryPercent(float p){
        percent = p;
        sizeCalc();
        invalidate();
    }

    /**
     * Example at width 108: scaled is 2, rect runs from 24 to 96, and at 50% the fill is 36 wide,
     * from 60 to 96.
     */
    private void sizeCalc(){
        // the filled part grows from the right edge of the battery body
        float p = rect.width()*percent/100f;
        drawRect.left = rect.right- p;
        drawRect.right = rect.right;
        drawRect.bottom =  rect.bottom;
        drawRect.top =  rect.top;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bg !=null){
            canvas.drawBitmap(bg, 0, 0, bitmapPaint);

        }

        // The body is drawn before the fill so the white part paints over it.
        canvas.drawRect(rect, paint2);
        canvas.drawRect(drawRect, paint);

    }
}
