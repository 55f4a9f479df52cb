package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

/**
 * The video ad screen, started with the ad in the extra "extra_aditem", in one of three ways:
 * <ul>
 * <li>a list ad's video campaign (AdListDetailView): an AdItem; the listener set with
 * setCloseListener hears the close (AdMediaCallbackB);</li>
 * <li>an interstitial video (InterstitialAdManager): an InterstitialAdItem with extra_ivideo "Y",
 * the video's frame (extra_video_rect), the orientation (extra_orientation, 1 portrait, 2
 * landscape) and extra_2button "Y" for an end card with only the go and close buttons; the
 * listener set with setVideoAdListener (AdMediaCallbackC);</li>
 * <li>a video ad (VideoAdManager): a VideoAdItem, its video a local file, with its zone
 * (extra_name) and extra_repeat "Y" when the zone preloads: then the zone's next ad is loaded
 * when this one closes (reporter); the listener set with setVideoListener (AdMediaCallbackImpl).</li>
 * </ul>
 * The screen (layout, also the featuredCard) loads the ad's icon off the main thread
 * (AdMediaLoadThread), then shows the ad (callback.onShow) and plays the video; a tap on the video
 * is callback.onItemClick. When the video has played through, callback.onVideoStart reports it and
 * the end card shows (onVideoFinished) with the ad's image (AdFeaturedImageThread): its go button
 * is callback.onDismiss, its close button (and back) callback.onClose(0), replay plays the video
 * again. Back while the video plays asks whether to quit.
 */
public class AdMediaActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	static VideoAdListener closeListener = null;
	static VideoAdListener videoAdListener = null;
	static VideoAdListener videoListener = null;
	static VideoAdManager videoManager = null;

	static void setCloseListener(VideoAdListener listener) {
		closeListener = listener;
	}

	static void setVideoAdListener(VideoAdListener listener) {
		videoAdListener = listener;
	}

	static void setVideoListener(VideoAdListener listener) {
		videoListener = listener;
	}

	static void setVideoManager(VideoAdManager manager) {
		videoManager = manager;
	}

	VideoAdListener listener = null;
	/** The ad as an image ad (not for a list ad's video). */
	ImageAdItem mediaItem = null;
	AdLayout layout = null;
	CardAdLayout featuredCard = null;
	Handler handler = null;
	/** The ad's id in the market (its package). */
	String marketId = null;
	boolean reportEnabled = false;
	MediaReporter reporter = null;
	AdServer server = null;

	private AdItem item = null;
	private MediaCardLayout card = null;
	private AdMediaCallback callback = null;
	private boolean twoButtons = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		item = intent.getParcelableExtra("extra_aditem");
		if (item == null) {
			Logger.e("AdMediaActivity : no ad.");
			finish();
			return;
		}
		server = AdSettings.getInstance(this).getAdServer();
		int orientation = intent.getIntExtra("extra_orientation", 0);
		if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		twoButtons = "Y".equals(intent.getStringExtra("extra_2button"));

		String videoPath = item.videoUrl;
		Rect videoRect = null;
		if ("Y".equals(intent.getStringExtra("extra_ivideo"))) {
			listener = videoAdListener;
			callback = new AdMediaCallbackC(this);
			mediaItem = (ImageAdItem) item;
			videoRect = intent.getParcelableExtra("extra_video_rect");
		} else if (item instanceof VideoAdItem) {
			listener = videoListener;
			callback = new AdMediaCallbackImpl(this);
			mediaItem = (ImageAdItem) item;
			videoPath = ((VideoAdItem) item).videoPath;
			String zone = intent.getStringExtra("extra_name");
			if (mediaItem.requestId == null) {
				mediaItem.requestId = zone;
			}
			reportEnabled = "Y".equals(intent.getStringExtra("extra_repeat"));
			reporter = new MediaReporter(videoManager, zone);
		} else {
			listener = closeListener;
			callback = new AdMediaCallbackB(this);
		}
		marketId = item.getAppPackage();

		card = new MediaCardLayout(this, item, videoPath, videoRect, this);
		card.player.setOnCompletionListener(this);
		layout = card;
		featuredCard = card;
		setContentView(card);

		handler = new AdMediaHandler(this);
		new AdMediaLoadThread(this).start();
		new AdFeaturedImageThread(this, item).start();
	}

	/** The icon is loaded: the ad shows, its video plays (the end card at once without a video). */
	void onContentLoaded() {
		if (isFinishing()) {
			return;
		}
		boolean watched = callback.onShow(mediaItem);
		if (watched || !card.play()) {
			onVideoFinished();
		}
	}

	/** The video is over: the end card shows (once). */
	void onVideoFinished() {
		if (!card.isEndCardShown()) {
			card.showEndCard(twoButtons);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		callback.onVideoStart(mediaItem);
		onVideoFinished();
	}

	@Override
	public void onClick(View v) {
		if (v == card.player) {
			callback.onItemClick(mediaItem);
		} else if (v == card.endCard.getCloseButton()) {
			callback.onClose(0);
		} else if (v == card.endCard.getReplayButton()) {
			card.replay();
		} else {
			callback.onDismiss();
		}
	}

	@Override
	public void onBackPressed() {
		if (card == null) {
			super.onBackPressed();
		} else if (card.isEndCardShown()) {
			callback.onClose(0);
		} else {
			new AlertDialog.Builder(this)
					.setMessage(AdConfig.getInstance().closeConfirmMessage)
					.setPositiveButton(AdConfig.getInstance().okText, new AdMediaCloseDialogListener(this))
					.setNegativeButton(AdConfig.getInstance().cancelText, null)
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (card != null) {
			card.player.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (card != null) {
			card.player.resumeIfPaused();
		}
	}
}
