/*
 * Shows a native app-install ad as one lock-screen page. onCreateView reads the page position and
 * screen info from the arguments, wraps an inflated layout in a NativeAppInstallAdView and starts
 * an ad request. The layout is attached to that view only when an install ad arrives. The loaded
 * callback then fills the title and body, registers the action view, and loads the ad's first
 * image with Glide. That image is then blurred into the background, and a failed blur is retried
 * from onResume.
 */
package com.torlerio.whafflock.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.torlerio.whafflock.Activity.TorlerioLockActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.receiver.ScreenDataReceiver;
import com.torlerio.whafflock.util.ScreenDatabase;

import java.lang.ref.WeakReference;

import jp.wasabeef.blurry.Blurry;

public class LockAdmobFragment extends Fragment implements ILockFragment{

    /**
     * Page index from the arguments; incentive text is sent only when this is 0 and the host pager
     * is also on page 0.
     */
    int position;
    /**
     * Set when Blurry throws; nothing shown clears it, so once set every later onResume schedules
     * another blur.
     */
    boolean blurError = false;

    /**
     * The host activity is held weakly, and loadAd and setBgImage read it again through get().
     */
    WeakReference<TorlerioLockActivity> mTorlerioLockActivity;
    ScreenDatabase.ScreenInfo mScreenInfo;

    NativeAppInstallAdView nativeAppInstallAdView;
    /**
     * Assigned only in the install-ad callback; getCallToAction and goAction return ad data only
     * once it is non-null.
     */
    NativeAppInstallAd nativeAppInstallAd;
    NativeContentAd nativeContentAd;

    RelativeLayout nativeAdContainer;
    ViewGroup contentContainer;
    View mainView;
    ImageView imgBg, imgCenter, imgAdChoice;
    TextView txtFacebookTitle, txtFacebookDesc;
    View facebookActionView;

    String placementId;

    /**
     * Guards the install-ad callback while it reads nativeContentAd and writes nativeAppInstallAd.
     */
    Object lock = new Object();

    /**
     * The keys stored here must match the ones onCreateView reads back with getInt and
     * getSerializable.
     */
    public static LockAdmobFragment newInstance(int sectionNumber, ScreenDatabase.ScreenInfo screenInfo) {
        LockAdmobFragment fragment = new LockAdmobFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putSerializable("section_info", screenInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        position = getArguments().getInt("section_number", 0);
        mScreenInfo = (ScreenDatabase.ScreenInfo)getArguments().getSerializable("section_info");

        // The cast means any host other than TorlerioLockActivity throws ClassCastException here.
        mTorlerioLockActivity = new WeakReference<TorlerioLockActivity>((TorlerioLockActivity)getActivity());

        nativeAppInstallAdView = new NativeAppInstallAdView(mTorlerioLockActivity.get());
        nativeAppInstallAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The layout is inflated with attachToRoot false, so the returned ad view stays empty
        // until an install ad loads and adds mainView.
        mainView = inflater.inflate(R.layout.lock_facebook_fragment, nativeAppInstallAdView, false);

        initUI();
        loadAd();

        return nativeAppInstallAdView;
    }

    private void initUI() {
        mainView.findViewById(R.id.facebookSponsoredIcon).setVisibility(View.VISIBLE);
        imgBg = (ImageView)mainView.findViewById(R.id.lockBg);
        imgCenter = (ImageView)mainView.findViewById(R.id.imgBgFacebook);

        txtFacebookTitle = (TextView)mainView.findViewById(R.id.txtFacebookTitle);
        txtFacebookDesc = (TextView)mainView.findViewById(R.id.txtFacebookDesc);

        nativeAdContainer = (RelativeLayout)mainView.findViewById(R.id.nativeAdContainer);

        facebookActionView = mainView.findViewById(R.id.facebookDummyBtn);
        
        // Stores the background view as a tag under the lockBg id, so code holding mainView can
        // reach it without a lookup.
        mainView.setTag(R.id.lockBg, imgBg);
    }

    private void loadAd() {
        final TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();

        AdLoader.Builder builder = new AdLoader.Builder(torlerioLockActivity, "ca-app-pub-3940256099942544/3986624511");
        AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                synchronized (lock) {
                    // Only an install ad is drawn; a content ad is not kept, so it never blocks
                    // an install ad.
                    if (nativeContentAd == null) {
                        nativeAppInstallAdView.setNativeAd(appInstallAd);
                        nativeAppInstallAd = appInstallAd;

                        txtFacebookTitle.setText(nativeAppInstallAd.getHeadline());
                        txtFacebookDesc.setText(nativeAppInstallAd.getBody());

                        // Registering the action view as the headline asset makes the performClick
                        // in goAction count as a click on the ad.
                        nativeAppInstallAdView.setHeadlineView(facebookActionView);
                        nativeAppInstallAdView.addView(mainView);

                        // For example, the fragment at position 0 while the pager shows page 0
                        // pushes the call-to-action and incentive data to the activity, and any
                        // other page leaves it unchanged.
                        if (position == 0 && torlerioLockActivity.mViewPagerPosition == 0) {
                            torlerioLockActivity.setIncentiveText(getCallToAction(), getScreenInfo().getIncentGuid(), getScreenInfo().getIncentPrice());
                        }

                        // If the ad has no images, get(0) throws, the empty catch swallows it, and
                        // the centre image and background stay unset.
                        try {
                            String imgUrl = nativeAppInstallAd.getImages().get(0).getUri().toString();
                            setBgImage(imgCenter, imgUrl, true);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        })
        .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                // This layout only renders install ads, so a content ad is not kept and cannot
                // block an install ad.
            }
        })
        .withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        })
        .withNativeAdOptions(new NativeAdOptions.Builder()
                // 이미지 대신 이미지 URL만 받는다
                .setReturnUrlsForImageAssets(true)
                .build()).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries the blur 200 ms after resume, once the views have had time to lay out.
        if(blurError) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    blurExec();
                }
            }, 200);
        }
    }

    @Override
    public String getCallToAction() {
        // Returns an empty string when no ad is held, and a content ad, if one were set, would
        // override the install ad's text.
        String CallToAction = "";
        if(nativeAppInstallAd != null) {
            CallToAction = nativeAppInstallAd.getCallToAction().toString();
        }
        if(nativeContentAd != null) {
            CallToAction = nativeContentAd.getCallToAction().toString();
        }
        return CallToAction;
    }

    @Override
    public boolean goAction() {
        // Returns false until an install ad has loaded. It resets sFacebookNativeCallTime to 0
        // before simulating the click on the registered action view.
        if(facebookActionView != null && nativeAppInstallAd != null) {
            ScreenDataReceiver.sFacebookNativeCallTime = 0;
            facebookActionView.performClick();
            return true;
        }
        return false;
    }

    public void setBgImage(final ImageView imageView, final String imgUrl, final boolean isBlur) {

        final TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();

        // Loads the URL as a Bitmap into a SimpleTarget, so the image is set by hand in
        // onResourceReady rather than bound to a view by Glide.
        Glide.with(torlerioLockActivity
        ).load(imgUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                        // The blur captures imgCenter, so it can run only after the bitmap has
                        // been set on it.
                        if (isBlur)
                            blurExec();
                    }
                });
    }

    private void blurExec() {
        try {
            // Captures imgCenter at radius 8 with sampling 14 (downscaled before blurring) and
            // draws the result into imgBg.
            Blurry.with(getContext())
                .radius(8)
                .sampling(14)
                .capture(imgCenter)
                .into(imgBg);
        } catch (Exception e) {
            // Logs the failure and sets blurError so the next onResume retries the blur.
            Log.e("khd", "blur error --" + e.toString());
            blurError = true;
        }
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

    @Override
    public String getContentGuid() {
        // Reads the GUID straight from the screen info passed in through newInstance.
        return mScreenInfo.SCREEN_CONTENTS_GUID;
    }

    @Override
    public boolean isPerformActoin() {
        // Always true for this page type.
        return true;
    }
}
