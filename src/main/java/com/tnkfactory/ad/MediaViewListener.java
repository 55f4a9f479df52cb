/*
 * Callbacks from a video view: preparation started, and the duration became known.
 */
package com.tnkfactory.ad;

public interface MediaViewListener {
	public void onPlayStart();
	public void onDurationKnown( int duration );
}
