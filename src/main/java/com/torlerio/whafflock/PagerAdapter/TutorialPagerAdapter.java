package com.torlerio.whafflock.PagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torlerio.whafflock.Fragment.TutorialFragment;

/**
 * Pages of the app tutorial. The count matches the three screenshots of TutorialFragment; the
 * fragment gets only its position.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 3;

    public TutorialPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
