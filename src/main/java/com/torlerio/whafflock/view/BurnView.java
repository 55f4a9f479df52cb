/*
 * Fills its bounds with its drawable at cover scale and slides it sideways so a chosen point,
 * given as a percentage of the image width, sits at the center. setAxis switches to matrix scaling
 * and waits for the real size through ViewObserverUtil before building the matrix; a negative axis
 * or a matrix error falls back to center-crop.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torlerio.whafflock.util.LogUtil;
import com.torlerio.whafflock.util.ViewObserverUtil;

public class BurnView extends AppCompatImageView {



    public BurnView(Context context) {
        super(context);
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public BurnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public BurnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    float axis =-1;
    public void setAxis(int dp, float axis){

        // Percent becomes a fraction, e.g. 25 gives 0.25, a point a quarter of the way across the
        // image.
        this.axis = axis/100f;
        if(this.axis<0){
            setScaleType(ImageView.ScaleType.CENTER_CROP);
            return ;
        }
        setScaleType(ImageView.ScaleType.MATRIX);

        ViewObserverUtil.getRealSize(this, new ViewObserverUtil.OnViewObservered() {
            @Override
            public void callback(int vW, int vH) {

                Drawable d = getDrawable();
                // Bails out before dividing by intrinsic sizes or using a view that has no size
                // yet.
                if (d == null
                        || d.getIntrinsicHeight() <= 0
                        || d.getIntrinsicWidth() <=0
                        || getWidth() <=0
                        || getHeight() <=0
                        ) { return; }

                try {

                    int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
                    final Matrix matrix = new Matrix();

                    matrix.set(getMatrix());

                    float scale = 1;



                    float hscale = vheight / (float)d.getIntrinsicHeight();
                    float wscale = vwidth / (float)d.getIntrinsicWidth();


                    // The larger ratio makes the image cover the padded area on both axes, as
                    // center-crop does.
                    if(wscale > hscale){
                        scale = wscale;
                    }else{
                        scale = hscale;
                    }
                    matrix.setScale(scale,scale);

                    float totW2 =    d.getIntrinsicWidth()*scale;
                    float totH =    d.getIntrinsicHeight() *scale;

                    // center the axis point horizontally, clamped so the image still covers the view
                    float axisPos  =  axis*-totW2 + vwidth/2;


                    // finalMax is the leftmost offset that still covers the right edge. Example:
                    // vwidth 1000, scaled width 2000; axis 0.25 gives 0, axis 0.75 gives -1000,
                    // which equals finalMax, and axis 0.1 gives 300, clamped to 0 so no gap shows
                    // at the left.
                    float finalMax = -totW2  + vwidth;

                    if(axisPos  > 0){
                        axisPos  = 0;
                    }

                    if(axisPos < finalMax){
                        axisPos = finalMax;
                    }

                    LogUtil.D("axis-" + axis +", xTranslation:" + axisPos );
                    // The vertical offset centers the scaled image in the padded height.
                    matrix.postTranslate(
                            axisPos ,
                            vheight/2 - totH/2
                    );

                    setImageMatrix(matrix);
                } catch (Exception e) {
                    LogUtil.E("matrix error--" + e.toString());
                    setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        });



    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }



}
