/*
 * Two-page fragment adapter whose page count and titles come from the exchagemenu string array.
 * Position 0 gets the exchange history fragment and position 1 the coupon fragment.
 * instantiateItem stores each fragment's manager tag by position and runs any queued
 * OnFragmentCreate for that position. getFragment delivers a page's fragment immediately when the
 * manager still has it, and queues the request otherwise.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.torlerio.whafflock.Fragment.CouponFragment;
import com.torlerio.whafflock.Fragment.ExchangeHistoryFragment;
import com.torlerio.whafflock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangePagerAdapter extends FragmentPagerAdapter {
    private Map<Integer, String> mFragmentTags;

    private String[] Menus = null;
    private FragmentManager fragmentManager;
    /**
     * Requests stay queued after they fire, so each re-instantiation of the same position triggers
     * them again.
     */
    private List<OnFragmentCreate> onFragmentCreateList;

    public ExchangePagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        Menus = context.getResources().getStringArray(R.array.exchagemenu);
        mFragmentTags = new HashMap<>();
        this.fragmentManager = fm;
        onFragmentCreateList = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses or creates the fragment for this position; recording its tag here
        // is what lets getFragment locate it later.
        Object objects = super.instantiateItem(container, position);

        if (objects instanceof Fragment) {
            Fragment fragment = (Fragment) objects;

            String tag = fragment.getTag();
            mFragmentTags.put(position, tag);
            for (OnFragmentCreate onFragmentCreate : onFragmentCreateList) {
                if (onFragmentCreate.position == position) {
                    onFragmentCreate.getFragment(objects);
                }
            }
        }

        return objects;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Menus[position];
    }

    @Override
    public int getCount() {
        // Count follows the array length, but getItem only builds pages 0 and 1; any further entry
        // would yield a null fragment.
        return Menus.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result=null;
        if(position==0)
            result=ExchangeHistoryFragment.newInstance();
        else if(position==1)
            result=CouponFragment.newInstance();
        return result;
    }

    public void getFragment(OnFragmentCreate onFragmentCreate) {
        // With no stored tag, or a tag whose fragment the manager no longer holds, the request
        // waits for instantiateItem.
        String tag = mFragmentTags.get(onFragmentCreate.position);
        if (tag != null) {
            if (fragmentManager.findFragmentByTag(tag) != null)
                onFragmentCreate.getFragment(fragmentManager.findFragmentByTag(tag));
            else
                onFragmentCreateList.add(onFragmentCreate);
        } else {
            onFragmentCreateList.add(onFragmentCreate);
        }
    }

    public static abstract class OnFragmentCreate<T> {
        public int position;

        /**
         * Takes the raw page index, e.g. 1 for the coupon page.
         */
        public OnFragmentCreate(int num) {
            this.position = num;
        }

        public abstract void getFragment(T fragment);
    }
}
