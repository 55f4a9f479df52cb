/*
 * Plays a rewarded video ad full screen, then replaces it with an install card for the advertised
 * app. Callers first build an intent with getIntentForRewardedVideo, which writes the publisher
 * and profile values into static AdscendVideoAPI fields. Next, loadVideoData fetches the
 * advertising id, requests the video and puts its JSON into that intent. Then showVideo parks the
 * listener in a static field and starts the activity. Inside, onCreate parses the JSON,
 * surfaceCreated builds the MediaPlayer, onCompletion sends the postback and builds the install
 * card, and finish reports onClosed.
 */
package com.privinex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.rest.video.AdscendVideoAPI;
import com.privinex.sdk.rest.video.ImageDownloadedListener;
import com.privinex.sdk.rest.video.LockerVideo;
import com.privinex.sdk.rest.video.LockerVideoListener;
import com.privinex.sdk.rest.video.RewardVideoListener;
import com.privinex.sdk.util.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RewardedVideoActivity extends Activity implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{

    private String TAG = Util.tag(this.getClass().getSimpleName());

    /**
     * Hand-off slot: showVideo stores the listener here and onCreate copies it into adListener, so
     * the activity gets its listener only when launched through showVideo.
     */
    private static RewardVideoListener tempListener;
    
    private SurfaceHolder mVideoHolder;
    private SurfaceView mVideoSurface;
    private MediaPlayer mediaPlayer;
    
    /**
     * Ad details parsed from the LockerVideo extra; stays null when parsing fails.
     */
    private LockerVideo videoData;
    /**
     * Set on the first completion so that any repeated completion callback returns at once.
     */
    private boolean videoPlaybackComplete;
    private RewardVideoListener adListener;
    
    private RelativeLayout mRoot;
    private ProgressBar mProgressBar;
    private TextView mTimeLeft;

    // Post-video completion layout elements
    private ImageView mBackgroundImage;
    private ImageView mIconImage;
    private ImageView mStoreImage;
    private TextView mAppName;
    private Button mInstallBtn;
    private ImageButton mCloseBtn;
    private TextView mReviewCount;
    private ArrayList<ImageView> mRatingStars;

    // Playback position and duration in milliseconds
    private int timeElapsed = 0, finalTime = 0;
    /**
     * Created while the activity is constructed on the main thread, so the countdown runnable runs
     * there and may touch views.
     */
    private Handler durationHandler = new Handler();

    /**
     * Besides building the intent, this writes the publisher, profile and sub id, plus channel
     * "1", into static AdscendVideoAPI fields that loadVideoData reads later. The intent itself
     * carries no extras yet.
     */
    public static Intent getIntentForRewardedVideo(Context context, String pubId, String profileId, String sub_id1) {
        Intent intent = new Intent(context, RewardedVideoActivity.class);
        AdscendVideoAPI.pubId = pubId;
        AdscendVideoAPI.profileId = profileId;
        AdscendVideoAPI.sub_id1 = sub_id1;
        AdscendVideoAPI.channel_id = "1";

        return intent;
    }

    /**
     * Adds an is_unity extra, which onCreate turns into AdscendAPI.isUnity = true, and a
     * prod_channel_id extra.
     */
    public static Intent unityIntentForRewardedVideo(Context context, String pubId, String profileId, String sub_id1) {
        Intent intent = getIntentForRewardedVideo(context, pubId, profileId, sub_id1);
        intent.putExtra("is_unity", "1");
        intent.putExtra("prod_channel_id", "10");
        return intent;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adListener = tempListener;

        // The title feature must be requested before setContentView, so the window setup comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        mRoot = new RelativeLayout(RewardedVideoActivity.this);
        
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        setContentView(mRoot, rootParams);

        // The LockerVideo extra is filled in by loadVideoData. If it is missing or is not a JSON
        // object, the exception is only printed and videoData stays null. surfaceCreated then
        // throws on videoData.creativeUrl, lands in its catch and shows the failure alert.
        final Bundle extras = getIntent().getExtras();
        String videoJSON = extras.getString("LockerVideo");

        try {
            videoData = new Gson().fromJson(new JsonParser().parse(videoJSON).getAsJsonObject(), LockerVideo.class);
        } catch (Exception ex) {
            System.out.print(TAG + ": " + "Exception " + ex);
        }

        mRoot.setBackgroundColor(Color.parseColor("#000000"));

        // An indeterminate spinner centred on the black root stays until onPrepared hides it.
        mProgressBar = new ProgressBar(RewardedVideoActivity.this);
        mProgressBar.setIndeterminate(true);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mRoot.addView(mProgressBar, progressParams);

        // Only the presence of is_unity matters; any value sets the flag.
        if (null != extras.getString("is_unity")) {
            AdscendAPI.isUnity = true;
        }

        // Without a network the video surface is never built, so only the spinner shows and no
        // player is created.
        if(Util.isNetworkAvailable(RewardedVideoActivity.this)) {
            buildVideoLayout();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // The countdown is removed first because the runnable reads mediaPlayer, which is released
        // and nulled next.
        durationHandler.removeCallbacks(updateSeekBarTime);
        
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    /**
     * The player is created only once the surface exists, because setDisplay needs a live holder.
     * Any failure is printed and the failure alert is shown.
     */
    public void surfaceCreated (SurfaceHolder holder) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(mVideoHolder);
            mediaPlayer.setDataSource(videoData.creativeUrl.videoUrl);
            mediaPlayer.prepareAsync();
            // Attaching listeners after prepareAsync still works, because MediaPlayer delivers its
            // events through the creating thread's looper, here the main one, after this method
            // returns.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            showFailureAlert("Error", "Failure in Connecting to Server");
        }
    }
    
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {
        
    }
    
    /**
     * A surface that comes back later triggers surfaceCreated again, which builds a new player
     * from the same URL, so playback starts over from the beginning.
     */
    public void surfaceDestroyed (SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        durationHandler.removeCallbacks(updateSeekBarTime);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Updates the remaining-time label from the current playback position */
    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            //get current position
            timeElapsed = mediaPlayer.getCurrentPosition();
            // Remaining milliseconds: with a 30000 ms video at position 12400 this is 17600, shown
            // as 17 because toSeconds truncates. At 800 the label shows 0 and no further tick is
            // queued.
            double timeRemaining = finalTime - timeElapsed;
            if (!isFinishing()) {

                mTimeLeft.setText(String.format("%d",
                                TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining)
                ));
            }
            //repeat again in 200 milliseconds while at least a second remains
            if (timeRemaining >= 1000) {
                durationHandler.postDelayed(this, 200);
            }

        }
    };
    
    /**
     * Duration is read here so the countdown has a total. The first tick comes 50 ms later and
     * later ticks every 200 ms.
     */
    public void onPrepared (MediaPlayer mp) {
        mediaPlayer.start();
        
        mProgressBar.setVisibility(View.INVISIBLE);

        finalTime = mediaPlayer.getDuration();
        timeElapsed = mediaPlayer.getCurrentPosition();

        durationHandler.postDelayed(updateSeekBarTime, 50);
    }
    
    /**
     * The player is released and the video views removed before the install card is built on the
     * same root.
     */
    public void onCompletion (MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        if (videoPlaybackComplete) return;
        videoPlaybackComplete = true;
        durationHandler.removeCallbacks(updateSeekBarTime);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mRoot.removeView(mVideoSurface);
        mRoot.removeView(mTimeLeft);

        // With a postback URL, the reward is reported only after the POST succeeds, and only that
        // path sets RESULT_OK; a failed POST reports onFailure with the response text. Without a
        // URL, or with null videoData, the reward is reported at once. The install card is built
        // right away in both cases, without waiting for the POST.
        if (null != videoData && null != videoData.postbackURL) {
            AdscendVideoAPI.getAdscendAPI().makePOST(videoData.postbackURL, new ADRequestListener() {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    Log.d(TAG, "postback onSuccess()");

                    setResult(RESULT_OK);
                    adListener.onRerwarded();
                }

                @Override
                public void onFailure(int errorCode, Object errorResponse) {
                    Log.d(TAG, "postback onFailure()");

                    adListener.onFailure(errorCode, errorResponse.toString());
                }
            });
        } else {
            adListener.onRerwarded();
        }
        buildPostVideoLayout();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion and no reward is reported. The alert's Ok button then closes the activity.
     */
    public boolean onError (MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError what: " + what + " extra: " + extra);

        showFailureAlert("Error", "Failure in Connecting to Server");
        adListener.onError(what,extra);
        return true;
    }

    /**
     * The close button, the install button and the alert's Ok all exit through here, so each of
     * them reports onClosed.
     */
    @Override
    public void finish() {
        adListener.onClosed();
        super.finish();
    }

    /**
     * The dialog is shown only while the activity is not finishing, so it is never attached to a
     * window that is going away. Pressing Ok finishes the activity.
     */
    private void showFailureAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Needs the five views that buildStarsLayout puts in mRatingStars. Star i is full when i + 1
     * <= stars: for 3, indices 0 to 2 are full and 3 and 4 empty. Zero or less leaves all empty,
     * and any value above 5 fills all five.
     */
    public void setStarRating (int stars) {
        for (int i = 4; i >= 0; i--) {
            ImageView star = (ImageView)mRatingStars.get(i);

            if (i + 1 <= stars) {
                star.setImageBitmap(Util.fullStar());
            } else {
                star.setImageBitmap(Util.emptyStar());
            }
        }
    }

    /**
     * Registering this activity as the holder callback is what later triggers surfaceCreated and
     * so creates the player. The countdown label sits 30 px in from the bottom-left corner.
     */
    public void buildVideoLayout () {
        mTimeLeft = new TextView(RewardedVideoActivity.this);
        mTimeLeft.setTextColor(Color.parseColor("#FFFFFF"));
        mTimeLeft.setTextSize(16);
        mTimeLeft.setTypeface(mTimeLeft.getTypeface(), Typeface.BOLD);

        RelativeLayout.LayoutParams timeLeftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        timeLeftParams.setMargins(30,0,0,30);
        timeLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mVideoSurface = new SurfaceView(RewardedVideoActivity.this);
        
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );


        mRoot.addView(mVideoSurface, videoParams);
        mRoot.addView(mTimeLeft, timeLeftParams);

        mVideoHolder = mVideoSurface.getHolder();
        mVideoHolder.addCallback(this);
    }

    /**
     * The background image is center-cropped and leaves a 200 px strip at the bottom for the 200
     * by 200 icon. The store badge sits right of the icon, with the stars above the badge, the
     * review count beside the stars, the app name above the stars, the install button at the right
     * and the close button top right.
     */
    public void buildPostVideoLayout () {
        mRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));

        mBackgroundImage = new ImageView(RewardedVideoActivity.this);

        RelativeLayout.LayoutParams bgImgParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        bgImgParams.setMargins(0, 0, 0, 200);
        // Fixed ids 1 to 6 let RelativeLayout rules such as RIGHT_OF and ABOVE refer to sibling
        // views; they only need to be distinct within this root.
        mBackgroundImage.setId(1);
        mBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mRoot.addView(mBackgroundImage, bgImgParams);
        mBackgroundImage.requestLayout();

        mIconImage = new ImageView(RewardedVideoActivity.this);
        mIconImage.setId(2);

        RelativeLayout.LayoutParams iconImgParams = new RelativeLayout.LayoutParams(
                200,
                200);
        iconImgParams.setMargins(50, 0, 0, 40);
        iconImgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mIconImage.setLayoutParams(iconImgParams);
        mIconImage.setScaleType(ImageView.ScaleType.FIT_XY);

        mStoreImage = new ImageView(RewardedVideoActivity.this);
        mStoreImage.setId(3);
        RelativeLayout.LayoutParams storeImgParams = new RelativeLayout.LayoutParams(
                150,
                50);
        storeImgParams.setMargins(30, 0, 0, 15);
        storeImgParams.addRule(RelativeLayout.RIGHT_OF, mIconImage.getId());
        storeImgParams.addRule(RelativeLayout.ALIGN_BOTTOM, mIconImage.getId());

        Drawable d = getResources().getDrawable(R.drawable.google_play_icon);
        mStoreImage.setImageDrawable(d);

        LinearLayout starLayout = buildStarsLayout();
        starLayout.setId(4);
        RelativeLayout.LayoutParams ratingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        starLayout.setLayoutParams(ratingLayoutParams);

        // Rules added after setLayoutParams still apply, because the same params object is passed
        // to addView below.
        ratingLayoutParams.setMargins(0, 5, 0, 8);
        ratingLayoutParams.addRule(RelativeLayout.ABOVE, mStoreImage.getId());
        ratingLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, mStoreImage.getId());

        mReviewCount = new TextView(RewardedVideoActivity.this);
        mReviewCount.setTextColor(Color.parseColor("#666666"));
        mReviewCount.setId(5);
        RelativeLayout.LayoutParams reviewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mReviewCount.setLayoutParams(reviewParams);

        reviewParams.setMargins(8, 0, 0, 0);
        reviewParams.addRule(RelativeLayout.ALIGN_BOTTOM, starLayout.getId());
        reviewParams.addRule(RelativeLayout.RIGHT_OF, starLayout.getId());

        mAppName = new TextView(RewardedVideoActivity.this);
        mAppName.setTextSize(18);
        mAppName.setTypeface(mAppName.getTypeface(), Typeface.BOLD);
        mAppName.setTextColor(Color.parseColor("#4A4A4A"));
        mAppName.setId(6);
        RelativeLayout.LayoutParams appParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mAppName.setLayoutParams(appParams);

        appParams.addRule(RelativeLayout.ALIGN_LEFT, mStoreImage.getId());
        appParams.addRule(RelativeLayout.ABOVE, starLayout.getId());

        mInstallBtn = new Button(RewardedVideoActivity.this);
        mInstallBtn.setText("INSTALL");
        mInstallBtn.setTextColor(Color.parseColor("#FFFFFF"));


        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#76AD4E"));
        gradientDrawable.setCornerRadius(6);
        gradientDrawable.setStroke(3, Color.parseColor("#76AD4E"));
        mInstallBtn.setBackgroundDrawable(gradientDrawable);
        mInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the click URL with whatever activity handles ACTION_VIEW, then finishes,
                // which also reports onClosed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoData.clickURL));
                startActivity(intent);
                finish();
            }
        });

        mCloseBtn = new ImageButton(RewardedVideoActivity.this);
        mCloseBtn.setImageBitmap(Util.closeImg());
        mCloseBtn.setBackgroundColor(Color.TRANSPARENT);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RelativeLayout.LayoutParams buttonBackParams = new RelativeLayout.LayoutParams(
                200,
                85);

        buttonBackParams.setMargins(0, 0, 30, 30);
        buttonBackParams.addRule(RelativeLayout.ALIGN_BOTTOM, mIconImage.getId());
        buttonBackParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        closeParams.setMargins(0, 15, 15, 0);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);


        mRoot.addView(mStoreImage, storeImgParams);
        mRoot.addView(mIconImage, iconImgParams);
        mRoot.addView(starLayout, ratingLayoutParams);
        mRoot.addView(mReviewCount, reviewParams);
        mRoot.addView(mInstallBtn, buttonBackParams);
        mRoot.addView(mCloseBtn, closeParams);
        mRoot.addView(mAppName, appParams);

        // Text and stars come straight from videoData, while the icon and background images are
        // filled in later by the download callbacks.
        mReviewCount.setText("(" + videoData.rating.count + ")");
        mAppName.setText(videoData.name);
        setStarRating(videoData.rating.stars);

        AdscendVideoAPI.getAdscendAPI().downloadImage(videoData.creativeUrl.iconUrl, new ImageDownloadedListener() {
            @Override
            public void onImageDownloaded(Bitmap image) {
                mIconImage.setImageBitmap(image);
                mIconImage.requestLayout();
            }
        });

        AdscendVideoAPI.getAdscendAPI().downloadImage(videoData.creativeUrl.backgroundUrl, new ImageDownloadedListener() {
            @Override
            public void onImageDownloaded(Bitmap image) {
                mBackgroundImage.setImageBitmap(image);
            }
        });

    }

    /**
     * Builds a horizontal row of five empty star views and records them in mRatingStars from left
     * to right, replacing any earlier list; setStarRating indexes into it.
     */
    public LinearLayout buildStarsLayout () {
        mRatingStars = new ArrayList<ImageView>();

        LinearLayout layout = new LinearLayout(RewardedVideoActivity.this);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < 5; i++) {
            ImageView star = new ImageView(RewardedVideoActivity.this);
            layout.addView(star);
            mRatingStars.add(star);
        }

        return layout;
    }

    /**
     * Must run after getIntentForRewardedVideo, because it reads the static publisher, profile,
     * sub id and channel fields set there. The advertising id lookup blocks and is not allowed on
     * the main thread, so it runs on a new thread, and the video request is posted back to the
     * main looper. On success the JSON goes into the caller's intent under LockerVideo, ready for
     * showVideo.
     */
    public static void loadVideoData(final RewardVideoListener listener, final Intent intent, final Context context) {

        final Handler handler = new Handler(Looper.getMainLooper());

        final Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    final String aid = adInfo.getId();
                    Log.d("RewardVideoActivity", "Retrieved Google Play ID");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdscendVideoAPI.getAdscendAPI().getVideoURL(context, AdscendVideoAPI.pubId, AdscendVideoAPI.profileId, AdscendVideoAPI.sub_id1, AdscendVideoAPI.channel_id, aid, new LockerVideoListener() {
                                @Override
                                public void onSuccess(String videoJSON) {

                                    intent.putExtra("LockerVideo", videoJSON);

                                    listener.onSuccess(intent);

                                }

                                @Override
                                public void onFailure(int statusCode, String errorResponse) {

                                    listener.onFailure(statusCode, errorResponse);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    Log.d("RewardVideoActivity", "Could not retrieve Google Services AdID");
                }
            }
        });
        thread.start();
    }

    /**
     * Without a network the listener gets onFailure with code 0 and the check_internet text, and
     * nothing starts. Otherwise the listener is parked in tempListener for onCreate and the intent
     * filled by loadVideoData is launched.
     */
    public static void showVideo(Intent intent,Context context, RewardVideoListener listener) {
        if(!Util.isNetworkAvailable(context)) {
            listener.onFailure(0, context.getString(R.string.check_internet));
        } else {
            tempListener = listener;
            context.startActivity(intent);
        }
    }
}
