package com.tnkfactory.ad;

import android.app.Activity;

/**
 * The video ad screen, started with the ad in the extra "extra_aditem". This part holds what the
 * ad list's detail page sets before starting it: the listener told when the screen closes. The
 * player and end card come with the video ads.
 */
public class AdMediaActivity extends Activity {

	static VideoAdListener closeListener = null;

	static void setCloseListener(VideoAdListener listener) {
		closeListener = listener;
	}
}
