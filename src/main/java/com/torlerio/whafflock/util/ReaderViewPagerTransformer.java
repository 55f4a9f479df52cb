/*
 * Animates ViewPager pages by position, where 0 is the current page and -1 and 1 its neighbours,
 * in one of four styles fixed at construction. Each style computes alpha, vertical translation and
 * scale, which are applied together at the end; FLOW only rotates around the X axis and returns
 * early, leaving the other properties unchanged.
 */
package com.torlerio.whafflock.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_ALPHA_SLIDE = 0.35f;
    private static final float MIN_ALPHA_ZOOM = 0.5f;
    private static final float MIN_SCALE_DEPTH = 0.75f;
    private static final float MIN_SCALE_ZOOM = 0.85f;
    private static final float SCALE_FACTOR_SLIDE = 0.85f;
    private final TransformType mTransformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        mTransformType = transformType;
    }

    public void transformPage(View view, float position) {
        float scaleFactor = 1.0f;
        float vertMargin = 0f;
        float horzMargin = 0f;
        float translationY = 0f;
        float alphator = 1.0f;

        switch (mTransformType) {
            case DEPTH:
                // Only pages strictly between 0 and 1 change; at 0.5 alpha is 0.5 and scale is
                // 0.75 + 0.25 × 0.5 = 0.875.
                if (position > 0 && position < 1) { // (0,1)
                    // Fade the page out.
                    alphator = 1 - position;
                    scaleFactor = MIN_SCALE_DEPTH + (1 - MIN_SCALE_DEPTH) * (1 - Math.abs(position));
                    // Uses height for the vertical offset; at position 0.5 on a
                    // 1920-high page this is -960.
                    translationY = view.getHeight() * -position;
                }

                break;
            case FLOW:
                // At position 1 the page tilts -30 degrees, at -1 it tilts 30.
                view.setRotationX(-30.0f * position);
                return;

            case SLIDE_OVER:
                final int height = view.getHeight();
                translationY = position * -height;
                // Only the page between -1 and 0 fades, to no less than 0.35, and shrinks; at -0.5
                // alpha is 0.5 and scale is 0.85 + 0.5 × 0.15 = 0.925. Every other page is reset
                // to full alpha and scale.
                if(position < 0 && position > -1) {
                    alphator = Math.max(MIN_ALPHA_SLIDE, 1-Math.abs(position));
                    scaleFactor = SCALE_FACTOR_SLIDE + Math.abs(Math.abs(position)-1)*(1-SCALE_FACTOR_SLIDE);
                    if(translationY <= -height){
                        translationY = 0;
                    }
                }else{
                    alphator = 1;
                    scaleFactor = 1;
                    translationY = 0;
                }
                break;

            case ZOOM:
                // Pages more than one step away get full alpha and scale and no translation.
                if(position < -1 || position > 1) {
                    alphator = 1;
                    scaleFactor = 1;
                    break;
                }

                // Modify the default slide transition to shrink the page as well
                // Scale the page down (between MIN_SCALE_ZOOM and 1)
                scaleFactor = Math.max(MIN_SCALE_ZOOM, 1 - Math.abs(position));
                // Maps scale 0.85..1 onto alpha 0.5..1; at position 0.1 scale is 0.9, so alpha is
                // 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.667.
                alphator = MIN_ALPHA_ZOOM + (scaleFactor - MIN_SCALE_ZOOM) / (1 - MIN_SCALE_ZOOM) * (1 - MIN_ALPHA_ZOOM);
                vertMargin = view.getHeight() * (1 - scaleFactor) / 2;
                horzMargin = view.getWidth() * (1 - scaleFactor) / 2;

                // Center vertically
                if (position < 0) {
                    translationY = horzMargin - vertMargin / 2;
                } else {
                    translationY = -horzMargin + vertMargin / 2;
                }

                break;
        }

        view.setAlpha(alphator);
        view.setTranslationY(translationY);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
    }

    public static enum TransformType {
        FLOW, DEPTH, ZOOM, SLIDE_OVER
    }
}
