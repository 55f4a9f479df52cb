/*
 * Tabbed fragment adapter for the earnings screen, with one page per entry of the earnmenu string
 * array, whose entries also serve as page titles. Positions 0, 1 and 2 map to the exchange
 * history, earned and coupon fragments. instantiateItem records each fragment's manager tag by
 * position. getFragment hands a page's fragment to an OnFragmentCreate at once when it is still
 * live, or queues the request until that position is instantiated.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.torlerio.whafflock.Fragment.CouponFragment;
import com.torlerio.whafflock.Fragment.EarnedFragment;
import com.torlerio.whafflock.Fragment.ExchangeHistoryFragment;
import com.torlerio.whafflock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EarningPagerAdapter extends FragmentPagerAdapter {
    private Map<Integer, String> mFragmentTags;
    String[] Menus = null;
    /**
     * Fixed at construction from the array length, so the resource array decides how many pages
     * exist.
     */
    int PAGE_COUNT;
    FragmentManager fragmentManager;
    /**
     * Queued requests are kept after firing, so each re-instantiation of their position calls them
     * again.
     */
    List<OnFragmentCreate> onFragmentCreateList;

    public EarningPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        Menus = context.getResources().getStringArray(R.array.earnmenu);
        PAGE_COUNT = Menus.length;
        mFragmentTags = new HashMap<>();
        this.fragmentManager = fm;
        onFragmentCreateList = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the cached fragment or one built by getItem; its tag is stored so
        // getFragment can find it again.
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
        // Indexes the resource array directly, so position must be below its length.
        return Menus[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment result=null;
        if(position==0)
            result=ExchangeHistoryFragment.newInstance();
        else if(position==1)
            result=EarnedFragment.newInstance();
        // Position 0 or 1 never equals 2, so this plain if only picks the coupon page. Any
        // position from 3 up, if the array were that long, returns null.
        if(position==2)
            result=CouponFragment.newInstance();
        return result;
    }

    public void getFragment(OnFragmentCreate onFragmentCreate) {
        // A null tag (never instantiated) or a tag with no live fragment both end in the queue
        // rather than a callback.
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
         * Unlike the base adapter's variant, this takes a raw page index, e.g. 2 for the coupon
         * page.
         */
        public OnFragmentCreate(int num) {
            this.position = num;
        }

        public abstract void getFragment(T fragment);
    }
}
