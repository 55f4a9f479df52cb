/*
 * Shows one lock-screen page filled by a MoPub native ad. onCreateView reads the page position and
 * screen info from the arguments and returns an empty LinearLayout. loadAd then registers a static
 * renderer and sends the request, and the page stays empty until onNativeLoad inflates the
 * rendered ad into it. Once the ad's main image is set, it is blurred into the background image,
 * and a blur that throws is retried from onResume. getCallToAction reads the call-to-action view
 * prepared for the ad and goAction clicks it, so before an ad loads they return null and false,
 * and a failed request reports this page's position to the activity.
 */
package com.torlerio.whafflock.Fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.torlerio.whafflock.Activity.TorlerioLockActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.receiver.ScreenDataReceiver;
import com.torlerio.whafflock.util.ScreenDatabase;
import com.torlerio.whafflock.view.DetectImageView;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

import jp.wasabeef.blurry.Blurry;

public class LockMopubFragment extends Fragment implements ILockFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_INFO = "section_info";

    TextView txtFacebookDesc;
    TextView txtFacebookTitle;
    ImageView imgBg;
    DetectImageView imgCenter;
    TextView facebookActionView;
    /**
     * Held weakly so the fragment keeps no strong reference to the activity.
     */
    WeakReference<TorlerioLockActivity> mTorlerioLockActivity;
    RelativeLayout nativeAdContainer;
    ViewGroup mainView;
    int position;
    ScreenDatabase.ScreenInfo mScreenInfo;
    /**
     * Set when blurExec throws, which makes onResume retry the blur; nothing in this class sets it
     * back to false.
     */
    boolean blurError = false;

    String []facebookInfos;

    /**
     * Packs the page index and serializable screen info into the arguments Bundle, which
     * onCreateView reads back; arguments survive fragment recreation, unlike constructor fields.
     */
    public static LockMopubFragment newInstance(int sectionNumber, ScreenDatabase.ScreenInfo screenInfo) {
        LockMopubFragment fragment = new LockMopubFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable(ARG_SECTION_INFO, screenInfo);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        position = getArguments().getInt(ARG_SECTION_NUMBER, 0);
        mScreenInfo = (ScreenDatabase.ScreenInfo)getArguments().getSerializable(ARG_SECTION_INFO);
        mTorlerioLockActivity = new WeakReference<>((TorlerioLockActivity) getActivity());
        // The ad view is added to this container later, from onNativeLoad, so until an ad loads
        // the page has no content.
        mainView = new LinearLayout(mTorlerioLockActivity.get());
        mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initUI();
        loadAd();

        return mainView;
    }

    private void initUI() {
    }


    private void loadAd() {
        final TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();
        String unitId = "YOUR_MOPUB_AD_UNIT_ID";

        // Both callbacks use the activity taken from the weak reference when loadAd ran.
        MoPubNative.MoPubNativeNetworkListener mooPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });

                // Inflates the layout of the renderer registered below; mainView is only passed as
                // the parent, and the view is attached by the addView that follows.
                View v = nativeAd.createAdView(torlerioLockActivity, mainView);
                mainView.addView(v);

                // The change listener is attached before renderAdView, so an image set while
                // rendering is also seen.
                imgCenter =(DetectImageView) v.findViewById(R.id.imgBgFacebook);

                // blur the background once the main image has been set
                imgCenter.setImageChangeListner(new DetectImageView.ImageChangeListener() {
                    @Override
                    public void onChanged() {
                        // Runs blurExec 500 ms later through a Handler on the looper of the thread
                        // that called onChanged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blurExec();
                            }
                        }, 500);
                    }
                });

                // Binds the ad's title, text, images and call-to-action into the inflated view
                // through the ViewBinder ids.
                nativeAd.renderAdView(v);

                imgBg = (ImageView) v.findViewById(R.id.lockBg);

                facebookActionView = (TextView) v.findViewById(R.id.facebookDummyBtn);
                // Registers the call-to-action view with the ad so MoPub tracks its impression and
                // clicks; goAction later clicks this same view.
                nativeAd.prepare(facebookActionView);

                // Stores the background view on the page root under the lockBg id, the same tag
                // the other page fragments set, so code holding only the root can reach it.
                mainView.setTag(R.id.lockBg, imgBg);

                // The incentive text is pushed only when this is page 0 and the activity's pager
                // is also at page 0; any other page leaves it unchanged.
                if (position == 0 && torlerioLockActivity.mViewPagerPosition == 0) {
                    torlerioLockActivity.setIncentiveText(getCallToAction(), getScreenInfo().getIncentGuid(), getScreenInfo().getIncentPrice());
                }


            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // No fallback view is added; the activity is only told which position failed.
                torlerioLockActivity.thirdPartyError(position);
            }
        };

        MoPubNative moPubNative;
        moPubNative = new MoPubNative(torlerioLockActivity, unitId, mooPubNativeNetworkListener);

        // Requests the assets the ViewBinder below maps to views: title, text, icon, main image
        // and call-to-action.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        // No location is sent with the request.
        Location location = null;
        RequestParameters mRequestParameters = new RequestParameters.Builder()
                .location(location)
                .keywords("")
                .desiredAssets(desiredAssets)
                .build();

        // Each id must exist in lock_mopub_fragment, since the renderer looks the views up in that
        // layout.
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(R.layout.lock_mopub_fragment)
                        .titleId(R.id.txtFacebookTitle)
                        .textId(R.id.txtFacebookDesc)
                        .mainImageId(R.id.imgBgFacebook)
                        .callToActionId(R.id.facebookDummyBtn)
                        .iconImageId(R.id.iconImageView)
                        .privacyInformationIconImageId(R.id.privacyInfoIcon)
                        .build());

        // The renderer is registered before makeRequest so a loaded ad can be rendered by
        // createAdView.
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        moPubNative.makeRequest(mRequestParameters);
    }

    @Override
    public String getCallToAction() {
        // Null until onNativeLoad has found the call-to-action view.
        if (facebookActionView != null) {
            return facebookActionView.getText().toString();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries only after a blur that threw, 200 ms later, through a Handler on the current
        // thread's looper.
        if (blurError) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    blurExec();
                }
            }, 200);
        }
    }

    @Override
    public boolean isPerformActoin() {
        return true;
    }

    @Override
    public boolean goAction() {
        if (facebookActionView != null) {
            // Resets the receiver's static call time to 0 before the simulated click; returns
            // false while no ad has loaded.
            ScreenDataReceiver.sFacebookNativeCallTime = 0;
            facebookActionView.performClick();
            return true;
        }
        return false;
    }

    private void blurExec() {
        // Captures the current drawing of imgCenter, blurs it with radius 8 after sampling it down
        // by a factor of 14, and draws the result into imgBg; a failure is logged and flagged for
        // onResume rather than thrown.
        try {
            Blurry.with(getContext())
                    .radius(8)
                    .sampling(14)
                    .capture(imgCenter)
                    .into(imgBg);
        } catch (Exception e) {
            Log.e("khd", "blur error --" + e.toString());
            blurError = true;
        }
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

    public String[] getFacebookInfos() {
        return facebookInfos;
    }

    @Override
    public String getContentGuid() {
        return mScreenInfo.SCREEN_CONTENTS_GUID;
    }

}
