/*
 * Shows one lock-screen page built from the app's own screen info rather than from an ad network.
 * onCreateView first drops any native ad the activity cached for this position, then picks a
 * layout from VIEW_TYPE. "-2" inflates the invite layout and only tags its background, "1" or "3"
 * fills title, description and a full background image through initUI, and "2" fills the ad-style
 * layout through initTorlerioApp, whose center image is blurred into the background. setBgImage
 * loads the image with Glide, sometimes showing a small thumbnail first, and records load and blur
 * failures in an ImageInfo that onResume reads to retry.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torlerio.whafflock.Activity.TorlerioLockActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.ScreenDatabase;

import java.lang.ref.WeakReference;

import jp.wasabeef.blurry.Blurry;

public class LockOurFragment extends Fragment implements ILockFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_INFO = "section_info";

    View mainView;
    ImageView imgBg;
    ImageView imgCenter;
    TextView title;
    TextView description;
    ScreenDatabase.ScreenInfo mScreenInfo;

    WeakReference<TorlerioLockActivity> mTorlerioLockActivity;

    int position;
    /**
     * Describes the single image this page loads; only initUI and initTorlerioApp set it, so for
     * the invite layout it stays null and onResume does nothing.
     */
    ImageInfo imageInfo;

    public static LockOurFragment newInstance(int sectionNumber, ScreenDatabase.ScreenInfo screenInfo) {
        LockOurFragment fragment = new LockOurFragment();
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

        mTorlerioLockActivity = new WeakReference<>((TorlerioLockActivity) getActivity());


        // Without screen info no view is created; a VIEW_TYPE matching none of the branches also
        // returns null, because mainView is still null at that point.
        if(mScreenInfo == null){
            return null;
        }else{

            // Removes any native ad the activity cached under this position; any exception here,
            // such as from a cleared activity reference, is ignored and view creation goes on.
            try{
                if (mTorlerioLockActivity.get().cacheNativeAd.containsKey(position)) {
                    mTorlerioLockActivity.get().cacheNativeAd.remove(Integer.valueOf(position));
                }
            } catch (Exception e) {

            }

            // The constant is compared first, so a null VIEW_TYPE matches no branch instead of
            // throwing.
            if ("-2".equals(mScreenInfo.VIEW_TYPE)) {
                mainView = inflater.inflate(R.layout.lock_invite_fragment, container, false);
                imgBg = (ImageView) mainView.findViewById(R.id.lockBg);
                mainView.setTag(R.id.lockBg, imgBg);
            } else if ("1".equals(mScreenInfo.VIEW_TYPE) || "3".equals(mScreenInfo.VIEW_TYPE)) {
                mainView = inflater.inflate(R.layout.lock_fragment, container, false);
                initUI();
            } else if ("2".equals(mScreenInfo.VIEW_TYPE)) {
                mainView = inflater.inflate(R.layout.lock_facebook_fragment, container, false);
                initTorlerioApp();
            }

            return mainView;
        }
    }


    public void initUI() {


        imgBg = (ImageView)mainView.findViewById(R.id.lockBg);
        title = (TextView)mainView.findViewById(R.id.title);
        description = (TextView)mainView.findViewById(R.id.content);

        mainView.setTag(R.id.lockBg, imgBg);

        TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();
        title.setText(mScreenInfo.TITLE);
        description.setText(mScreenInfo.DESCRIPTION);

        imageInfo = new ImageInfo();
        imageInfo.blur = false;
        imageInfo.url = mScreenInfo.IMG1_URL;
        // Here the image goes straight into the background and is not blurred; imgCenter is never
        // looked up in this layout.
        imageInfo.iv = imgBg;

        setBgImage(imageInfo);
    }

    @Override
    public ScreenDatabase.ScreenInfo getScreenInfo() {
        return mScreenInfo;
    }



    public void initTorlerioApp() {


        TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();
        title = (TextView) mainView.findViewById(R.id.txtFacebookTitle);
        description = (TextView) mainView.findViewById(R.id.txtFacebookDesc);
        imgBg = (ImageView) mainView.findViewById(R.id.lockBg);
        imgCenter = (ImageView) mainView.findViewById(R.id.imgBgFacebook);
        final View view = mainView.findViewById(R.id.facebookSponsoredIcon);
        // The sponsored marker is hidden for this page's content.
        view.setVisibility(View.GONE);
        mainView.setTag(R.id.lockBg, imgBg);

        title.setText(mScreenInfo.TITLE);
        description.setText(mScreenInfo.DESCRIPTION);

        imageInfo = new ImageInfo();
        // The image is loaded into imgCenter and then blurred into imgBg by the full-size load
        // callback.
        imageInfo.blur = true;
        imageInfo.url = mScreenInfo.IMG1_URL;
        imageInfo.iv = imgCenter;

        setBgImage(imageInfo);
    }

    @Override
    public boolean isPerformActoin() {
        return false;
    }

    @Override
    public boolean goAction() {
        // Reports the action as handled without doing anything.
        return true;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public String getContentGuid() {
        return mScreenInfo.SCREEN_CONTENTS_GUID;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A failed load is retried first; a successful reload reruns the blur itself when blur is
        // set, so the separate blur retry is only for an image that loaded but whose blur threw.
        if (imageInfo != null) {
            if (imageInfo.imgLoadFailed) {
                setBgImage(imageInfo);
            } else if (imageInfo.imgBlurFailed) {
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
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the inflated hierarchy; a recreated view is inflated again by onCreateView.
        mainView = null;
    }

    /**
     * Shared by both Glide callbacks in setBgImage: once the full image sets imgLoaded, a
     * thumbnail arriving later is not drawn. The flag belongs to the fragment and is never reset.
     */
    Object lockObject = new Object();
    boolean imgLoaded = false;
    public void setBgImage(final ImageInfo info) {
        TorlerioLockActivity torlerioLockActivity = mTorlerioLockActivity.get();

        // load a small thumbnail first; it is shown only until the full image arrives
        if (info.url.contains("imageshack")) {
            String iu[] = info.url.replace("http://", "").split("/");
            if (iu.length == 5) {
                String small = String.format("http://imagizer.imageshack.us/v2/150x100q90/%s/%s", iu[2].replace("img", ""), iu[4]);

                // The thumbnail callback never marks the image as loaded; it only draws while the
                // full image has not yet arrived.
                Glide.with(torlerioLockActivity).load(small).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        synchronized (lockObject) {
                            if (!imgLoaded) {
                                info.iv.setImageBitmap(resource);
                            }
                        }
                    }

                });
            }
        }

        // The full image is requested in every case and replaces the thumbnail in the same
        // ImageView.
        Glide.with(torlerioLockActivity).
                load(info.url).
                asBitmap().
                into(new SimpleTarget<Bitmap>() {
                         @Override
                         public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                             info.iv.setImageBitmap(resource);
                             synchronized (lockObject) {
                                 // imageInfo is the same object as info in every call made in this
                                 // class.
                                 imageInfo.imgLoadFailed = false;
                                 imgLoaded = true;
                             }

                             // Only the initTorlerioApp layout blurs; in initUI imgCenter is never
                             // set.
                             if (info.blur) {
                                 blurExec();
                             }
                         }

                         @Override
                         public void onLoadFailed(Exception e, Drawable errorDrawable) {
                             // Only flags the failure; onResume calls setBgImage again for this
                             // image.
                             imageInfo.imgLoadFailed = true;
                         }
                     }

                );
    }

    /**
     * Blurs imgCenter into imgBg with the same radius and sampling as the other fragments; success
     * clears imgBlurFailed, so onResume retries only when the latest blur threw.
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

    /**
     * Holds what one image load needs plus its failure flags; the Glide callbacks and blurExec
     * write the flags and onResume reads them.
     */
    private class ImageInfo {
        public boolean blur;
        public String url;
        public ImageView iv;
        public boolean imgLoadFailed;
        public boolean imgBlurFailed;
    }

}
