/*
 * PagerAdapter for the lock screen's three horizontal pages, built as plain views rather than
 * fragments. getType maps each position to a page kind. Page 0 is the pattern lock when
 * LockScreenContainer.IS_PATTERN_LOCK is set and a blank page otherwise. Page 1 is a
 * LockScreenView tied to the container, and page 2 is an empty transparent view. Created views are
 * kept by type so getTypeLayout can return the current view of a kind, and a ViewAddedListener is
 * told each time a page is added.
 */
package com.torlerio.whafflock.PagerAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.view.LockScreenContainer;
import com.torlerio.whafflock.view.LockScreenView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class LockHorizontalAdapter extends PagerAdapter {
    public static final int TYPE_LOCK = 0;
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_WEB = 2;
    /**
     * Marks page 0 when pattern lock is off; it is backed by the blank layout.
     */
    public static final int TYPE_FINISH = -1;
    /**
     * Keyed by page type, not position, so position 0 is stored under TYPE_LOCK (0) or TYPE_FINISH
     * (-1).
     */
    private WeakHashMap<Integer, View> mViewMaps;
    /**
     * Held weakly, so get() may return null once the container is collected, and that null would
     * then be passed to the content view.
     */
    private WeakReference<LockScreenContainer> mLockScreenContainer;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private ViewAddedListener mViewAddedListener;

    public LockHorizontalAdapter(Context context, LockScreenContainer lockScreenContainer) {
        mContext = context;
        mLockScreenContainer = new WeakReference<>(lockScreenContainer);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewMaps = new WeakHashMap<>();
    }

    /**
     * Positions outside 0 to 2 return the position itself, which matches no type; getCount keeps
     * the pager within 0 to 2.
     */
    public int getType(int position) {
        switch (position) {
            case 0:
                if (LockScreenContainer.IS_PATTERN_LOCK)
                    return TYPE_LOCK;
                else
                    return TYPE_FINISH;
            case 1:
                return TYPE_CONTENT;
            case 2:
                return TYPE_WEB;
        }
        return position;
    }

    public int getActionBarHeight() {
        // Reads the theme's actionBarSize attribute; getDimension falls back to 0 when the theme
        // does not define it. The TypedArray is recycled before returning.
        TypedArray tv = mContext.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) tv.getDimension(0, 0);
        tv.recycle();
        return actionBarHeight;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page be destroyed and rebuilt on notifyDataSetChanged, so a
        // change of IS_PATTERN_LOCK is picked up for page 0.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getType(position);
        View view = null;

        if (type == TYPE_FINISH) {
            // Inflated with attachToParent false and then added by hand, so the view returned
            // below is the page itself, which isViewFromObject relies on.
            view = mLayoutInflater.inflate(R.layout.blank, container, false);
            container.addView(view);
        } else if (type == TYPE_LOCK) {
            view = mLayoutInflater.inflate(R.layout.lock_pattern, container, false);
            container.addView(view);
        } else if (type == TYPE_CONTENT) {
            // Built in code and linked to the container before it is added to the pager.
            view = new LockScreenView(mContext);
            ((LockScreenView) view).setLockSreenContainerView(mLockScreenContainer.get());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(view);
        } else if (type == TYPE_WEB) {
            view = new View(mContext);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundResource(R.color.transparent);
            container.addView(view);
        }

        // Replaces any earlier view of the same type, so getTypeLayout always sees the latest
        // instance.
        mViewMaps.put(type, view);

        // The tag carries the page position, e.g. 1 for the content page.
        view.setTag(position);

        if (mViewAddedListener != null)
            mViewAddedListener.onAdded(position);

        return view;
    }

    public void setViewAddedListener(ViewAddedListener listener) {
        this.mViewAddedListener = listener;
    }

    public View getTypeLayout(int type) {
        return mViewMaps.get(type);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Entries are keyed by type, so the entry holding this page's view is the one removed.
        mViewMaps.values().remove(object);
    }


    public interface ViewAddedListener {
        public void onAdded(int position);
    }
}
