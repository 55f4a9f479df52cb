/*
 * PagerAdapter that turns a list of ScreenDatabase.ScreenInfo entries into lock-screen pages, one
 * per entry. Each entry's VIEW_TYPE string selects a LockBaseLayout subclass, which is filled
 * through setData with the shared LockScreenView, the entry and its position. Created layouts are
 * tracked by position and dropped in destroyItem, so getLayout and getTypeLayout only return pages
 * that currently exist. An OnCreatedListener can observe each new page.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torlerio.whafflock.util.ScreenDatabase;
import com.torlerio.whafflock.view.LockAppnextLayout;
import com.torlerio.whafflock.view.LockBaseLayout;
import com.torlerio.whafflock.view.LockFacebookLayout;
import com.torlerio.whafflock.view.LockOurLayout;
import com.torlerio.whafflock.view.LockScreenView;
import com.torlerio.whafflock.view.TaboolaWidgetLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class LockPagerAdapter2 extends PagerAdapter {
    /**
     * Holds a shallow copy made by clone, so later changes to the caller's list have no effect
     * until refresh is called.
     */
    private ArrayList<ScreenDatabase.ScreenInfo> mDatas;
    /**
     * Position to live layout, kept in step by instantiateItem and destroyItem.
     */
    private WeakHashMap<Integer, LockBaseLayout> mViewMaps;
    /**
     * Supplies the Context for every new layout and is passed into each layout's setData.
     */
    private LockScreenView mLockScreenView;
    private OnCreatedListener onCreatedListener;

    public void refresh(ArrayList<ScreenDatabase.ScreenInfo> list) {
        mDatas = (ArrayList<ScreenDatabase.ScreenInfo>) list.clone();
        // Together with getItemPosition returning POSITION_NONE, this makes every page be rebuilt
        // from the new copy.
        notifyDataSetChanged();
    }

    public LockPagerAdapter2(LockScreenView view, ArrayList<ScreenDatabase.ScreenInfo> list) {
        mDatas = (ArrayList<ScreenDatabase.ScreenInfo>) list.clone();
        mViewMaps = new WeakHashMap<>();
        mLockScreenView = view;
    }

    public void setViewCreatedListener(OnCreatedListener listener) {
        this.onCreatedListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    public void clear() {
        // Leaves mDatas null, so refresh must run before the pager asks for the count or an item
        // again.
        mDatas.clear();
        mDatas = null;

        for (int position : mViewMaps.keySet()) {
            LockBaseLayout view = mViewMaps.get(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ScreenDatabase.ScreenInfo data = mDatas.get(position);
       LockBaseLayout view;

        // Literal-first equals also copes with a null VIEW_TYPE, which falls through to
        // LockOurLayout. Types "-1", "-3" and "-11" share the Facebook layout.
        if("-1".equals(data.VIEW_TYPE)||"-3".equals(data.VIEW_TYPE)||"-11".equals(data.VIEW_TYPE))
        {
            view = new LockFacebookLayout(mLockScreenView.getContext());
        }
        else if("4".equals(data.VIEW_TYPE)) {
            // Taboola
            view = new TaboolaWidgetLayout(mLockScreenView.getContext());

        }
        else if("-4".equals(data.VIEW_TYPE)) {
            // Appnext
            view = new LockAppnextLayout(mLockScreenView.getContext());

        }

        else
        {
            view = new LockOurLayout(mLockScreenView.getContext());
        }
        // Layout params are set before setData and addView, so the layout fills the pager page.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        view.setData(mLockScreenView, data, position);

        container.addView(view);
        // Recorded before the listener runs, so the listener can already find this page through
        // getLayout.
        mViewMaps.put(position, view);


        if (onCreatedListener != null)
            onCreatedListener.onCreated(view, position);

        return view;
    }

    public LockBaseLayout getLayout(int position) {
        return mViewMaps.get(position);
    }

    /**
     * Returns the layout at this position cast to the caller's expected subclass, or null when no
     * page exists there.
     */
    public <T extends LockBaseLayout> T getTypeLayout(int position) {
        try {
            return (T) mViewMaps.get(position);
        } catch (ClassCastException e) {
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removing by position keeps lookups from returning a layout that has left the pager.
        mViewMaps.remove(position);
    }

    @Override
    public int getItemPosition(Object object) {
        //always destroy and recreate views
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnCreatedListener {
        public void onCreated(LockBaseLayout view, int pos);
    }
}
