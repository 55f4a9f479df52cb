/*
 * Shows one native ad from the Facebook Audience Network SDK as a lock-screen page, in one of two
 * layouts chosen by the screen info's VIEW_TYPE ("-1" or "-3"). onCreateView restores the page
 * position and screen info from the arguments, binds the layout's views and calls loadAd. loadAd
 * either reuses an ad that the host activity cached under this position or requests a new one.
 * Once an ad is available, loadCallback fills the texts, stores summary strings, registers the
 * click view and starts the cover image load through Glide. For layout "-1", Blurry then draws a
 * blurred copy into the background, and the shared imageInfo field records load and blur failures
 * so onResume can retry them.
 */
package com.torlerio.whafflock.Fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.torlerio.whafflock.Activity.TorlerioLockActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.receiver.ScreenDataReceiver;
import com.torlerio.whafflock.util.ScreenDatabase;

import java.lang.ref.WeakReference;

import jp.wasabeef.blurry.Blurry;

/**
 * The ILockFragment methods at the end let the host activity read the call-to-action text and
 * content guid and trigger the ad's click.
 */
public class LockFacebookFragment extends Fragment implements ILockFragment{

    View mainView;
    int position;
    ImageView imgBg, imgCenter, imgAdChoice;
    TextView txtFacebookTitle, txtFacebookDesc;
    ScreenDatabase.ScreenInfo mScreenInfo;
    WeakReference<TorlerioLockActivity> mTorlerioLockActivity;
    RelativeLayout nativeAdContainer;
    View facebookActionView;
    ViewGroup contentContainer;
    /**
     * Set by loadCallback to the title, body, cover URL, call-to-action and placement id in slots
     * 0 to 4. It is null until an ad arrives, which getCallToAction relies on.
     */
    String[] facebookInfos;
    /**
     * Arguments travel in the fragment's Bundle so they are restored when the system recreates the
     * fragment; screenInfo goes in through putSerializable.
     */
    public static LockFacebookFragment newInstance(int sectionNumber, ScreenDatabase.ScreenInfo screenInfo) {
        LockFacebookFragment fragment = new LockFacebookFragment();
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
        // getActivity is cast, so hosting this fragment in any other activity throws
        // ClassCastException here.
        mTorlerioLockActivity = new WeakReference<>((TorlerioLockActivity) getActivity());

        // Only these two values inflate a layout; for any other value mainView stays null and null
        // is returned as the view.
        if ("-1".equals(mScreenInfo.VIEW_TYPE)) {
            mainView = inflater.inflate(R.layout.lock_facebook_fragment, container, false);
            initType1UI();
        } else if ("-3".equals(mScreenInfo.VIEW_TYPE)) {
            mainView = inflater.inflate(R.layout.lock_fragment, container, false);
            initType2UI();
        }
        // The ad is requested only after a layout is bound, because loadCallback writes into the
        // views found by the init methods.
        loadAd();
        return mainView;
    }

    private void initType1UI() {
        // In layout "-1" the cover image goes into imgCenter and a blurred copy fills imgBg.
        // contentContainer stays null here, which loadCallback checks.
        mainView.findViewById(R.id.facebookSponsoredIcon).setVisibility(View.VISIBLE);
        imgBg = (ImageView) mainView.findViewById(R.id.lockBg);
        imgCenter = (ImageView) mainView.findViewById(R.id.imgBgFacebook);
        txtFacebookTitle = (TextView) mainView.findViewById(R.id.txtFacebookTitle);
        txtFacebookDesc = (TextView) mainView.findViewById(R.id.txtFacebookDesc);
        nativeAdContainer = (RelativeLayout) mainView.findViewById(R.id.nativeAdContainer);
        facebookActionView = mainView.findViewById(R.id.facebookDummyBtn);
        // Tags the root with its background view under the lockBg id, so code holding only the
        // page view can reach that ImageView.
        mainView.setTag(R.id.lockBg, imgBg);
    }

    private void initType2UI() {
        facebookActionView = mainView.findViewById(R.id.facebookDummyBtn);
        imgBg = (ImageView) mainView.findViewById(R.id.lockBg);
        txtFacebookTitle = (TextView) mainView.findViewById(R.id.title);
        txtFacebookDesc = (TextView) mainView.findViewById(R.id.content);
        contentContainer = (ViewGroup) mainView.findViewById(R.id.contentsContainer);
        // The text block stays hidden until loadCallback makes it visible, so an empty card is not
        // shown while the ad loads.
        contentContainer.setVisibility(View.INVISIBLE);
        imgAdChoice = (ImageView) mainView.findViewById(R.id.imgAdChoice);
        imgAdChoice.setVisibility(View.VISIBLE);
        mainView.setTag(R.id.lockBg, imgBg);
    }

    private void loadAd() {
        // Both branches end in loadCallback. The cache lives on the activity and is keyed by page
        // position, so a recreated fragment reuses an ad that is already loaded instead of making
        // a new request.
        final TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();
        final String placementId = mScreenInfo.EXTRA_KEY1;
        if (torlerioLockActivity.cacheNativeAd.containsKey(position)) {
            final NativeAd nativeAd = torlerioLockActivity.cacheNativeAd.get(position);
            loadCallback(nativeAd, placementId);
        } else {
            final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(torlerioLockActivity, placementId);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // On failure only the activity is told which position failed; this fragment's
                    // views are left as they are.
                    torlerioLockActivity.thirdPartyError(position);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The load is asynchronous. If the fragment was detached meanwhile, getString
                    // and the views can't be used, so the result is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    loadCallback(nativeAd, placementId);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            nativeAd.loadAd();
        }
    }

    private void loadCallback(final com.facebook.ads.NativeAd nativeAd, String placementId) {
        if (contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
        }
        final TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();
        // Putting back an ad that is already cached changes nothing. Putting a fresh one makes
        // later loadAd calls for this position take the cache branch.
        torlerioLockActivity.cacheNativeAd.put(position, nativeAd);
        facebookInfos = new String[5];
        facebookInfos[0] = nativeAd.getAdTitle();
        facebookInfos[1] = nativeAd.getAdBody();
        facebookInfos[2] = nativeAd.getAdCoverImage().getUrl();
        facebookInfos[3] = nativeAd.getAdCallToAction();
        facebookInfos[4] = placementId;

        // Clicks on facebookActionView are handled by the ad SDK; goAction relies on this by
        // calling performClick on the same view.
        nativeAd.registerViewForInteraction(facebookActionView);

        if ("-1".equals(mScreenInfo.VIEW_TYPE)) {
            txtFacebookTitle.setText(nativeAd.getAdTitle());
            txtFacebookDesc.setText(nativeAd.getAdBody());
            imageInfo = new ImageInfo();
            imageInfo.iv = imgCenter;
            imageInfo.url = nativeAd.getAdCoverImage().getUrl();
            imageInfo.blur = true;
            setBgImage(imageInfo);
        } else if ("-3".equals(mScreenInfo.VIEW_TYPE)) {
            // Layout "-3" swaps the roles: the body becomes the headline, and the ad title with
            // the sponsored label becomes the second line, formatted as "title (label)".
            txtFacebookTitle.setText(nativeAd.getAdBody());
            txtFacebookDesc.setText(String.format("%s (%s)", nativeAd.getAdTitle(), getString(R.string.sponsored)));
            imageInfo = new ImageInfo();
            imageInfo.iv = imgBg;
            imageInfo.url = nativeAd.getAdCoverImage().getUrl();
            imageInfo.blur = false;
            setBgImage(imageInfo);
        }

        // The first page updates the activity's incentive text itself once its ad text exists,
        // since getCallToAction returns null until facebookInfos is set.
        if (position == 0 && torlerioLockActivity.mViewPagerPosition == 0) {
            torlerioLockActivity.setIncentiveText(getCallToAction(), getScreenInfo().getIncentGuid(), getScreenInfo().getIncentPrice());
        }
    }

    /**
     * Holds one image request so it can be run again: the target view, the URL, whether to blur
     * after loading, and the failure flags that onResume checks.
     */
    private class ImageInfo {
        public ImageView iv;
        public String url;
        public boolean blur;
        public boolean imgLoadFailed, imgBlurFailed;
    }
    ImageInfo imageInfo;

    @Override
    public void onResume() {
        super.onResume();

        // imageInfo is null until an ad has been shown. A failed download is retried in full; a
        // failed blur alone is run again after a 200 ms delay through a Handler created here on
        // the main thread.
        if (imageInfo != null) {
            if (imageInfo.imgLoadFailed) {
                setBgImage(imageInfo);
            } else if (imageInfo.imgBlurFailed) {
                //to exec blur in main thread
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blurExec();
                    }
                }, 200);
            }
        }
    }
    @Override
    public String getCallToAction() {
        return facebookInfos != null ? facebookInfos[3] : null;
    }

    @Override
    public boolean goAction() {
        // Returns false only when no layout was bound, so the caller knows no click was sent.
        if (facebookActionView != null) {
            ScreenDataReceiver.sFacebookNativeCallTime = 0;
            facebookActionView.performClick();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPerformActoin() {
        return true;
    }

    /**
     * Loads info.url as a Bitmap through Glide, bound to the host activity so the request follows
     * its lifecycle. On success the bitmap goes into info.iv and, when info.blur is set, blurExec
     * copies a blurred version into imgBg.
     */
    public void setBgImage(final ImageInfo info) {
        final TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();
        Glide.with(torlerioLockActivity)
            .load(info.url)
            .asBitmap()
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    info.iv.setImageBitmap(resource);
                    // The flags are kept on the imageInfo field so that onResume knows whether to
                    // retry.
                    imageInfo.imgLoadFailed = false;
                    if (info.blur) {
                        blurExec();
                    }
                }
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    imageInfo.imgLoadFailed = true;
                }
            });
    }

    /**
     * Captures what imgCenter currently shows, with sampling 14 and radius 8, and draws the
     * blurred result into imgBg. Any exception sets imgBlurFailed so onResume retries it.
     */
    private void blurExec() {
        try {
            Blurry.with(getContext())
                    .radius(8)
                    .sampling(14)
                    .capture(imgCenter)
                    .into(imgBg);
            imageInfo.imgBlurFailed = false;
        } catch (Exception e) {
            Log.e("khd", "blur error --" + e.toString());
            imageInfo.imgBlurFailed = true;
        }
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

    /**
     * Returns the array itself, so callers see its current contents, or null before an ad has
     * loaded.
     */
    public String[] getFacebookInfos() {
        return facebookInfos;
    }

    @Override
    public String getContentGuid() {
        return mScreenInfo.SCREEN_CONTENTS_GUID;
    }
}
