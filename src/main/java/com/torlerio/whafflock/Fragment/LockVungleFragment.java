/*
 * Shows one lock-screen page offering a Vungle video ad, drawn with the plain lock layout: title
 * and description come from the screen info and the background image is loaded through
 * CommonUtil.LoadImage. It uses the VunglePub instance held by the activity, forwarding pause and
 * resume to it and clearing its event listeners on destroy, each step guarded against a null
 * instance. goAction closes the activity's right slide and then plays the ad when one is playable,
 * returning whether playback started.
 */
package com.torlerio.whafflock.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vungle.publisher.VunglePub;
import com.torlerio.whafflock.Activity.TorlerioLockActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.ScreenDatabase;

import java.lang.ref.WeakReference;

public class LockVungleFragment extends Fragment implements ILockFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_INFO = "section_info";

    private View mainView;
    private ImageView imgBg;
    private ImageView imgCenter;
    private TextView title;
    private TextView description;
    private ScreenDatabase.ScreenInfo mScreenInfo;

    WeakReference<TorlerioLockActivity> mTorlerioLockActivity;

    VunglePub vunglePub;


    private int position;

    public static LockVungleFragment newInstance(int sectionNumber, ScreenDatabase.ScreenInfo screenInfo) {
        LockVungleFragment fragment = new LockVungleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable(ARG_SECTION_INFO, screenInfo);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        position = getArguments().getInt(ARG_SECTION_NUMBER, 0);
        mScreenInfo = (ScreenDatabase.ScreenInfo)getArguments().getSerializable(ARG_SECTION_INFO);
        mainView = inflater.inflate(R.layout.lock_fragment, container, false);

        mTorlerioLockActivity = new WeakReference<>((TorlerioLockActivity) getActivity());
        // Read once when the view is created; it may be null, which is why each later use checks
        // it.
        vunglePub = mTorlerioLockActivity.get().vunglePub;

        initUI();
        return mainView;
    }
    private void initUI() {
        imgBg = (ImageView)mainView.findViewById(R.id.lockBg);
        title = (TextView)mainView.findViewById(R.id.title);
        description = (TextView)mainView.findViewById(R.id.content);

        // Tags the background view on the page root under the lockBg id, as the other page
        // fragments do.
        mainView.setTag(R.id.lockBg, imgBg);

        TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();
        title.setText(mScreenInfo.TITLE);
        description.setText(mScreenInfo.DESCRIPTION);


        // Loading is left to CommonUtil; this page keeps no failure state and never retries.
        CommonUtil.LoadImage(getContext(), imgBg, mScreenInfo.IMG1_URL);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vunglePub != null) {
            vunglePub.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (vunglePub != null) {
            vunglePub.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (vunglePub != null) {
            // Clears the listeners on the instance shared with the activity before the fragment is
            // destroyed.
            vunglePub.clearEventListeners();
        }
        super.onDestroy();
    }

    @Override
    public String getCallToAction() {
        // Always the fixed play-video text, whether or not an ad is playable.
        return getString(R.string.play_video);
    }

    @Override
    public String getContentGuid() {
        return mScreenInfo.SCREEN_CONTENTS_GUID;
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

    @Override
    public boolean goAction() {
        // The right slide is closed on every call, even when no ad is playable and false is
        // returned.
        mTorlerioLockActivity.get().closeRightSlide();
        if (vunglePub != null && vunglePub.isAdPlayable()) {
            vunglePub.playAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPerformActoin() {
        return true;
    }
}
