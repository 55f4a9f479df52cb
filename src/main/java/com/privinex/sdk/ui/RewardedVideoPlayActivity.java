/*
 * Plays a rewarded video offer full screen, reports the watch to the server and offers an install
 * screen for the advertised app. The caller sets the offer with setRewardVideo and launches with
 * the intent from getIntentForRewardedVideo. onCreate copies the extras into static
 * AdscendVideoAPI fields and builds a SurfaceView; its surfaceCreated callback creates and
 * prepares the MediaPlayer, and onPrepared starts playback and a Handler countdown. onCompletion
 * releases the player, sends the watch postback and then a lead POST. An instance created with
 * saved state skips playback and shows the post-play layout, and every error path ends in an alert
 * whose OK button finishes the activity.
 */
package com.privinex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.rest.video.AdscendVideoAPI;
import com.privinex.sdk.rest.video.ImageDownloadedListener;
import com.privinex.sdk.util.Util;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RewardedVideoPlayActivity extends Activity implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Static, so the offer must be set through setRewardVideo before launch; surfaceCreated,
     * onBackPressed and the post-play layout all read it.
     */
    private static Offer videoOffer;
    private static final int VIDEO_OFFER_INSTALL = 1;
    private RelativeLayout mRoot;
    private SurfaceView mVideoSurface;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder mVideoHolder;
    private ProgressBar mProgressBar;
    private TextView mTimeLeft;
    private LinearLayout postPlay_layout;
    private String TAG = Util.tag(getClass().getSimpleName());
    private boolean videoPlaybackComplete;
    /**
     * Both in milliseconds: finalTime is the duration taken in onPrepared, timeElapsed the
     * position refreshed by updateSeekBarTime.
     */
    private int timeElapsed = 0, finalTime = 0;
    private Handler durationHandler = new Handler();
    private ArrayList<ImageView> mRatingStars;
    /**
     * timeCompleted is the playback position saved in surfaceDestroyed, so that onPrepared can
     * seek back to it when a new surface recreates the player.
     */
    private int position, timeCompleted = 0;


    /**
     * Countdown loop on the main-thread handler that shows the remaining whole seconds. Example:
     * duration 30000 and position 12500 leave 17500 ms, shown as "17". It reposts itself every 200
     * ms while at least 1000 ms remain, so remaining 1100 shows "1" and reposts, then 900 shows
     * "0" and the loop stops.
     */
    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            //get current position
            RewardedVideoPlayActivity.this.timeElapsed = mediaPlayer.getCurrentPosition();
            double timeSecs =  (finalTime - timeElapsed);
            // Leaves the label alone once the activity is finishing.
            if (!isFinishing())
                mTimeLeft.setText(String.format("%d", TimeUnit.MILLISECONDS.toSeconds((long)timeSecs)));

            if (timeSecs >= 1000) {
                durationHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Offer to use
     *
     * @param offer
     */
    public static void setRewardVideo(Offer offer) {
        videoOffer = offer;
    }

    /**
     * The extras are read back in onCreate; the channel id is always "1", and an optional
     * "is_unity" extra has to be added by the caller.
     */
    public static Intent getIntentForRewardedVideo(Context c, String pubId, String profileId, String subId1) {
        Intent i = new Intent(c, RewardedVideoPlayActivity.class);
        i.putExtra("pub_id", pubId);
        i.putExtra("profile_id", profileId);
        i.putExtra("sub_id1", subId1);
        i.putExtra("prod_channel_id", "1");
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated: the video is treated as already watched,
        // no player is built, and the flag makes onCompletion return at once.
        if (savedInstanceState != null) {
            setContentView(R.layout.adscend_reward_video_play);
            mRoot = (RelativeLayout) findViewById(R.id.media_player_layout);
            postPlay_layout = (LinearLayout) findViewById(R.id.post_play_layout);
            videoPlaybackComplete = true;
            buildPostVideoLayout();
        } else {
            // The title feature has to be requested before setContentView, so these window calls
            // come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.adscend_reward_video_play);
            // setting up UI layouts
            mRoot = (RelativeLayout) findViewById(R.id.media_player_layout);
            postPlay_layout = (LinearLayout) findViewById(R.id.post_play_layout);

            //setting up media parameters
            Bundle params = getIntent().getExtras();
            // These are static fields, so each launch overwrites the values left by the previous
            // one.
            AdscendVideoAPI.pubId = params.getString("pub_id");
            AdscendVideoAPI.profileId = params.getString("profile_id");
            AdscendVideoAPI.channel_id = params.getString("prod_channel_id");
            AdscendVideoAPI.sub_id1 = params.getString("sub_id1");
            mRoot.setBackgroundColor(Color.parseColor("#000000"));
            // Indeterminate spinner centred over the black root; onPrepared hides it once the
            // video is ready.
            mProgressBar = new ProgressBar(this);
            mProgressBar.setIndeterminate(true);
            LayoutParams progParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            progParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mRoot.addView(mProgressBar, progParams);
            // Only the presence of the extra counts: any non-null value sets the global flag, and
            // nothing here clears it again.
            String s = params.getString("is_unity");
            if(s != null) {

                AdscendAPI.isUnity = true;
            }
            // Player setup waits for surfaceCreated, which fires only after the surface built here
            // exists.
            buildVideoLayout();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("onSaveInstanceState +", "RewardVideoActivity");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("RestoreInstanceState +", "RewardVideoActivity");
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
        // Removing the callback first stops the countdown from reading a player that is about to
        // be released.
        durationHandler.removeCallbacks(updateSeekBarTime);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the offer id back in the launching intent with RESULT_OK, the same result as the
        // close button on the post-play screen.
        Intent intent = getIntent();
        intent.putExtra("OfferId", videoOffer.getOfferId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        Log.d(TAG, "surfaceChanged");
    }

    /**
     * The player is tied to this surface. It is created and prepared asynchronously once the
     * surface exists, and onPrepared starts playback. A setup failure shows an alert that
     * finishes the activity.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(mVideoHolder);
            mediaPlayer.setDataSource(videoOffer.getRewardedVideo().video_url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            showFailureAlert("Error", "Failure in connecting to server");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed");
        durationHandler.removeCallbacks(updateSeekBarTime);
        if (mediaPlayer != null) {
            // The position is saved before release so a later surfaceCreated and onPrepared can
            // resume from it; a zero reading is ignored so it does not overwrite an earlier saved
            // position.
            int pos = mediaPlayer.getCurrentPosition();
            if (pos > 0)
                timeCompleted = pos;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts and then seeks to the saved position, if there is one. Duration and
        // position are then read for the countdown, whose first tick runs after 50 ms.
        this.mediaPlayer.start();
        if (this.mediaPlayer != null && timeCompleted > 0)
            this.mediaPlayer.seekTo(timeCompleted);
        mProgressBar.setVisibility(View.INVISIBLE);
        finalTime = this.mediaPlayer.getDuration();
        timeElapsed = this.mediaPlayer.getCurrentPosition();
        durationHandler.postDelayed(updateSeekBarTime, 50);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onCompletion");
        // Returns at once when playback is already marked complete, so the postback is not sent.
        if (videoPlaybackComplete)
            return;
        durationHandler.removeCallbacks(updateSeekBarTime);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        mRoot.removeView(mVideoSurface);
        mRoot.removeView(mTimeLeft);

        // Reward chain: GET the watch postback URL, then POST its response body as a lead. A
        // missing URL, a failed request or a null response each show an alert whose OK finishes
        // the activity. RESULT_OK is set as soon as the postback succeeds, before the lead is
        // sent.
        if (videoOffer != null && videoOffer.getRewardedVideo() != null && videoOffer.getRewardedVideo().video_watch_postback_url != null) {
            AdscendVideoAPI.getAdscendAPI().makeGET(videoOffer.getRewardedVideo().video_watch_postback_url, new ADRequestListener() {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    Log.d(TAG, "postback onSuccess()");
                    setResult(RESULT_OK);
                    if (response != null) {
                        AdscendVideoAPI.getAdscendAPI().makePOSTLEAD(response.toString(), new ADRequestListener() {
                                    @Override
                                    public void onSuccess(int statusCode, Object response) {
                                        // On lead success the screen is locked to portrait;
                                        // SCREEN_ORIENTATION_SENSOR_PORTRAIT exists only from
                                        // GINGERBREAD (API 9), so older versions get fixed
                                        // portrait.
                                        RewardedVideoPlayActivity.this.setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Object errorResponse) {
                                        Log.d(TAG, "lead generation onFailure()");
                                        showFailureAlert("Error", "Lead generation fail");
                                    }
                                }
                        );
                    } else {
                        Log.d(TAG, "lead generation onFailure()");
                        showFailureAlert("Error", "Lead generation fail");
                    }
                }

                @Override
                public void onFailure(int statusCode, Object errorResponse) {
                    Log.d(TAG, "postback onFailure()");
                    showFailureAlert("Error", "Post back fail");
                }
            });
        } else {
            Log.d(TAG, "postback onFailure()");
            showFailureAlert("Error", "Post back fail");
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(TAG, "onError what: " + what + " extra: " + extra);
        showFailureAlert("Error", "Failure in connecting to server");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and no postback is sent.
        return true;
    }

    private void showFailureAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                RewardedVideoPlayActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog is shown only while the activity is not finishing; its OK button always
        // finishes the activity.
        if(!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Star i (0-based) is full when i + 1 <= rating. Example: rating 3 fills stars 0–2 and empties
     * 3–4. A rating of 0 or less empties all five, and 5 or more fills all five. buildStarsLayout
     * must run first so that mRatingStars holds five views.
     */
    public void setStarRating(int rating) {

        int n = 5;
        for (int i = n - 1; i >= 0; i--) {
            ImageView star = mRatingStars.get(i);
            if (i + 1 <= rating) {
                star.setImageBitmap(Util.fullStar());
            } else {
                star.setImageBitmap(Util.emptyStar());
            }
        }
    }

    /**
     * The time label is aligned to the bottom-left with 30 px margins. It is added after the
     * full-size surface, so it draws on top of the video. Adding the holder callback is what leads
     * to surfaceCreated.
     */
    public void buildVideoLayout() {

        mTimeLeft = new TextView(this);
        mTimeLeft.setTextColor(Color.parseColor("#FFFFFF"));
        mTimeLeft.setTextSize(16);
        mTimeLeft.setTypeface(mTimeLeft.getTypeface(), Typeface.BOLD);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 0, 30);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mVideoSurface = new SurfaceView(this);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRoot.addView(mVideoSurface, params1);
        mRoot.addView(mTimeLeft, params);

        mVideoHolder = mVideoSurface.getHolder();
        mVideoHolder.addCallback(this);

    }

    /**
     * Hides the player root and fills the post-play views of the same layout from videoOffer's
     * rewarded-video data.
     */
    public void buildPostVideoLayout() {

        mRoot.setVisibility(View.GONE);
        postPlay_layout.setVisibility(View.VISIBLE);

        // initializing layout views
        ImageView mIconImage = (ImageView) findViewById(R.id.mIconImage);
        TextView mAppName = (TextView) findViewById(R.id.mAppName);
        TextView mReviewCount = (TextView) findViewById(R.id.mReviewCount);
        Button mInstallButton = (Button) findViewById(R.id.mInstallBtn);
        ImageView mStoreImage = (ImageView) findViewById(R.id.mStoreImage);
        ImageButton mbackButton = (ImageButton) findViewById(R.id.mCloseBtn);
        LinearLayout starLayout = (LinearLayout) findViewById(R.id.star_view_layout);

        mInstallButton.setTextColor(Color.parseColor("#FFFFFF"));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#76AD4E"));
        shape.setCornerRadius(6);
        shape.setStroke(3, Color.parseColor("#76AD4E"));
        mInstallButton.setBackgroundDrawable(shape);

        // setting install Button
        mInstallButton.setOnClickListener(new Button.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View vg) {
                // The app click URL is opened with ACTION_VIEW for a result; when it returns,
                // onActivityResult finishes this activity with "fromBrowser" set.
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(videoOffer.getRewardedVideo().app_click_url)), VIDEO_OFFER_INSTALL);
            }
        });
        // setting back button
        mbackButton.setImageBitmap(Util.closeImg());
        mbackButton.setBackgroundColor(Color.TRANSPARENT);
        mbackButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View vg) {
                Intent intent = getIntent();
                intent.putExtra("OfferId", videoOffer.getOfferId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //setting store image
        mStoreImage.setImageDrawable(getResources().getDrawable(R.drawable.google_play_icon));

        //setting other texts
        mAppName.setTypeface(mAppName.getTypeface(), Typeface.BOLD);
        mAppName.setTextColor(Color.parseColor("#4A4A4A"));

        // buildStarsLayout also resets mRatingStars, which setStarRating fills below.
        LinearLayout star_layout = buildStarsLayout();
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        star_layout.setLayoutParams(childParams);
        // The margins are set on the same params object already assigned, so they still apply at
        // layout time.
        childParams.setMargins(0, 20, 0, 0);
        starLayout.addView(star_layout);
        mReviewCount.setText("(" + videoOffer.getRewardedVideo().getRating().getCount() + ")");
        mAppName.setText(videoOffer.name);
        String stars = videoOffer.getRewardedVideo().getRating().getStars();
        // The star string must parse as an integer.
        setStarRating(Integer.valueOf(stars));

        // The icon arrives asynchronously; the listener sets it on the ImageView and requests a
        // new layout.
        AdscendVideoAPI.getAdscendAPI().downloadImage(videoOffer.getRewardedVideo().app_icon_url, new ImageDownloadedListener() {
            @Override
            public void onImageDownloaded(Bitmap bitmap) {
                mIconImage.setImageBitmap(bitmap);
                mIconImage.requestLayout();
            }
        });
    }

    /**
     * Creates exactly five star views in a horizontal row and records them, in order, in a new
     * mRatingStars list.
     */
    public LinearLayout buildStarsLayout() {

        mRatingStars = new ArrayList<ImageView>();
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 5; i++) {
            ImageView starImage = new ImageView(this);
            ll.addView(starImage);
            mRatingStars.add(starImage);
        }
        return ll;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result for the install request, whatever its code, finishes with RESULT_OK and
        // "fromBrowser" true; other request codes are ignored.
        if (requestCode == VIDEO_OFFER_INSTALL) {
            Intent intent = getIntent();
            intent.putExtra("fromBrowser", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
