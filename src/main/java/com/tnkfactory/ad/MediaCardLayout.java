package com.tnkfactory.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The video ad screen's content (AdMediaActivity's layout and featuredCard): the video player
 * (id 1) in the middle, sized to the video's frame when one is given, and at the end of the video
 * the end card (EndCardLayout, id 100, clear of its parts' ids) over it with the ad's image
 * (setCardImage), icon (loaded by loadContent), title, subtitle, rating and go label. Taps go to
 * the listener.
 */
class MediaCardLayout extends CardAdLayout {

	final AdItem item;
	final String videoPath;
	final View.OnClickListener listener;
	final VideoPlayerView player;
	EndCardLayout endCard = null;
	private Bitmap cardImage = null;
	private Bitmap icon = null;

	MediaCardLayout(Activity activity, AdItem item, String videoPath, Rect videoRect, View.OnClickListener listener) {
		super(activity);
		this.item = item;
		this.videoPath = videoPath;
		this.listener = listener;
		setBackgroundColor(Color.BLACK);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		if (videoRect != null && videoRect.width() > 0 && videoRect.height() > 0) {
			// The frame's shape, as wide as the screen allows.
			int[] screen = ViewUtils.getScreenSize(activity);
			int w = screen[0];
			int h = w * videoRect.height() / videoRect.width();
			if (h > screen[1]) {
				h = screen[1];
				w = h * videoRect.width() / videoRect.height();
			}
			params = new RelativeLayout.LayoutParams(w, h);
		}
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		player = AdViewFactory.newVideoPlayer(activity, params, 1);
		player.setOnClickListener(listener);
		addView(player);
	}

	/** The ad's icon for the end card (off the main thread). */
	@Override
	void loadContent(Activity activity) {
		icon = IconCache.getInstance().getIcon(activity, item.getAppId(), item.getUpdateMillis());
	}

	/** Plays the video; false when there is none. */
	boolean play() {
		if (ViewUtils.isEmpty(videoPath)) {
			return false;
		}
		player.setPath(videoPath);
		return true;
	}

	/** Shows the end card; twoButtons leaves out the replay button (go and close only). */
	void showEndCard(boolean twoButtons) {
		if (endCard != null) {
			endCard.setVisibility(View.VISIBLE);
			return;
		}
		player.pause();
		int[] screen = ViewUtils.getScreenSize(context);
		int w = getWidth() > 0 ? getWidth() : screen[0];
		int h = getHeight() > 0 ? getHeight() : screen[1];
		endCard = EndCardLayout.create(context, w, h, item.styleInfo / 100, item.styleInfo % 100, 100);
		endCard.setTitle(item.getTitle());
		endCard.setDescription(item.getSubtitle());
		endCard.setIconImage(icon);
		endCard.setStarRateImage(item.starRate);
		AdConfig config = AdConfig.getInstance();
		endCard.setLabel(item.isInstalled(context) ? config.launchLabel : config.downloadLabel, true);
		if (cardImage != null) {
			endCard.getImageView().setImageBitmap(cardImage);
		}
		endCard.setGoClickListener(listener);
		endCard.getCloseButton().setOnClickListener(listener);
		if (twoButtons) {
			endCard.getReplayButton().setVisibility(View.GONE);
		} else {
			endCard.getReplayButton().setOnClickListener(listener);
		}
		addView(endCard);
	}

	/** Plays the video again from the end card. */
	void replay() {
		if (endCard != null) {
			endCard.setVisibility(View.GONE);
		}
		player.play();
	}

	boolean isEndCardShown() {
		return endCard != null && endCard.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setCardImage(Bitmap image) {
		cardImage = image;
		if (endCard != null && endCard.getImageView() != null) {
			endCard.getImageView().setImageBitmap(image);
		}
	}
}
