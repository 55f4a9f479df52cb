/*
 * Draws a three-by-three pattern lock and turns a drag across its cells into a string of cell
 * numbers. Once the view has a real size, viewInit lays out nine cell views in a centered square,
 * with a LineView above them. onTouchEvent then passes each touch point to patterTouchCheck, which
 * marks the cell hit, appends its digit to partternData and hands the LineView a fixed segment,
 * while onTouchEvent keeps a live segment under the finger. The OnPatternDetect listener hears
 * each touch down and, on release, gets the digits if at least four cells were hit; showError and
 * reset let the caller mark or clear that result.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Vibrator;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.ScreenTool;
import com.torlerio.whafflock.util.ViewObserverUtil;

import java.util.ArrayList;

public class LockPattern extends FrameLayout {

    /**
     * Inset in pixels (35dp) between the view edges and the grid square; margin (30dp) is the gap
     * between neighbouring cells.
     */
    float padding;
    float margin;

    int screenWidth;

    float mWidth;
    float mHeight;

    float startX;
    float startY;

    float cols = 3;
    /**
     * One entry per cell in row-major order, filled once by viewInit; the list being non-empty is
     * what stops a second layout.
     */
    ArrayList<PatterInfo> mParPatterInfos;
    /**
     * Digits of the cells hit so far, in hit order, e.g. "1235" for a drag along the top row and
     * then down to the centre.
     */
    String partternData = "";
    LineView lineView;
    Vibrator vibrator;
    /**
     * Center of the last cell hit, where the next fixed segment and the live finger line begin;
     * null until the first hit of a drag.
     */
    PointF startPoint;
    PointF endPoint;
    final int errorColor = Color.parseColor("#f5c143");
    /**
     * Ancestor pager found by viewInit; during a drag it is told not to intercept touches, so
     * moves draw the pattern instead of paging.
     */
    CustomViewPager customViewPager;
    Context mContext;

    public interface OnPatternDetect {
        void onPatternEnd(String numbers);
        void onPatternStart();
    }

    OnPatternDetect mOnPatternDetect;

    public LockPattern(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LockPattern(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LockPattern(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){

        screenWidth = ScreenTool.getRealScreenSize(mContext).x;

        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mParPatterInfos = new ArrayList<>();
        margin = CommonUtil.convertDpToPixel(30,getContext());
        padding = CommonUtil.convertDpToPixel(35,getContext());
        // Cell sizes depend on the measured width and height, so the grid is built from this size
        // callback rather than in the constructor.
        ViewObserverUtil.getRealSize( this, new ViewObserverUtil.OnViewObservered() {
            @Override
            public void callback(int width, int height) {
                viewInit();
            }
        });

    }

    public void vibrate(long time){
        vibrator.vibrate(time);
    }

    /**
     * Marks the current attempt as wrong until reset restores the off drawable and white lines;
     * lineView exists only after viewInit.
     */
    public void showError(){
        for (PatterInfo p : mParPatterInfos){
            if(p.checked){
                p.v.setBackgroundResource(R.drawable.pattern_wrong);
            }
        }
        lineView.setColor(errorColor);
    }

    public void setOnPatternDetect(OnPatternDetect onPatternDetect) {
        this.mOnPatternDetect = onPatternDetect;
    }

    private void viewInit(){
        // Stops a second size callback from adding another nine cells and another LineView.
        if(mParPatterInfos.size() > 0)
            return;
        mWidth = getWidth() - (padding * 2);
        mHeight = getHeight() - (padding * 2);

        // The pager is taken as the fourth ancestor; if a parent is missing or is not a
        // CustomViewPager, the exception is swallowed and the field stays null, which onTouchEvent
        // checks.
        try {
            if( customViewPager == null )
                customViewPager = (CustomViewPager) getParent().getParent().getParent().getParent();
        }
        catch (Exception e){

        }

        float mLenth = Math.min(mWidth, mHeight);

        // Side of one cell: the square minus the gaps between cells, split evenly. Example: a 400
        // x 500 px view with padding 35 and margin 30 gives inner size 330 x 430, side 330, w =
        // (330 - 60) / 3 = 90.
        float w = (mLenth - (margin * (cols - 1))) / cols;

        // The grid is centered along the longer side; in the example startX = 0 and startY = (430
        // - 330) / 2 = 50, which the padding below turns into 35 and 85.
        if(mWidth > mHeight){
            startY = 0;
            startX = (mWidth - mLenth) / 2;
        }
        else{
            startX = 0;
            startY = (mHeight - mLenth) / 2;
        }

        startX += padding;
        startY += padding;

        // Cells are numbered 1 to 9 row by row from the top left; these numbers are the pattern's
        // digits.
        int mNumber = 1;
        for(int row = 0; row < cols; row++){
            for (int col = 0; col < cols; col++){

                PatterInfo patterInfo = new PatterInfo();
                patterInfo.number = mNumber++;

                // Each cell sits after col cells and col gaps; in the example row 1, col 2 gives l
                // = 60 + 35 + 180 = 275 and t = 30 + 85 + 90 = 205.
                float l = margin * col + startX + w * col;
                float t = margin * row + startY + w * row;
                float r = l + w;
                float b = t + w;

                View v = new View(getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)w, (int) w);
                lp.topMargin = (int)t;
                lp.leftMargin = (int)l;
                v.setLayoutParams(lp);
                int mace =  R.drawable.pattern_off;
                v.setBackgroundResource(mace);

                RectF mRectF = new RectF(l, t, r , b);

                float x = mRectF.centerX();
                float y = mRectF.centerY();
                // touch area is 70% of the cell
                float mk = mRectF.width() * 0.5f * 0.7f;

                // Hits are tested against a smaller square around the cell center: half side 45 *
                // 0.7 = 31.5 in the example, a 63 px touch area, so a drag passing near a cell's
                // edge does not hit it.
                patterInfo.rectF = new RectF(x - mk, y - mk, x + mk , y + mk);
                patterInfo.v = v;
                this.addView(v);
                mParPatterInfos.add(patterInfo);

            }
        }

        lineView = new LineView(getContext());
        lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(lineView);

    }

    /**
     * Takes at most the first unhit cell containing the point; hit cells are skipped, so no digit
     * appears twice in one pattern.
     */
    private void patterTouchCheck(float x, float y){
        if(mParPatterInfos == null)
            return;

        for(PatterInfo p : mParPatterInfos){
            if(!p.checked && p.rectF.contains(x, y)){
                p.checked = true;
                vibrate(20);
                partternData += String.valueOf(p.number);

                // The first hit only records where the line starts; each later hit adds a segment
                // from the previous center to this one and moves the start forward.
                if(startPoint == null){
                    startPoint = new PointF(p.rectF.centerX(),p.rectF.centerY());
                }
                else{
                    endPoint = new PointF(p.rectF.centerX(),p.rectF.centerY());
                    lineView.setLine(new PointF[]{new PointF(startPoint.x , startPoint.y), new PointF(endPoint.x, endPoint.y)});
                    startPoint = endPoint;
                }

                p.v.setBackgroundResource(R.drawable.pattern_on);
                ViewCompat.setScaleX(p.v,1.2f);
                ViewCompat.setScaleY(p.v,1.2f);
                ViewCompat.animate(p.v).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).setDuration(400).start();

                // One touch event hits at most one cell, so a fast move that jumps over a cell
                // leaves it unhit.
                break;
            }
        }

    }

    /**
     * Before viewInit the list is empty and lineView null, so only the fields are cleared.
     */
    public void reset() {
        startPoint = null;
        endPoint = null;
        partternData = "";

        if (mParPatterInfos != null){
            for(PatterInfo p : mParPatterInfos){
                p.checked = false;
                int mace =  R.drawable.pattern_off;
                p.v.setBackgroundResource(mace);
            }
        }
        if ( lineView != null ) lineView.clear();
    }

    class PatterInfo {
        public Bitmap bm;
        public RectF rectF;
        public int number;
        View v;
        boolean checked;

    }

    /**
     * Overlay drawing the fixed segments between hit cells plus one live segment that follows the
     * finger.
     */
    class LineView extends View{

        /**
         * Setting all four values to 0 is how the other methods hide the live segment.
         */
        PointF[] currentLine = new PointF[]{new PointF(),new PointF()};
        ArrayList<PointF[]> lineInfo = new ArrayList<>();
        Paint paint;

        public LineView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(CommonUtil.convertDpToPixel(2,getContext()));
            paint.setColor(Color.WHITE);
        }

        public void setColor(int color){
            paint.setColor(color);
            invalidate();
        }

        public void clear(){
            lineInfo.clear();
            paint.setColor(Color.WHITE);
            realTimeLineDraw(0,0,0,0);
        }

        /**
         * Adding a segment also hides the live line until the next move redraws it from the new
         * start.
         */
        public void setLine(PointF[] p){
            lineInfo.add(p);
            realTimeLineDraw(0,0,0,0);
        }

        public void realTimeLineDraw(float startX, float startY ,float endX, float endY){
            currentLine[0].x = startX;
            currentLine[0].y = startY;
            currentLine[1].x = endX;
            currentLine[1].y = endY;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            for (PointF[] p : lineInfo){
                canvas.drawLine(
                        p[0].x,
                        p[0].y,
                        p[1].x,
                        p[1].y,
                        paint);
            }
            if(currentLine != null) canvas.drawLine(
                    currentLine[0].x,
                    currentLine[0].y,
                    currentLine[1].x,
                    currentLine[1].y,
                    paint);

        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(mOnPatternDetect != null)
                    mOnPatternDetect.onPatternStart();
                // Each new touch starts a fresh attempt, clearing any shown result or error.
                reset();
                // fall through to handle the touch point like a move
            case MotionEvent.ACTION_MOVE:

                // Repeated on every move so the pager stays out of the whole gesture.
                if ( customViewPager != null)
                    customViewPager.requestDisallowInterceptTouchEvent(true);

                // lineView exists only after viewInit, so touches before layout only reach the
                // start callback.
                if(lineView != null){
                    if(startPoint != null)
                        lineView.realTimeLineDraw(startPoint.x, startPoint.y, event.getX(), event.getY());
                    patterTouchCheck(event.getX(),event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if ( customViewPager != null)
                    customViewPager.requestDisallowInterceptTouchEvent(false);
                if(lineView != null){
                    lineView.realTimeLineDraw(0,0,0,0);
                    // Four or more digits count as a pattern and stay shown for the listener to
                    // judge, e.g. with showError; three or fewer are cleared with no callback.
                    if(partternData.length() > 3 ){
                        if(mOnPatternDetect != null)
                            mOnPatternDetect.onPatternEnd(partternData);
                    }
                    else{
                        reset();
                    }
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the moves and the release coming to this view after the
        // down.
        return true;
    }
}
