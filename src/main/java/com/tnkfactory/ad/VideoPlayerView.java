/*
 * Plays one video on a SurfaceView. The MediaPlayer exists only while the surface does: it is
 * created in surfaceCreated and released in surfaceDestroyed. Playback starts once both onPrepared
 * and a nonzero onVideoSizeChanged have arrived, in either order, and autoPlay is on. setPath may
 * be called before or after the surface exists, because openSource does nothing until there is
 * both a path and a player.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoPlayerView extends SurfaceView implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private MediaPlayer mediaPlayer;

	private int videoWidth; // 비디오 너비
	private int videoHeight; // 비디오 높이
	private MediaPlayer.OnCompletionListener completionListener = null; // 동영상 종료 리스너
	private MediaViewListener mediaViewListener = null; // process 진행 상황 리스너
	/**
	 * The constructor always passes true, so playback starts as soon as the video is ready.
	 */
	private boolean autoPlay = true; // 준비되는대로 자동 실행할지 여부
	private String path = null;
	private boolean videoSizeKnown = false;
	private boolean prepared = false;
	/**
	 * A fraction from 0 to 1 of the music stream's level; for example, level 6 of 15 gives 0.4.
	 */
	private float volume = 0.5f;
	/**
	 * Set only by pause, so resumeIfPaused does not restart a video that stopped for another
	 * reason, such as completion.
	 */
	private boolean pausedByUser = false;

	public VideoPlayerView(Context context) {
		super(context);
		setup(context, true);
	}

	private void setup(Context context, boolean autoPlay) {
		getHolder().addCallback(this);
		// Push-buffer surfaces let MediaPlayer draw into the view on older platform versions.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.autoPlay = autoPlay;
	}

	private void createPlayer() {
		// Clears the size and prepared flags from any previous player, so a new surface waits for
		// fresh callbacks.
		resetState();
		
		mediaPlayer = new MediaPlayer();
		
		openSource();
		
		mediaPlayer.setDisplay(getHolder());
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(false);
		mediaPlayer.setScreenOnWhilePlaying(true);

		if (completionListener != null) {
			mediaPlayer.setOnCompletionListener(completionListener);
		}
		
		volume = getCurrentVolumn();
		
	}
	
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private float getCurrentVolumn() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        float currentVolumn = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return currentVolumn;
	}
	
	private void openSource() {
		if (path == null)
			return;
		if (mediaPlayer == null)
			return;
		// A prepared player already has its source, so later setPath calls do not reopen it.
		if (prepared)
			return;

		FileInputStream fis = null;
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				mediaPlayer.setDataSource(path);
			} else {
				// Local files are passed as a file descriptor. The stream is closed in finally
				// once setDataSource has taken it.
				fis = new FileInputStream(path);
				FileDescriptor fd = fis.getFD();
				mediaPlayer.setDataSource(fd);
			}

			mediaPlayer.prepareAsync();
			
			if( mediaViewListener != null ){
				// Fires when asynchronous preparation begins, not when frames appear.
				mediaViewListener.onPlayStart();
			}
		} catch (Exception e) {
			Log.e("tnkad", "MVPV", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void resetState() {
		videoWidth = 0;
		videoHeight = 0;
		prepared = false;
		videoSizeKnown = false;
	}

	private void startPlayback() {
		// Sizes the surface buffer to the video's pixel size reported by onVideoSizeChanged.
		getHolder().setFixedSize(videoWidth, videoHeight);
		if (autoPlay) {
			mediaPlayer.start();
			if (mediaViewListener != null) {
				// The duration is reported right after start, in the milliseconds that
				// MediaPlayer.getDuration returns.
				mediaViewListener.onDurationKnown(mediaPlayer.getDuration());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		createPlayer();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		releasePlayer();
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		prepared = true;
		if (videoSizeKnown) {
			startPlayback();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int i, int j) {
		// A zero width or height is logged and ignored, so playback keeps waiting for a real size.
		if (i != 0 && j != 0) {
			videoSizeKnown = true;
			videoWidth = i;
			videoHeight = j;
			if ( prepared )
				startPlayback();
		} else {
			Logger.e( "OVSC " + i + "," + j );
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}
	
	public void setMedieViewListener( MediaViewListener listener ) {
		mediaViewListener = listener;
	}



	public void setPath(String path) {
		this.path = path;
		openSource();
	}

	
	public void restoreVolume() {
		if( mediaPlayer != null )
			mediaPlayer.setVolume(volume, volume);
	}
	
	public void mute() {
		if( mediaPlayer != null ) {
			volume = getCurrentVolumn();
			mediaPlayer.setVolume(0, 0);
		}
	}
	
	public void play() {
		// If the video is not ready yet, setting autoPlay makes the later callbacks start
		// playback.
		autoPlay = true;
		if( videoSizeKnown && prepared) {
			this.startPlayback();
		}
	}
	public void pause() {
		try {
			// isPlaying throws IllegalStateException in some player states. In that case the flag
			// is cleared so resumeIfPaused will not act.
			if( mediaPlayer != null && mediaPlayer.isPlaying() ) {
				mediaPlayer.pause();
				pausedByUser = true;
			}
		} catch ( IllegalStateException ex ) {
			pausedByUser = false;
		}
	}

	/**
	 * pause() 로 멎어있으면 다시 재생한다.
	 */
	public void resumeIfPaused() {
		try {
			if( mediaPlayer != null && !mediaPlayer.isPlaying() && pausedByUser) {
				pausedByUser = false;
				play();
			}
		} catch ( IllegalStateException ex ) {
			
		}
	}
	
	public int getPlayTimeLeft() {
		if( mediaPlayer != null ) {
			// Milliseconds left. Returns -1 when there is no player.
			return mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
		}
		return -1;
	}


}
