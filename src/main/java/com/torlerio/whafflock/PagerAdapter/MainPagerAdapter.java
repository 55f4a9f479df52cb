/*
 * Main screen's tab adapter, built on BaseTagAdapter so other code can reach a tab's fragment
 * through getFragment. The page count comes from the mainmenu string array. Each position maps
 * through the FragmentPosition enum to its fragment and title index, so the enum and the array
 * must agree.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torlerio.whafflock.Fragment.FriendsInviteFragment;
import com.torlerio.whafflock.Fragment.MainExchangeFragment;
import com.torlerio.whafflock.Fragment.OtherPicksFragment;
import com.torlerio.whafflock.Fragment.TorlerioPicksFragment;
import com.torlerio.whafflock.R;

import java.util.Map;

public class MainPagerAdapter extends BaseTagAdapter {
    private Map<Integer, String> mFragmentTags;
    String[] Menus = null;
    int PAGE_COUNT;
    Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        Menus = context.getResources().getStringArray(R.array.mainmenu);
        PAGE_COUNT = Menus.length;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Goes through getTitleIdx instead of indexing by position; an unmatched position falls
        // back to title 0.
        return Menus[getTitleIdx(position)];
    }

    @Override
    public int getCount() {
        // Set from the array length, while getItem covers only the four enum positions 0 to 3; any
        // position past those gets a null fragment.
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        // Compares against enum positions, so reordering pages means changing FragmentPosition,
        // not this method.
        if (position == FragmentPosition.Invite.position)
            result = new FriendsInviteFragment();
        else if (position == FragmentPosition.Exchange.position)
            result = new MainExchangeFragment();
        else if (position == FragmentPosition.TorlerioPicks.position)
            result = new TorlerioPicksFragment();
        else if (position == FragmentPosition.OtherPicks.position)
            result = new OtherPicksFragment();

        return result;
    }
}
