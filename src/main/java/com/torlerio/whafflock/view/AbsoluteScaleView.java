/*
 * Places child views by sizes and positions given on a 1080×1845 reference canvas and scales them
 * to the container's real size. Subclasses call init, then the add methods only queue views in
 * mViewInfos; addExecute, run when onLayout reports a change, attaches or resizes the queued
 * views. The first geometry seen for each view is kept in mOriginalParams, so every later layout
 * scales from the reference values and not from already scaled ones. Listeners get the scale from
 * the first addExecute that has views and are then dropped.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbsoluteScaleView extends FrameLayout {


    public static final float ORG_WIDTH = 1080;
    public static final float ORG_HEIGHT = 1845;

    interface OnAddedListener{
        void onAdd(float scale);
    }

    private List<OnAddedListener> mOnAddedListeners;
    /**
     * Ratio of real to reference size; stays 1 until the first changed layout.
     */
    protected float mScale =1;
    /**
     * Null until init runs, and every add method and addExecute dereference it.
     */
    private List<View> mViewInfos;
    private final Map<View, LayoutParams> mOriginalParams = new HashMap<>();

    public AbsoluteScaleView(Context context) {
        super(context);

    }

    public AbsoluteScaleView(Context context, AttributeSet attrs){
        super(context, attrs);

    }

    public AbsoluteScaleView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void init(){
        mViewInfos = new ArrayList<>();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            // The smaller ratio keeps content inside both axes, e.g. right 720 and bottom 1845
            // give min(0.667, 1.0) = 0.667. right and bottom are parent-relative coordinates, so
            // they equal the size when the view sits at the parent's origin.
            mScale = Math.min( (float)(right)/(float)(ORG_WIDTH),(float)(bottom)/(float)(ORG_HEIGHT));
            addExecute();
        }
    }

    protected View addResView(int resId, int width, int height, Point position){
        View v = new View(getContext());
        v.setBackgroundResource(resId);
        addSubView(v, width, height, position);
        return v;
    }

    protected View addResView(View v, int resId, int width, int height, Point position){
        v.setBackgroundResource(resId);
        addSubView(v, width, height, position);
        return v;
    }

    protected void addColorView(int bgClr, int width, int height, Point position){
        View v = new View(getContext());
        v.setBackgroundColor(bgClr);
        addSubView(v, width, height, position);
    }


    protected void addTextView(int textClr, int src, int width, int height, int fontSize, Point position){
        // Background resource 0 makes setBackgroundResource clear the background.
        addTextView(0, textClr, src, width, height, fontSize, position);
    }
    protected TextView addTextView(int bgClr, int textClr, int src, int width, int height, int fontSize, Point position){
        TextView tv = new TextView(getContext());
        tv.setBackgroundResource(bgClr);
        tv.setText(src);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(textClr);
        // The tag keeps the unscaled pixel size; getScaleLayout treats any tagged view as a
        // TextView and rescales its text from this value.
        tv.setTag(fontSize);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        addSubView(tv, width, height, position);
        return tv;
    }

    /**
     * Stores the reference geometry on the view and queues it; nothing is attached until
     * addExecute.
     */
    protected void addSubView(View v, int width, int height, Point position){
        LayoutParams params = new LayoutParams(
                width, height);

        params.leftMargin = position.x;
        params.topMargin = position.y;
        v.setLayoutParams(params);
        mViewInfos.add(v);

    }

    /**
     * Reads the drawable's pixel bounds without decoding the bitmap and uses them as the reference
     * size. The view is scaled at once with the current mScale but is neither queued nor attached
     * here, so the caller places it.
     */
    protected View addSubViewVirtual(int resId,  Point position){
        View v = new View(getContext());

        BitmapFactory.Options  op= new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, op);
        int imgWidth = op.outWidth;
        int imgHeight = op.outHeight;


        v.setBackgroundResource(resId);
        LayoutParams params = new LayoutParams(
                imgWidth, imgHeight);

        params.leftMargin = position.x;
        params.topMargin = position.y;
        v.setLayoutParams(params);

        getScaleLayout(v);

        return v;
    }

    /**
     * Adds only views that have no parent and just updates params of those already attached, so a
     * second layout with a new size resizes views instead of adding them twice.
     */
    public void addExecute(){
        if(mViewInfos.size() > 0){
            for(View v : mViewInfos){
                LayoutParams p = getScaleLayout(v);
                if(v.getParent()== null){
                    addView(v, p);
                }else{
                    v.setLayoutParams(p);
                }
            }

            if(mOnAddedListeners!= null){
                for(OnAddedListener listener : mOnAddedListeners){
                    listener.onAdd(mScale);
                }
                mOnAddedListeners.clear();
                mOnAddedListeners = null;
            }
        }
    }




    public int getScaleValue(float value){
        return (int)(value*mScale);
    }

    /**
     * Scales width, height and margins from the stored reference copy and writes them into the
     * view's own params, leaving MATCH_PARENT and WRAP_CONTENT as they are. A reference margin of
     * -1 centers on that axis: left only gives CENTER_HORIZONTAL, top only CENTER_VERTICAL, both
     * CENTER. Example at scale 0.5: width 200 with leftMargin 100 becomes width 100 at margin 50.
     */
    public LayoutParams getScaleLayout(View v) {
        LayoutParams p = (LayoutParams)(v.getLayoutParams());
        LayoutParams o = mOriginalParams.get(v);
        if (o == null) {
            o = new LayoutParams((MarginLayoutParams) p);
            mOriginalParams.put(v, o);
        }

        // views added through addTextView carry their font size as tag
        if (v.getTag() != null){
            TextView tv = ((TextView)v);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getScaleValue((Integer) tv.getTag()));
        }


        if (o.width != LayoutParams.MATCH_PARENT && o.width != LayoutParams.WRAP_CONTENT) {
            p.width = getScaleValue(o.width);
        }

        if (o.height != LayoutParams.MATCH_PARENT && o.height != LayoutParams.WRAP_CONTENT) {
            p.height = getScaleValue(o.height);
        }

        if (o.leftMargin == -1){
            p.gravity = Gravity.CENTER_HORIZONTAL;
        }else{
            p.leftMargin = getScaleValue(o.leftMargin);
        }

        if (o.topMargin == -1){
            p.gravity = o.leftMargin == -1 ? Gravity.CENTER : Gravity.CENTER_VERTICAL;
        }else{
            p.topMargin = getScaleValue(o.topMargin);
        }

        return p;
    }

   /**
    * Listeners pile up until the next addExecute that has queued views; after that the list is
    * nulled and a later registration starts a new one.
    */
   public void addAddedListener(OnAddedListener listener){
        if(mOnAddedListeners == null){
            mOnAddedListeners = new ArrayList<>();
        }
       mOnAddedListeners.add(listener);
   }
}
