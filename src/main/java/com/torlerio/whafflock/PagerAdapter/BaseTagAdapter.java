/*
 * Abstract FragmentPagerAdapter base that remembers the FragmentManager tag of every fragment it
 * instantiates, keyed by page position, so a caller can reach a page's fragment later. A caller
 * passes an OnFragmentCreate to getFragment. It runs at once if the manager still holds a fragment
 * under the stored tag. Otherwise it is queued and called from instantiateItem when that position
 * is instantiated. The FragmentPosition enum fixes which position each page sits at and which
 * title index it uses.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTagAdapter extends FragmentPagerAdapter {
    /**
     * Looked up by getFragment to turn a stored tag back into a live fragment.
     */
    FragmentManager fragmentManager;
    /**
     * Pending requests; entries are never removed, so each later instantiation of a matching
     * position calls them again.
     */
    List<OnFragmentCreate> onFragmentCreateList;

    public BaseTagAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        mFragmentTags = new HashMap<>();
        onFragmentCreateList = new ArrayList<>();
    }

    /**
     * Position to tag, filled in instantiateItem; a position has no entry until its fragment has
     * been instantiated once.
     */
    private Map<Integer, String> mFragmentTags;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses an existing fragment for this position or creates one through
        // getItem, so the tag recorded below is the one the manager actually holds.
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

    public void getFragment(OnFragmentCreate onFragmentCreate) {
        // A missing tag means the page was never instantiated; a tag whose fragment is gone means
        // the manager dropped it. Both cases queue the request instead of calling back.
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

    /**
     * Returns the title index of the enum constant at this position, or 0 when none matches (for
     * example position 7 gives 0).
     */
    public int getTitleIdx(int position) {
        for (FragmentPosition menu : FragmentPosition.values()) {
            if (menu.position == position) {
                return menu.titleResourceIdx;
            }
        }
        return 0;
    }

    public enum FragmentPosition {
        /**
         * Each constant's position equals its title index, e.g. Exchange is page 1 and uses title
         * 1.
         */
        Invite(0, 0), Exchange(1, 1), TorlerioPicks(2, 2), OtherPicks(3, 3);

        public final int position;
        public final int titleResourceIdx;

        FragmentPosition(int num, int resource) {
            position = num;
            titleResourceIdx = resource;
        }
    }

    public static abstract class OnFragmentCreate<T> {
        public int position;

        public OnFragmentCreate(FragmentPosition position) {
            this.position = position.position;
        }

        public abstract void getFragment(T fragment);
    }
}
