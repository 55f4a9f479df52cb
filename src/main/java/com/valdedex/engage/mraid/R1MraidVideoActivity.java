/*
 * Full-screen activity that plays one video ad whose URL, placement id, click URL and a non-modal
 * flag arrive as intent extras. It builds a close-button layout, puts the video view inside it and
 * registers itself as the view's listener. Playback events then come back through the callback
 * methods below and are turned into log lines, internal broadcasts or a server notification. When
 * the flag is set, entering ad content in onCreate is paired with returning from it in onDestroy,
 * and lifecycle pause and resume are passed on to the video.
 */
package com.valdedex.engage.mraid;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valdedex.engage.publisher.R1EngageAd;
import com.valdedex.engage.publisher.R1EngageAdClickListener;
import com.valdedex.engage.publisher.R1InternalEventBroadcastReceiver;
import com.valdedex.engage.publisher.R1TransactionManager;
import com.valdedex.engage.utils.R1EngageLogger;

/**
 * Displays MRAID video ads.
 */
public class R1MraidVideoActivity extends Activity implements R1MraidVideoView.R1MraidVideoViewListener {

    public static final String TAG = R1MraidVideoActivity.class.getSimpleName();
    private R1MraidVideoView mraidVideoView;
    private R1MraidCloseButton videoLayout;
    private String mPlacementId;
    private String mAdClickUrl;
    /**
     * Read from the "call_check" extra; decides whether onCreate and onDestroy notify the
     * transaction manager.
     */
    private boolean isNonModal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > 11) {
            getActionBar().hide();
        }
        mraidVideoView = new R1MraidVideoView(this);
        // The listener is set before start() below, so the start callback is delivered rather than
        // dropped.
        mraidVideoView.setVideoListener(this);
        mPlacementId = getIntent().getExtras().getString("placementId");
        mAdClickUrl = getIntent().getExtras().getString("adClickUrl");
        isNonModal = getIntent().getExtras().getBoolean("call_check");
        if (isNonModal) {
            R1TransactionManager.getInstance().enterToAdContent(this);
        }

        R1EngageLogger.info("TEST", "TEST Entered value"+R1TransactionManager.getInstance().getEnteredValued());

        videoLayout = new R1MraidCloseButton(this);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.gravity = Gravity.CENTER;
        videoLayout.setLayoutParams(videoParams);
        // The close button starts hidden, while the layout still fills the parent and centers the
        // video.
        videoLayout.setCloseButtonVisibility(false);
        videoLayout.setOnCloseListener(new R1MraidCloseButton.OnCloseListener() {
            @Override
            public void onClose() {
                // closeVideo only fires onVideoClosed, which sends the close broadcast; finish()
                // then ends the activity, and onDestroy stops playback.
                mraidVideoView.closeVideo();
                finish();
            }
        });
        videoLayout.setForegroundGravity(Gravity.CENTER);
        videoLayout.setVisibility(View.VISIBLE);
        String url = getIntent().getExtras().getString("play_video");
        mraidVideoView.setVideoPath(url);
        mraidVideoView.start();
        mraidVideoView.setLayoutParams(videoParams);
        videoLayout.addView(mraidVideoView);
        videoLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
        setContentView(videoLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mraidVideoView != null) {
            // VideoView pause also triggers onVideoPlaybackPaused below, which logs the pause.
            mraidVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mraidVideoView != null) {
            mraidVideoView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy() and mirrors the enterToAdContent call in onCreate, passing
        // the application context rather than the activity being destroyed.
        if (isNonModal) {
            R1TransactionManager.getInstance().returnFromAdContent(getApplicationContext());
        }
        super.onDestroy();
        if (mraidVideoView != null) {
            mraidVideoView.stopPlayback();
        }
        mraidVideoView = null;
        videoLayout = null;
    }

    @Override
    public void onVideoPlaybackStart() {
        R1EngageLogger.info(TAG, "Video Playback start");
    }

    @Override
    public void onVideoPlaybackEnd() {
        // On natural completion the click URL is reported to the server. Only when its callback
        // fires is the completed broadcast sent and the activity finished, so if the callback
        // never arrives the activity stays open.
        R1EngageAd.notifyServerAbtClick(mPlacementId, null, mAdClickUrl, this, new R1EngageAdClickListener() {
            @Override
            public void onAdClickListener(String trackbackUrl) {
                R1InternalEventBroadcastReceiver.sendBroadcast("com.engage.action.ad.completed", getApplicationContext());
                R1EngageLogger.info(TAG, "Video Playback End");
                R1MraidVideoActivity.this.finish();
            }
        });
    }

    @Override
    public void onVideoPlaybackPaused() {
        R1EngageLogger.info(TAG, "Video Playback Paused");
    }

    @Override
    public void onVideoClicked() {
        R1InternalEventBroadcastReceiver.sendBroadcast("com.engage.action.ad.click", getApplicationContext());
        R1EngageLogger.info(TAG, "Video Playback Clicked");
    }

    @Override
    public void onVideoClosed() {
        R1InternalEventBroadcastReceiver.sendBroadcast("com.engage.action.ad.close", getApplicationContext());
        R1EngageLogger.info(TAG, "Video Playback Closed");
    }

    @Override
    public void onVideoPlaybackError() {
        R1InternalEventBroadcastReceiver.sendBroadcast("com.engage.action.ad.fail", getApplicationContext());
        R1EngageLogger.info(TAG, "Video Playback Error");
    }

}
