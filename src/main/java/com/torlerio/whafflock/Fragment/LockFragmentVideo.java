/*
 * Shows a lock-screen page whose title, description and background image come straight from the
 * screen info passed to newInstance. onCreateView restores the position and screen info from the
 * arguments, inflates the lock_fragment layout and fills it in initUI. Each goAction call only
 * counts an attempt through loadAd. On the RETRY-th call and every call after it, the host
 * activity's right slide is closed.
 */
package com.torlerio.whafflock.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerio.whafflock.Activity.TorlerioLockActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.ScreenDatabase;

import java.lang.ref.WeakReference;

public class LockFragmentVideo extends Fragment implements ILockFragment {
    private int position;
    private View mainView;
    private ImageView imgBg, imgCenter;
    private TextView title, description;
    private ScreenDatabase.ScreenInfo mScreenInfo;

    /**
     * Number of goAction calls after which closeRightSlide is invoked.
     */
    private static final int RETRY = 4;
    WeakReference<TorlerioLockActivity> mTorlerioLockActivity;
    /**
     * Not saved in the arguments, so a recreated fragment starts counting again from zero.
     */
    private int retryCnt = 0;

    public static LockFragmentVideo newInstance(int sectionNumber, ScreenDatabase.ScreenInfo screenInfo) {
        LockFragmentVideo fragment = new LockFragmentVideo();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putSerializable("section_info", screenInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        position = getArguments().getInt("section_number", 0);
        mScreenInfo = (ScreenDatabase.ScreenInfo) getArguments().getSerializable("section_info");

        mainView = inflater.inflate(R.layout.lock_fragment, container, false);
        // The cast requires a TorlerioLockActivity host. It is held weakly so this fragment does
        // not keep the activity alive.
        mTorlerioLockActivity = new WeakReference<>((TorlerioLockActivity)getActivity());
        initUI();
        return mainView;
    }

    private void initUI() {
        imgBg = (ImageView) mainView.findViewById(R.id.lockBg);
        title = (TextView) mainView.findViewById(R.id.title);
        description = (TextView) mainView.findViewById(R.id.content);

        mainView.setTag(R.id.lockBg, imgBg);

        TorlerioLockActivity activity = mTorlerioLockActivity.get();
        title.setText(mScreenInfo.TITLE);
        description.setText(mScreenInfo.DESCRIPTION);
        // The image is loaded into the same lockBg view that is tagged on the root above.
        CommonUtil.LoadImage(getContext(), imgBg, mScreenInfo.IMG1_URL);
    }

    /**
     * Counts one retry and closes the right slide once retryCnt reaches RETRY.
     */
    private void loadAd() {
        retryCnt++;
        // With RETRY at 4, calls one to three only count, and the fourth and every later call
        // close the slide.
        if (retryCnt >= RETRY) {
            mTorlerioLockActivity.get().closeRightSlide();
        }
    }

    @Override
    public String getCallToAction() {
        // Reads a string resource, so the fragment must be attached when this is called.
        return getString(R.string.play_video);
    }

    @Override
    public String getContentGuid() {
        return mScreenInfo.SCREEN_CONTENTS_GUID;
    }

    @Override
    public boolean isPerformActoin() {
        return true;
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

    @Override
    public boolean goAction() {
        // Always reports true, whether or not this call reached the retry limit.
        loadAd();
        return true;
    }
}
