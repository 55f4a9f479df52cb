/*
 * Shows a support screen with FAQ, offer history and support tabs in a ViewPager bound to a
 * TabLayout, under a toolbar with up navigation enabled. Tab titles come from a string array that
 * also sets the page count. The adapter keeps a reference to the support fragment as pages are
 * created, restored and destroyed. The page listener uses that reference to show the keyboard when
 * the pager settles on the support tab, and hides the keyboard on any other tab.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.privinex.sdk.R;
import com.privinex.sdk.ui.fragment.FAQFragment;
import com.privinex.sdk.ui.fragment.OfferHistoryFragment;
import com.privinex.sdk.ui.fragment.SupportFragment;
import com.privinex.sdk.util.Util;

public class SupportActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private final String TAG = Util.tag(getClass().getSimpleName());

    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private TabLayout tabLayout;
    private SupportFragment supportFragment;
    /**
     * These positions must match the order of the support_tabs string array; any other position
     * gets a null fragment from getItem.
     */
    private int FAQ_FRAG_POSITION = 0,HISTORY_FRAG_POSTION = 1, SUPPORT_FRAG_POSITION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_support);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_support_toolbar);
        mViewPager = (ViewPager) findViewById(R.id.activity_support_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.activity_support_tablayout);

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.action_support));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        // setupWithViewPager takes the tab labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Acts only when a swipe has settled (IDLE), so the keyboard is not toggled in the middle of a
     * drag.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE){
            if (mViewPager.getCurrentItem() == SUPPORT_FRAG_POSITION) {
                // Relies on instantiateItem having set supportFragment for this position.
                supportFragment.showKeyboard();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the pager's window token, which covers whichever
                // field had focus.
                imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
            }
        }
    }



    /**
     * FragmentStatePagerAdapter can destroy off-screen pages and restore them from saved state, so
     * supportFragment is kept up to date in getItem, instantiateItem and destroyItem.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Loaded from the activity's resources when the adapter is built; its length is the page
         * count and its entries are the tab titles.
         */
        private String[] mTabTitles = getResources().getStringArray(R.array.support_tabs);


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment frag = null;
            if (position == FAQ_FRAG_POSITION) {
                frag = FAQFragment.newInstance();
            }
            else if (position == HISTORY_FRAG_POSTION) {
                frag = OfferHistoryFragment.newInstance();
            }
            else if (position == SUPPORT_FRAG_POSITION) {
                frag = SupportFragment.newInstance();
                // Set here as well as in instantiateItem, which covers pages restored without
                // calling getItem.
                supportFragment = (SupportFragment)frag;
            }
            return frag;

        }

        @Override
        public int getCount() {
            return mTabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Restored pages do not pass through getItem, so the reference is taken here too.
            if (position == SUPPORT_FRAG_POSITION) {
                supportFragment = (SupportFragment) item;
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (position == SUPPORT_FRAG_POSITION) {
                // Cleared when the support page is destroyed, so no destroyed fragment stays
                // referenced.
                supportFragment = null;
            }
        }
    }
}
