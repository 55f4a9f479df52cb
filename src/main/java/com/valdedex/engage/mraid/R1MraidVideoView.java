/*
 * VideoView that forwards playback start, pause, completion, error, click and an explicit close to
 * a single listener. Each callback is skipped while no listener is set, so events raised before
 * setVideoListener are lost.
 */
package com.valdedex.engage.mraid;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

/**
 * This class is used by {@link R1MraidVideoActivity} to display the MRAID video
 */
public class R1MraidVideoView extends VideoView {

    private R1MraidVideoViewListener mVideoViewListener;

    public R1MraidVideoView(Context context) {
        super(context);

        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                if (mVideoViewListener != null) {
                    mVideoViewListener.onVideoPlaybackError();
                }
                // Returning false leaves the error unhandled here, so VideoView's own error
                // handling still runs after the listener is told.
                return false;
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoViewListener != null) {
                    mVideoViewListener.onVideoClicked();
                }
            }
        });

        // Fires only at the natural end of playback, which the activity uses to report the click
        // and finish.
        setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				if(mVideoViewListener != null){
					mVideoViewListener.onVideoPlaybackEnd();
				}
			}
		});
    }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setVideoListener(R1MraidVideoViewListener videoListener) {
        mVideoViewListener = videoListener;
    }

    @Override
    public void pause() {
        super.pause();

        if (mVideoViewListener != null) {
            mVideoViewListener.onVideoPlaybackPaused();
        }
    }

    @Override
    public void start() {
        super.start();

        if (mVideoViewListener != null) {
            mVideoViewListener.onVideoPlaybackStart();
        }
    }

    @Override
    public void stopPlayback() {
        // Unlike pause and start, stopping sends no listener callback.
        super.stopPlayback();
    }

    /**
     * Only notifies the listener; it does not stop or pause playback itself.
     */
    public void closeVideo() {
        if (mVideoViewListener != null) {
            mVideoViewListener.onVideoClosed();
        }
    }

    public interface R1MraidVideoViewListener {
        void onVideoPlaybackStart();

        void onVideoPlaybackEnd();

        void onVideoPlaybackPaused();

        void onVideoClicked();

        void onVideoClosed();

        void onVideoPlaybackError();
    }
}
