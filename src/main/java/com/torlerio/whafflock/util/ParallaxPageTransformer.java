package com.torlerio.whafflock.util;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * Page transformer for the vertical lock-screen pager: the listed child views of each page move
 * against the page while it scrolls, so they seem to lag behind it (parallax).
 * A factor of 1 keeps a view still on screen; a larger factor lets it move further with the page;
 * a negative factor moves it ahead of the page.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    private final ArrayList<ParallaxTransformInformation> mViewsToParallax;

    public ParallaxPageTransformer(ArrayList<ParallaxTransformInformation> viewsToParallax) {
        mViewsToParallax = viewsToParallax;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageHeight = page.getHeight();

        // Pages out of sight are left alone.
        if (position < -1 || position > 1) {
            return;
        }

        for (ParallaxTransformInformation info : mViewsToParallax) {
            View view = page.findViewById(info.resource);
            if (view == null) {
                continue;
            }
            // position > 0: the page is coming in; position < 0: the page is leaving.
            float factor = position > 0 ? info.parallaxEnterEffect : info.parallaxExitEffect;
            if (factor == 0) {
                continue;
            }
            view.setTranslationY(-position * pageHeight / factor);
        }
    }

    public static class ParallaxTransformInformation {
        int resource;
        float parallaxEnterEffect;
        float parallaxExitEffect;

        /**
         * @param viewResId      id of the child view to move
         * @param parallaxEnter  factor while the page comes in
         * @param parallaxExit   factor while the page leaves
         */
        public ParallaxTransformInformation(int viewResId, float parallaxEnter, float parallaxExit) {
            this.resource = viewResId;
            this.parallaxEnterEffect = parallaxEnter;
            this.parallaxExitEffect = parallaxExit;
        }
    }
}
