/*
 * Shows one SettingFragment page for each entry of the setting_list string array, and uses that
 * entry as the page's tab title. The array is read once in the constructor, and both the page
 * count and the titles come from it.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torlerio.whafflock.Fragment.SettingFragment;
import com.torlerio.whafflock.R;

import java.util.ArrayList;
import java.util.List;

public class SettingPagerAdapter extends FragmentPagerAdapter {

    String[] Menus = null;

    List<Fragment> fragmentList;

    public SettingPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        Menus = context.getResources().getStringArray(R.array.setting_list);
        fragmentList = new ArrayList<>();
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
        SettingFragment settingFragment = new SettingFragment();
        // getItem builds a new fragment on every call and appends it, so fragmentList grows by one
        // each time the pager asks for a page.
        fragmentList.add(settingFragment);
        return settingFragment;
    }
}
