package com.tnkfactory.ad;

/**
 * 동영상 광고의 이벤트를 받는다: the TnkAdListener events plus the end of the video.
 */
public interface VideoAdListener extends TnkAdListener {
	public void onVideoCompleted(boolean skipped);
}
