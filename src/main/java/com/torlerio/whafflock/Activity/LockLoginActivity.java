package com.torlerio.whafflock.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.torlerio.whafflock.PagerAdapter.LockLoginPagerAdapter;
import com.torlerio.whafflock.R;

/**
 * First-run pager: two intro pages (LoginFragment) and the permission/login page
 * (LoginSettingFragment). It is started for result by MainActivity; LoginSettingFragment sets the
 * result and finishes it after login.
 */
public class LockLoginActivity extends FragmentActivity {

    ViewPager pager;
    LockLoginPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pager = new ViewPager(this);
        // FragmentPagerAdapter tags its fragments with the pager's id.
        pager.setId(R.id.pager);
        setContentView(pager);

        pagerAdapter = new LockLoginPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        pager.setAdapter(pagerAdapter);
    }

    /** Shows page position (called by the intro pages' buttons). */
    public void setPagerItem(int position) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            pager.setCurrentItem(position, true);
        }
    }
}
