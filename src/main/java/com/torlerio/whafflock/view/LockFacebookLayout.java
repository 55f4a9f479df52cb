/*
 * Shows a Facebook native ad as one lock-screen page. setData stores the screen record, inflates
 * one of three layouts chosen by VIEW_TYPE ("-1", "-3" or "-11"), then calls loadAd. loadAd either
 * reuses the NativeAd that LockScreenView has cached for this page's position or requests a new
 * one, arming removeHandler to report a third-party error if the ad is still missing after 2000
 * ms. When an ad is available, loadCallback caches it, copies its fields into facebookInfos,
 * registers facebookActionView with the ad, fills the text views and starts the Glide image load.
 * goAction later clicks that registered view.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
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
import com.torlerio.whafflock.receiver.ScreenDataReceiver;
import com.torlerio.whafflock.util.ScreenDatabase;
import com.torlerio.whafflock.util.ViewObserverUtil;

import java.lang.ref.WeakReference;

import jp.wasabeef.blurry.Blurry;

public class LockFacebookLayout extends LockBaseLayout {
    Context mContext;
    LayoutInflater mLayoutInflater;
    RelativeLayout nativeAdContainer;    // 네이티브 AD 에 사용되는 프레임
    View mainView;
    View facebookActionView;                    // 페이스북 액션을 주기 위해
    /**
     * Stays null until loadCallback runs, so getCallToAction and getFacebookInfos return null
     * before an ad is available.
     */
    String[] facebookInfos;                        // [0]:title, [1]:body, [2]:cover image url, [3]:actionbtn title, [4] place holder id
    BurnView imgBg;                    // 상단 블러 이미지
    BurnView imgCenter;                // 하단 원본 이미지
    TextView txtFacebookTitle;
    TextView txtFacebookDesc;
    ScreenDatabase.ScreenInfo mScreenInfo;
    LockScreenView mLockScreenView;
    /**
     * Created in loadCallback before setBgImage is called; the Glide callbacks write their failure
     * flags into this field, so it must be assigned before any load starts.
     */
    LockBaseLayout.ImageInfo imageInfo;
    private SimpleTarget<Bitmap> bgTarget;
    int position;

    public LockFacebookLayout(Context context) {
        super(context);
        init(context);
    }

    public LockFacebookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LockFacebookLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Loads info.url as a bitmap and puts it into the view held by info.iv. It blurs only when
     * info.blur is set. The target is kept in bgTarget so onDetachedFromWindow can cancel it.
     */
    public void setBgImage(final ImageInfo info) {
        bgTarget = Glide.with(getContext()).load(info.url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                info.iv.get().setImageBitmap(resource);
                // The flags are written on the imageInfo field, not on info; loadCallback passes
                // that same object, so both names refer to one record.
                imageInfo.imgLoadFailed = false;
                if (info.blur)
                    blurExec();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                imageInfo.imgLoadFailed = true;
            }
        });
    }

    /**
     * Captures whatever imgCenter currently draws and renders a blurred copy into imgBg, so it has
     * to run after the bitmap is set, which is why onResourceReady calls it. Only the "-1" layout
     * assigns imgCenter and sets blur. Any exception is logged and recorded in imgBlurFailed.
     */
    private void blurExec() {
        try {
            Blurry.with(getContext()).radius(8).sampling(14).capture(imgCenter).into(imgBg);
            imageInfo.imgBlurFailed = false;
        } catch (Exception e) {
            Log.e("khd", "blur error --" + e.toString());
            imageInfo.imgBlurFailed = true;
        }
    }

    @Override
    public String getContentGuid() {
        return mScreenInfo.SCREEN_CONTENTS_GUID;
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

    /**
     * Resets ScreenDataReceiver.sFacebookNativeCallTime to 0, then clicks the view registered with
     * the ad so the ad SDK handles the tap. Returns false when setData inflated no layout, because
     * facebookActionView is then still null.
     */
    @Override
    public boolean goAction() {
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

    @Override
    public String getCallToAction() {
        return facebookInfos != null ? facebookInfos[3] : null;
    }

    /**
     * Each call inflates and adds another mainView, and it always ends with loadAd, even when
     * VIEW_TYPE matches no branch.
     */
    @Override
    public void setData(LockScreenView view, ScreenDatabase.ScreenInfo InfoS, int position) {
        this.position = position;
        mLockScreenView = view;
        mScreenInfo = InfoS;

        // "-1" shows a sharp cover image in imgCenter with a blurred copy behind it; "-3" and
        // "-11" show the cover directly in imgBg.
        if ("-1".equals(mScreenInfo.VIEW_TYPE)) {
            mainView = mLayoutInflater.inflate(com.torlerio.whafflock.R.layout.lock_facebook_fragment, this, false);
            mainView.findViewById(com.torlerio.whafflock.R.id.facebookSponsoredIcon).setVisibility(VISIBLE);
            imgBg = (BurnView) mainView.findViewById(com.torlerio.whafflock.R.id.lockBg);
            imgCenter = (BurnView) mainView.findViewById(com.torlerio.whafflock.R.id.imgBgFacebook);
            txtFacebookTitle = (TextView) mainView.findViewById(com.torlerio.whafflock.R.id.txtFacebookTitle);     // title
            txtFacebookDesc = (TextView) mainView.findViewById(com.torlerio.whafflock.R.id.txtFacebookDesc);    // description
            nativeAdContainer = (RelativeLayout) mainView.findViewById(com.torlerio.whafflock.R.id.nativeAdContainer);    // native ad view에 표시되는 프레임
            facebookActionView = mainView.findViewById(com.torlerio.whafflock.R.id.facebookDummyBtn);    // 페이스북 액션버튼을 눌러주기 위해
            // Stores the background view under the lockBg id so code holding only this layout can
            // reach it.
            setTag(com.torlerio.whafflock.R.id.lockBg, imgBg);
            addView(mainView);
        } else if ("-3".equals(mScreenInfo.VIEW_TYPE)) {
            mainView = mLayoutInflater.inflate(com.torlerio.whafflock.R.layout.lock_fragment, this, false);
            facebookActionView = mainView.findViewById(com.torlerio.whafflock.R.id.facebookDummyBtn);
            imgBg = (BurnView) mainView.findViewById(com.torlerio.whafflock.R.id.lockBg);
            txtFacebookTitle = (TextView) mainView.findViewById(com.torlerio.whafflock.R.id.title);
            txtFacebookDesc = (TextView) mainView.findViewById(com.torlerio.whafflock.R.id.content);
            contentContainer = (ViewGroup) mainView.findViewById(com.torlerio.whafflock.R.id.contentsContainer);
            // Hidden until loadCallback makes it visible, so the empty text is not shown before
            // the ad arrives. Only this branch assigns contentContainer, which is why loadCallback
            // checks it for null.
            contentContainer.setVisibility(INVISIBLE);
            imgAdChoice = (ImageView) mainView.findViewById(com.torlerio.whafflock.R.id.imgAdChoice);
            imgAdChoice.setVisibility(VISIBLE);

            setTag(com.torlerio.whafflock.R.id.lockBg, imgBg);
            addView(mainView);
        } else if ("-11".equals(mScreenInfo.VIEW_TYPE)) {
            // inflate lock_facebook3.xml
            mainView = mLayoutInflater.inflate(com.torlerio.whafflock.R.layout.lock_facebook3, this, false);
            facebookActionView = mainView.findViewById(com.torlerio.whafflock.R.id.facebookDummyBtn);
            imgBg = (BurnView) mainView.findViewById(com.torlerio.whafflock.R.id.lockBg);
            txtFacebookTitle = (TextView) mainView.findViewById(com.torlerio.whafflock.R.id.title);
            txtFacebookDesc = (TextView) mainView.findViewById(com.torlerio.whafflock.R.id.description);

            imgAdChoice = (ImageView) mainView.findViewById(com.torlerio.whafflock.R.id.imgAdChoice);
            imgAdChoice.setVisibility(VISIBLE);
            final ViewGroup vg = (ViewGroup) imgBg.getParent();
            // Waits until the parent has a real size, then adds a full-width top shadow whose
            // height is a share of the parent height. For example, h = 1600 gives 480 px under
            // NEW_UI (0.3) or 1120 px otherwise (0.7).
            ViewObserverUtil.getRealSize(vg, new ViewObserverUtil.OnViewObservered() {

                @Override
                public void callback(int w, int h) {
                    if (LockScreenView.NEW_UI) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, (int) (h * 0.3f));
                        View shadowTop = new View(mContext);

                        shadowTop.setBackgroundResource(com.torlerio.whafflock.R.drawable.new_top_shadow);

                        vg.addView(shadowTop, params);
                    } else {

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, (int) (h * 0.7f));
                        View shadowTop = new View(mContext);

                        shadowTop.setBackgroundResource(com.torlerio.whafflock.R.drawable.shadow_top);

                        vg.addView(shadowTop, params);
                    }
                }
            });

            setTag(com.torlerio.whafflock.R.id.lockBg, imgBg);
            addView(mainView);
        }
        // Runs after the views exist because a cache hit calls loadCallback at once, and
        // loadCallback writes into those views.
        loadAd();
    }

    /**
     * Loads the facebook native ad, or reuses the cached one for this position.
     */
    private void loadAd() {
        final String placementId = mScreenInfo.EXTRA_KEY1;
        // The cache is keyed by page position. A hit skips the network request and never arms the
        // timeout.
        if (mLockScreenView.cacheNativeAd.containsKey(position)) {
            loadCallback(mLockScreenView.cacheNativeAd.get(position), placementId);
        } else {
            final NativeAd nativeAd = new NativeAd(mContext, placementId);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Cancels the pending timeout so thirdPartyError is reported only once for
                    // this failure.
                    removeHandler.removeCallbacksAndMessages(null);
                    mLockScreenView.thirdPartyError(position);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    removeHandler.removeCallbacksAndMessages(null);
                    loadCallback(nativeAd, placementId);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            nativeAd.loadAd();
            // Armed after the request starts. If neither callback arrives within 2000 ms,
            // removeHandler reports the error. A later onAdLoaded still runs loadCallback, because
            // clearing the messages then does nothing.
            removeHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timeout and the Glide target so neither calls back into a detached page.
        removeHandler.removeCallbacksAndMessages(null);
        if (bgTarget != null) Glide.clear(bgTarget);
        super.onDetachedFromWindow();
    }

    // reports an error if the ad has not loaded in time
    Handler removeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message triggers the error, since msg.what is not checked. The Handler binds to
            // the looper of the thread that constructs this layout.
            mLockScreenView.thirdPartyError(position);
            return false;
        }
    });

    ViewGroup contentContainer;
    ImageView imgAdChoice;

    /**
     * Runs for both fresh and cached ads. It caches the ad, builds facebookInfos, registers the
     * action view, then fills the views according to VIEW_TYPE.
     */
    private void loadCallback(NativeAd nativeAd, String placementId) {
        if (contentContainer != null) {
            contentContainer.setVisibility(VISIBLE);
        }

        // Stores the ad so a page rebuilt at the same position reuses it through loadAd instead of
        // requesting again.
        mLockScreenView.cacheNativeAd.put(position, nativeAd);

        // facebookInfos [0]:title, [1]:body, [2]:cover image url, [3]:actionbtn title, [4] place holder id
        facebookInfos = new String[5];
        facebookInfos[0] = nativeAd.getAdTitle();
        facebookInfos[1] = nativeAd.getAdBody();
        facebookInfos[2] = nativeAd.getAdCoverImage().getUrl();
        facebookInfos[3] = nativeAd.getAdCallToAction();
        facebookInfos[4] = placementId;

        // Registering a touch event
        nativeAd.registerViewForInteraction(facebookActionView);

        if ("-1".equals(mScreenInfo.VIEW_TYPE)) {
            txtFacebookTitle.setText(nativeAd.getAdTitle());
            txtFacebookDesc.setText(nativeAd.getAdBody());
            imageInfo = new ImageInfo();
            imageInfo.iv = new WeakReference<>(imgCenter);
            imageInfo.url = nativeAd.getAdCoverImage().getUrl();
            imageInfo.blur = true;
            setBgImage(imageInfo);
        } else if ("-3".equals(mScreenInfo.VIEW_TYPE) || "-11".equals(mScreenInfo.VIEW_TYPE)) {
            // These layouts swap the fields: the ad body goes in the title view and the ad title
            // in the description view. String.format("%s", …) shows a null title as "null".
            txtFacebookTitle.setText(nativeAd.getAdBody());
            txtFacebookDesc.setText(String.format("%s", nativeAd.getAdTitle()));
            imageInfo = new ImageInfo();
            imageInfo.iv = new WeakReference<>(imgBg);
            imageInfo.url = nativeAd.getAdCoverImage().getUrl();
            imageInfo.blur = false;
            setBgImage(imageInfo);
        }

        // Only the first page, and only while the pager is at position 0, pushes its
        // call-to-action text (facebookInfos[3], now filled) and VIEW_TYPE to LockScreenView.
        if (position == 0 && mLockScreenView.mViewPagerPosition == 0) {
            mLockScreenView.setIncentiveText(getCallToAction(), getScreenInfo().getIncentGuid(), getScreenInfo().getIncentPrice());
            mLockScreenView.bottomArrowChange(mScreenInfo.VIEW_TYPE);
        }
    }

    /**
     * Returns the array itself, not a copy, so callers see later overwrites.
     */
    public String[] getFacebookInfos() {
        return facebookInfos;
    }
}
