/*
 * Three-page login pager in which the last page, position 2, is a LoginSettingFragment and
 * positions 0 and 1 are LoginFragment instances. Each fragment is given its own position.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;

import com.torlerio.whafflock.Fragment.LoginFragment;
import com.torlerio.whafflock.Fragment.LoginSettingFragment;

public class LockLoginPagerAdapter extends FragmentPagerAdapter {
	 Context context;
	 int selectIndex=0;
	  private LayoutInflater mInflater;
	 public LockLoginPagerAdapter(FragmentManager fm,Context context) {
	        super(fm);
	        this.context=context;
	        mInflater = LayoutInflater.from(context);	       
	    }
	
	    @Override 
	    public Fragment getItem(int position) {
	    	
	    	 
	    	// Keyed to getCount, so the settings page stays last if the count changes; with 3
	    	// pages it is position 2.
	    	if(getCount()-1==position) {

				return LoginSettingFragment.newInstance(position);
	    	}
	    	else {
				return LoginFragment.newInstance(position);
			}
	    	
	
	    }

	    @Override
	    public int getCount() {
	        return 3;
	    }
}
