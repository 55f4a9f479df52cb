/*
 * Minimal ILockFragment that carries a section number and a ScreenInfo through its arguments
 * bundle. newInstance stores both values, and onCreateView reads them back but returns no view, so
 * nothing is drawn. getContentGuid and getScreenInfo depend on onCreateView having run, because
 * mScreenInfo is only assigned there. The remaining interface methods return fixed values.
 */
package com.torlerio.whafflock.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlerio.whafflock.util.ScreenDatabase;

public class LockFragmentSample extends Fragment implements ILockFragment{

    private int position;

    private ScreenDatabase.ScreenInfo mScreenInfo;

    /**
     * putSerializable requires ScreenInfo to be Serializable, and the object is read back with
     * getSerializable under the same key.
     */
    public static LockFragmentSample newInstance(int sectionNumber, ScreenDatabase.ScreenInfo screenInfo) {
        LockFragmentSample fragment = new LockFragmentSample();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putSerializable("section_info",screenInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        position = getArguments().getInt("section_number", 0);
        mScreenInfo = (ScreenDatabase.ScreenInfo) getArguments().getSerializable("section_info");

        // Returning null means this fragment has no visible layout.
        return null;
    }

    @Override
    public String getContentGuid() {
        // mScreenInfo is null until onCreateView runs, so a call made earlier throws a
        // NullPointerException.
        return mScreenInfo.SCREEN_CONTENTS_GUID;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public boolean goAction() {
        // Reports true without performing any action.
        return true;
    }

    @Override
    public boolean isPerformActoin() {
        return false;
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }
}
