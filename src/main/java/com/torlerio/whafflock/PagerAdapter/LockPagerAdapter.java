/*
 * Supplies the lock-screen ViewPager with one fragment per ScreenInfo entry, picking the fragment
 * class from the entry's VIEW_TYPE string. It keeps its own copy of the list and records each
 * instantiated page's fragment tag by position, so getFragment can find the live fragment. On
 * refresh it shifts item IDs, swaps in the new list, tells the pager to drop every page, then
 * removes the fragments tagged before the change.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.torlerio.whafflock.Fragment.ILockFragment;
import com.torlerio.whafflock.Fragment.LockAdmobFragment;
import com.torlerio.whafflock.Fragment.LockFacebookFragment;
import com.torlerio.whafflock.Fragment.LockMopubFragment;
import com.torlerio.whafflock.Fragment.LockOurFragment;
import com.torlerio.whafflock.Fragment.LockVungleFragment;
import com.torlerio.whafflock.util.ScreenDatabase;
import com.torlerio.whafflock.util.ScreenDatabase.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LockPagerAdapter extends FragmentPagerAdapter {

	private Map<Integer, String> mFragmentTags;
	private ArrayList<ScreenInfo> mDatas;
	private long baseId = 0;
	private FragmentManager fm;

	public LockPagerAdapter(FragmentManager fm,	ArrayList<ScreenDatabase.ScreenInfo> datas) {
		super(fm);
		this.fm = fm;
		// Shallow copy, so later edits to the caller's list don't change the pages until refresh.
		mDatas = (ArrayList<ScreenInfo>) datas.clone();
		mFragmentTags = new HashMap<Integer, String>();
	}

	public void refresh(ArrayList<ScreenInfo> datas) {
		// Runs before mDatas is replaced, so getCount is the old size: with 3 old pages and baseId
		// 0, baseId becomes 4 and new IDs start past the old 0..2, preventing reuse of old
		// fragments.
		notifyChangeInPosition(1);
		mDatas = (ArrayList<ScreenInfo>) datas.clone();
		// Snapshot taken before notifyDataSetChanged, which may instantiate new pages and
		// overwrite entries in mFragmentTags.
		ArrayList<String> oldTags = new ArrayList<String>(mFragmentTags.values());
        try {
            notifyDataSetChanged();
        } catch(Exception e) {}
		removeFragments(oldTags);
	}

	private void removeFragments(ArrayList<String> tags) {
		FragmentTransaction ft = fm.beginTransaction();
		for (String tag : tags) {
			Fragment f = fm.findFragmentByTag(tag);
			if (f != null)
				ft.remove(f);
		}
		// Allows the removal to commit even after the host's state has been saved.
		ft.commitAllowingStateLoss();
	}

	@Override
	public long getItemId(int position) {
		// give an ID different from position when position has been changed
		return baseId + position;
	}

	/**
	 * Notify that the position of a fragment has been changed.
	 * Create a new ID for each position to force recreation of the fragment
	 * @param n number of items which have been changed
	 */
	public void notifyChangeInPosition(int n) {
		// shift the ID returned by getItemId outside the range of all previous fragments
		baseId += getCount() + n;
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            // record the fragment tag here.
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            // Keyed by position, so a later fragment at the same position replaces the earlier
            // tag.
            mFragmentTags.put(position, tag);
        }
        
        return obj;
    }

    public ILockFragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        // Null when no page has been instantiated at that position or no fragment carries the tag.
        return(tag == null ? null : (ILockFragment) fm.findFragmentByTag(tag));
    }
	
	@Override
	public Fragment getItem(int position) {
		ScreenInfo info = mDatas.get(position);
		
		// Each VIEW_TYPE string is matched exactly; any other value, including null, gets
		// LockOurFragment.
		if("-1".equals(info.VIEW_TYPE) || "-3".equals(info.VIEW_TYPE))
			return(LockFacebookFragment.newInstance(position, info));
		else if("-6".equals(info.VIEW_TYPE))
			return(LockMopubFragment.newInstance(position, info));
		else if("-9".equals(info.VIEW_TYPE))
			return(LockVungleFragment.newInstance(position, info));
		else if("-10".equals(info.VIEW_TYPE))
			return(LockAdmobFragment.newInstance(position, info));
		else
			return(LockOurFragment.newInstance(position, info));
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override	
	public int getCount() {
		return mDatas.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager discard and recreate all pages on each
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

}
