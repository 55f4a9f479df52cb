/*
 * Notice screen adapter whose page count and titles come from the notice_list string array. Every
 * position gets a new NoticeFragment with no arguments, so the pages differ only by title.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torlerio.whafflock.Fragment.NoticeFragment;
import com.torlerio.whafflock.R;

public class NoticePagerAdapter extends FragmentPagerAdapter {
    String[] Menus = null;

    public NoticePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        Menus = context.getResources().getStringArray(R.array.notice_list);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return Menus[position];
    }

    @Override
    public int getCount() {
        return Menus.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        // Built the same way for every position, since the fragment is given no position or
        // arguments.
        result = new NoticeFragment();
        return result;
    }

}
