package com.igaworks.adpopcorn.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video ad's player: as its layout sizes it, or at a fixed size.
 */
public class VideoPlayerView extends VideoView {

	private int fixedWidth;
	private int fixedHeight;

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Always measures width x height pixels, whatever the video's aspect.
	 */
	public VideoPlayerView(Context context, int width, int height) {
		super(context);
		this.fixedWidth = width;
		this.fixedHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fixedWidth > 0 && fixedHeight > 0) {
			setMeasuredDimension(fixedWidth, fixedHeight);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
