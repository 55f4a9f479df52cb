package com.torlerio.whafflock.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer for the horizontal unlock pager: a page fades out as it is swiped away and
 * fades in as it comes in.
 */
public class PageUnlockTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
