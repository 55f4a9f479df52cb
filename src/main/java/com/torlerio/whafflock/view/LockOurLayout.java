/*
 * Shows the app's own content from a ScreenInfo record as one lock-screen page. setData chooses
 * the layout: NEW_UI comes first, otherwise VIEW_TYPE "1"/"3", "2" or a fallback. It fills the
 * title and description and builds an ImageInfo that setBgImage passes to Glide. Views and
 * LockScreenView are held through WeakReferences, and the Glide callback returns quietly if the
 * target view is gone. Attaching restarts a load that detaching cleared. CropAsync cuts a bitmap
 * to the view's aspect ratio around the image axis and stores the result in
 * LockScreenView.axisCropCache.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.LogUtil;
import com.torlerio.whafflock.util.ScreenDatabase;
import com.torlerio.whafflock.util.ViewObserverUtil;

import java.lang.ref.WeakReference;

import jp.wasabeef.blurry.Blurry;

public class LockOurLayout extends LockBaseLayout {
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The same WeakReference objects are also stored in imageInfo.iv and, for imgBg, in the view
     * tag, so all of them reach the same view. Only the "2" layout assigns imgCenter.
     */
    WeakReference<BurnView> imgBg;
    WeakReference<BurnView> imgCenter;
    TextView title, description;
    ScreenDatabase.ScreenInfo mScreenInfo;
    /**
     * Held weakly. The get() calls in setData and CropAsync assume the screen is still alive.
     */
    WeakReference<LockScreenView> mLockScreenView;
    int position;
    View mainView;
    LockBaseLayout.ImageInfo imageInfo;
    private SimpleTarget<Bitmap> bgTarget;

    public LockOurLayout(Context context) {
        super(context);
        init(context);
    }

    public LockOurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LockOurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Uses the application context, so Glide requests made here are not tied to an activity's
        // lifecycle. onDetachedFromWindow is what cancels them.
        mContext = context.getApplicationContext();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * SOURCE disk caching keeps the downloaded original, and dontAnimate sets the bitmap without a
     * fade. The callback exits when the weak view reference is missing or has been cleared.
     */
    public void setBgImage(final ImageInfo info) {
        LogUtil.D("img:" + info.axis + ", position:" + position);
        bgTarget = Glide.with(mContext).load(info.url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        final WeakReference<Bitmap> ref = new WeakReference<>(resource);
                        if(info.iv == null || info.iv.get() == null)
                            return;
                        BurnView iv = info.iv.get();
                        iv.setImageBitmap(ref.get());
                        // Passes this page's position and the parsed horizontal axis to the view,
                        // together with the bitmap.
                        iv.setAxis(position, info.axis);
                        // Writes the field, which is the same object as info when setData starts
                        // the load.
                        imageInfo.imgLoadFailed = false;
                        if (info.blur)
                            blurExec();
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
        // Starts the background load again if an earlier detach cleared it.
        if (bgTarget != null && bgTarget.getRequest() == null)
            setBgImage(imageInfo);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // In the fallback layout bgTarget and imageInfo are both null. The resulting exception
            // is absorbed by the empty catch.
            Glide.clear(bgTarget);
            Glide.clear(imageInfo.iv.get());
        } catch (Exception e) {
        }
    }

    /**
     * Captures imgCenter and draws a blurred copy into imgBg. Only the "2" layout sets blur and
     * assigns imgCenter, so other layouts never reach this.
     */
    private void blurExec() {
        try {
            Blurry.with(mContext).radius(8).sampling(14).capture(imgCenter.get()).into(imgBg.get());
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
    public boolean goAction() {
        // Own content has no click-through action, so this returns false, isPerformActoin returns
        // false and getCallToAction returns null.
        return false;
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }

    @Override
    public boolean isPerformActoin() {
        return false;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public void setData(LockScreenView view, ScreenDatabase.ScreenInfo InfoS, int position) {
        this.mLockScreenView = new WeakReference<>(view);
        this.mScreenInfo = InfoS;
        this.position = position;
        // NEW_UI takes precedence: VIEW_TYPE is ignored entirely when it is set.
        if (LockScreenView.NEW_UI) {
            mainView = mLayoutInflater.inflate(R.layout.lock_facebook3, this, false);
            imgBg = new WeakReference<BurnView>((BurnView) mainView.findViewById(R.id.lockBg));
            title = (TextView) mainView.findViewById(R.id.title);
            description = (TextView) mainView.findViewById(R.id.description);
            ImageView categoryIcon = (ImageView) mainView.findViewById(R.id.categoryIcon);

            // Buzzfeed and Taboola get bundled drawables. Otherwise a LOGO_URL starting with
            // "http", in any case, is loaded by Glide, and anything else gets the default icon.
            if (mScreenInfo.CATEGORY.equals("cate.buzzfeed")) {
                categoryIcon.setBackgroundResource(R.drawable.category_buzzfeed);
            } else if (mScreenInfo.CATEGORY.equals("cate.taboola")) {
                categoryIcon.setBackgroundResource(R.drawable.category_taboola);
            } else if (mScreenInfo.LOGO_URL.toLowerCase().startsWith("http")){
                Glide.with(mContext).load(mScreenInfo.LOGO_URL).dontAnimate().into(categoryIcon);
            } else {
                categoryIcon.setBackgroundResource(R.drawable.category_default);
            }

            final ViewGroup vg = (ViewGroup) imgBg.get().getParent();
            // Adds a full-width top shadow 30% of the parent height once the parent is measured.
            // For example, h = 1600 gives 480 px.
            ViewObserverUtil.getRealSize(vg, new ViewObserverUtil.OnViewObservered() {

                @Override
                public void callback(int w, int h) {
                    if (LockScreenView.NEW_UI) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, (int) (h * 0.3f));
                        View shadowTop = new View(mContext);

                        shadowTop.setBackgroundResource(R.drawable.new_top_shadow);

                        vg.addView(shadowTop, params);
                    } else {

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, (int) (h * 0.7f));
                        View shadowTop = new View(mContext);

                        shadowTop.setBackgroundResource(R.drawable.shadow_top);

                        vg.addView(shadowTop, params);
                    }
                }
            });


            description.setText(mScreenInfo.DESCRIPTION);
            title.setText(mScreenInfo.TITLE);
            // Unlike LockFacebookLayout, the tag here holds the WeakReference, not the view
            // itself.
            setTag(R.id.lockBg, imgBg);
            addView(mainView);

            imageInfo = new ImageInfo();
            imageInfo.blur = false;
            imageInfo.url = mScreenInfo.IMG1_URL;
            imageInfo.iv = imgBg;
            LogUtil.D("position:" + position + ", mScreenInfo.IMAGE_AXIS:" + mScreenInfo.IMAGE_AXIS);
            try {
                // A missing or malformed IMAGE_AXIS throws and is ignored, leaving axis at the
                // ImageInfo default.
                imageInfo.axis = Float.parseFloat(mScreenInfo.IMAGE_AXIS);
            } catch (Exception e) {
            }
            setBgImage(imageInfo);
        } else if ("1".equals(mScreenInfo.VIEW_TYPE) || "3".equals(mScreenInfo.VIEW_TYPE)) {
            mainView = mLayoutInflater.inflate(R.layout.lock_fragment, this, false);
            imgBg = new WeakReference<BurnView>((BurnView) mainView.findViewById(R.id.lockBg));
            title = (TextView) mainView.findViewById(R.id.title);
            description = (TextView) mainView.findViewById(R.id.content);
            setTag(R.id.lockBg, imgBg);
            title.setText(mScreenInfo.TITLE);
            description.setText(mScreenInfo.DESCRIPTION);
            addView(mainView);

            imageInfo = new ImageInfo();
            imageInfo.blur = false;
            imageInfo.url = mScreenInfo.IMG1_URL;
            imageInfo.iv = imgBg;
            try {
                imageInfo.axis = Float.parseFloat(mScreenInfo.IMAGE_AXIS);
            } catch (Exception e) {
            }
            setBgImage(imageInfo);
        } else if ("2".equals(mScreenInfo.VIEW_TYPE)) {
            mainView = mLayoutInflater.inflate(R.layout.lock_facebook_fragment, this, false);
            title = (TextView) mainView.findViewById(R.id.txtFacebookTitle);
            description = (TextView) mainView.findViewById(R.id.txtFacebookDesc);
            imgBg = new WeakReference<BurnView>((BurnView) mainView.findViewById(R.id.lockBg));
            imgCenter = new WeakReference<BurnView>((BurnView) mainView.findViewById(R.id.imgBgFacebook));
            mainView.findViewById(R.id.facebookSponsoredIcon).setVisibility(GONE);
            setTag(R.id.lockBg, imgBg);
            title.setText(mScreenInfo.TITLE);
            description.setText(mScreenInfo.DESCRIPTION);
            addView(mainView);

            imageInfo = new LockBaseLayout.ImageInfo();
            imageInfo.blur = true;
            imageInfo.url = mScreenInfo.IMG1_URL;
            imageInfo.iv = imgCenter;
            try {
                imageInfo.axis = Float.parseFloat(mScreenInfo.IMAGE_AXIS);
            } catch (Exception e) {
            }
            setBgImage(imageInfo);
        } else {
            // Unknown view types only show "view type-" plus the type as the title. No image is
            // loaded and imageInfo stays null.
            mainView = mLayoutInflater.inflate(R.layout.lock_fragment, this, false);
            imgBg = new WeakReference<BurnView>((BurnView) mainView.findViewById(R.id.lockBg));
            title = (TextView) mainView.findViewById(R.id.title);
            title.setText("view type-" + mScreenInfo.VIEW_TYPE);
            addView(mainView);
        }

        // Only the first page, while the pager is at position 0, updates the incentive text,
        // passing a null call to action.
        if (position == 0 && mLockScreenView.get().mViewPagerPosition == 0) {
            mLockScreenView.get().setIncentiveText(getCallToAction(), getScreenInfo().getIncentGuid(), getScreenInfo().getIncentPrice());
        }
    }

    // crops the bitmap to the view's aspect ratio around the image axis
    class CropAsync extends AsyncTask<Void, Void, Bitmap> {

        ImageInfo info;
        int destinationWidth;
        ImageView iv;
        Bitmap bitmap;
        int originWidth, originHeight;

        public CropAsync(Bitmap bitmap, ImageInfo info) {
            this.info = info;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread, so the view's size is read here. destinationWidth keeps the
            // bitmap height and matches the view's aspect ratio. For example, a 1200×800 bitmap in
            // a 540×960 view gives 800 × 0.5625 = 450.
            iv = info.iv.get();
            originWidth = bitmap.getWidth();
            originHeight = bitmap.getHeight();
            destinationWidth = (int)(originHeight * (((float) iv.getWidth() / iv.getHeight())));
        }
        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (originWidth != 0 && originHeight != 0) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // Centers the crop on axis, a percentage of the bitmap width, then clamps it
                // inside the bitmap. With width 1200 and crop 450, axis 50 gives 600 − 225 = 375.
                // Axis 95 gives 1140 − 225 = 915, and since 915 + 450 exceeds 1200 it becomes 750.
                int startX = (int) ((originWidth * info.axis) / 100.0f - (destinationWidth / 2));
                if (startX < 0) {
                    startX = 0;
                } else {
                    if (startX + destinationWidth > originWidth)
                        startX = originWidth - destinationWidth;
                }
                try {
                    // If the view is relatively wider than the bitmap, destinationWidth exceeds
                    // originWidth, createBitmap throws and the task yields null.
                    return Bitmap.createBitmap(bitmap, startX, 0, destinationWidth, originHeight);
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {
            // A crop is shown only when it succeeded and the view was still reachable in
            // onPreExecute. It is then cached by image URL in LockScreenView.axisCropCache.
            if (resultBitmap != null && iv != null) {
                LogUtil.D("async set bitmap : " + info.url);
                iv.setImageBitmap(resultBitmap);
                mLockScreenView.get().axisCropCache.put(info.url, resultBitmap);
            }
        }
    }
}
