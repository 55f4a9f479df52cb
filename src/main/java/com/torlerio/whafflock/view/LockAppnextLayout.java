/*
 * Shows one Appnext ad as a lock-screen page. setData inflates the page, keeps weak references to
 * the lock screen and the background view, and adds a shadow overlay once the parent's real size
 * is known. It then initialises the SDK, registers a listener and requests a single ad. When the
 * ad arrives, the listener fills the title, description and icon, then loads the wide image
 * through Glide into the background via setBgImage. Impressions and clicks are reported to the API
 * only once an ad is held. Detaching cancels Glide loads and finishes the API.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.base.Appnext;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.LogUtil;
import com.torlerio.whafflock.util.ScreenDatabase.ScreenInfo;
import com.torlerio.whafflock.util.ViewObserverUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

public class LockAppnextLayout extends LockBaseLayout {

    /**
     * Held weakly so this page does not keep the lock screen or its views alive, which means every
     * get() here may return null.
     */
    WeakReference<LockScreenView> mLockScreenView;
    WeakReference<BurnView> imgBg, imgCenter;
    View mainView;
    TextView title, description;
    Context mContext;
    LayoutInflater mLayoutInflater;
    ScreenInfo mScreenInfo;
    int position;
    ImageInfo imageInfo;
    private SimpleTarget<Bitmap> bgTarget;
    AppnextAPI appnextAPI;
    /**
     * impressionCalled records that an impression was asked for, and impression records that one
     * was actually sent. Together they let onAdsLoaded send an impression that was requested
     * before any ad existed.
     */
    boolean impressionCalled = false;
    boolean impression = false;
    /**
     * Set to 1 only on the deferred path from onAdsLoaded, so the log line shows whether the
     * impression came late.
     */
    int calllog = 0;

    AppnextAd ad;


    public LockAppnextLayout(Context context) {
        super(context);
        init(context);
    }

    public LockAppnextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LockAppnextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context.getApplicationContext();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void impression() {
        // The request is recorded even when no ad has loaded yet. The API call happens only with
        // an ad, and the listener retries it later.
        impressionCalled = true;
        if (ad != null) {
            impression = true;
            appnextAPI.adImpression(ad);
            Log.d("khd", "appnext impression!!!!!!!!!!!!"+calllog);
        }
    }

    /**
     * Loads the URL as a Bitmap, caching the source on disk and with no animation. If the target
     * view has been collected, the result is dropped. Success and failure update the flags on the
     * imageInfo field rather than on info, which is the same object in the only call shown, from
     * onAdsLoaded.
     */
    public void setBgImage(final ImageInfo info) {
        LogUtil.D("img:" + info.axis + ", position:" + position);
        bgTarget = Glide.with(mContext).load(info.url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                WeakReference<Bitmap> ref = new WeakReference<Bitmap>(bitmap);
                if (info.iv == null || info.iv.get() == null) return;
                BurnView img = info.iv.get();
                img.setImageBitmap(ref.get());
                // info.axis is never set in this class, so it arrives here with ImageInfo's
                // default of -1.
                img.setAxis(position, info.axis);
                imageInfo.imgLoadFailed = false;
                if (info.blur) {
                    blurExec();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Log.d("khd-image", "onLoadFailed");
                imageInfo.imgLoadFailed = true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // imageInfo stays null until an ad loads, and appnextAPI until setData runs; detaching in
        // either state is handled.
        try {
            // Clearing the pending target stops onResourceReady from writing into a detached view.
            // Exceptions are swallowed, so detaching never throws.
            if (bgTarget != null) Glide.clear(bgTarget);
            if (imageInfo != null) Glide.clear(imageInfo.iv.get());
            appnextAPI.finish();
        } catch (Exception e) {
        }
    }

    /**
     * 블러 처리
     */
    private void blurExec() {
        try {
            Blurry.with(mContext)
                    .radius(8)
                    .sampling(14)
                    .capture(imgCenter.get())
                    .into(imgBg.get());
            // Any exception while capturing or drawing the blur counts as a blur failure and is
            // recorded in imgBlurFailed.
            imageInfo.imgBlurFailed = false;
        } catch (Exception e) {
            Log.e("khd", "blur error --" + e.toString() + "," + mScreenInfo.IMG1_URL);
            imageInfo.imgBlurFailed = true;
        }
    }

    @Override
    public String getContentGuid() {
        return mScreenInfo.SCREEN_CONTENTS_GUID;
    }

    @Override
    public ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

    @Override
    public boolean goAction() {
        // Returns true only after a loaded ad's click has been reported. Before the ad arrives, it
        // returns false and reports nothing.
        if (ad != null) {
            Log.d("khd", "click~!!!!!!!!!!!!!!");
            appnextAPI.adClicked(ad);
            return true;
        }
        else return false;
    }

    @Override
    public void setData(LockScreenView lockScreenView, ScreenInfo data, int position) {
        // These fields must be set before the listener and the size callback run, because both
        // read position and mLockScreenView.
        mLockScreenView = new WeakReference<LockScreenView>(lockScreenView);
        mScreenInfo = data;
        this.position = position;
        // The view is inflated without being attached, so it gets this layout's params but joins
        // the hierarchy only at addView below.
        mainView = mLayoutInflater.inflate(R.layout.lock_facebook3, this, false);
        imgBg = new WeakReference<BurnView>((BurnView) mainView.findViewById(R.id.lockBg));


        title = (TextView) mainView.findViewById(R.id.title);
        description = (TextView) mainView.findViewById(R.id.description);
        final ImageView categoryIcon = (ImageView) mainView.findViewById(R.id.categoryIcon);

        final ViewGroup vg = (ViewGroup) imgBg.get().getParent();
        // Once the parent's real size is known, a full-width shadow is added whose height is a
        // fraction of it. For a height of 1000, NEW_UI gives 300 and the older style gives 700;
        // the cast truncates, so 333.3 becomes 333.
        ViewObserverUtil.getRealSize(vg, new ViewObserverUtil.OnViewObservered() {
            @Override
            public void callback(int width, int height) {
                MarginLayoutParams params;
                if (LockScreenView.NEW_UI) {
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.3f));
                    View view = new View(mContext);
                    view.setBackgroundResource(R.drawable.new_top_shadow);
                    vg.addView(view, params);
                } else {
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.7f));
                    View view = new View(mContext);
                    view.setBackgroundResource(R.drawable.shadow_top);
                    vg.addView(view, params);
                }
            }
        });
        setTag(R.id.lockBg, imgBg);
        addView(mainView);
        setTag(R.id.lockBg, imgBg);

        // The SDK is initialised before the API object is created and before loadAds is requested.
        Appnext.init(getContext().getApplicationContext()); // Initialize Appnext SDK
        appnextAPI = new AppnextAPI(getContext().getApplicationContext(), "YOUR_APPNEXT_PLACEMENT_ID"); // Initialize Appnext API
        appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() { // Adding a listener
            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) { // when ads are loaded.
                // The request asks for one ad, and only the first in the list is used.
                ad = appnextAds.get(0); // loading first ad

                Log.d("khd", "##############################################loaded appnext api!" + ad.getAdTitle());
                title.setText(ad.getAdTitle());
                description.setText(ad.getAdDescription());
                Glide.with(mContext).load(ad.getImageURL()).dontAnimate().into(categoryIcon);

                // A fresh ImageInfo is built with blur off and the default axis, and it points at
                // the background view's weak reference.
                imageInfo = new ImageInfo();
                imageInfo.blur = false;
                imageInfo.url = ad.getWideImageURL();
                imageInfo.iv = imgBg;
                setBgImage(imageInfo);

                // This sends the impression that impression() recorded before the ad existed, and
                // only if none has been sent yet.
                if (impressionCalled && !impression) {
                    calllog = 1;
                    impression();
                }
            }

            @Override
            public void onError(String error) {
                Log.d("khd", "########################## onerror:" + error);
                LockScreenView lockView = mLockScreenView.get();
                // The error is passed to the lock screen with this page's position, but only while
                // the lock screen still exists.
                if (lockView != null) lockView.thirdPartyError(position);
            }
        });
        appnextAPI.loadAds(new AppnextAdRequest().setCount(1)); // loading ads
        // Only the first page sets the incentive text, and only while the pager is also at
        // position 0. getCallToAction returns null here, so the text passed is null.
        if (position == 0 && mLockScreenView.get().mViewPagerPosition == 0) {
            mLockScreenView.get().setIncentiveText(getCallToAction(), getScreenInfo().getIncentGuid(), getScreenInfo().getIncentPrice());
        }
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public boolean isPerformActoin() {
        return true;
    }
}
