/*
 * Tutorial pager with one LockTutoFragment per entry of listScreenShot, which holds four
 * drawables, so there are four pages. Each fragment receives its position.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torlerio.whafflock.Fragment.LockTutoFragment;
import com.torlerio.whafflock.R;

public class LockTutoPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Only its length is used here, and it decides the page count.
	 */
	public int[] listScreenShot=new int[]{R.drawable.tuto_start_1,R.drawable.tuto_start_2,R.drawable.tuto_start_3,R.drawable.tuto_start_4};
	 public LockTutoPagerAdapter(FragmentManager fm,Context context) {
	        super(fm);
	       
	    }
	
	    @Override
	    public Fragment getItem(int position) {
	        return LockTutoFragment.newInstance(position);
	    }
	
	    @Override
	    public int getCount() {
	        return listScreenShot.length;
	    }
}
