/*
 * Callbacks that a media ad screen invokes on dismiss, close, show, video start and item click.
 */
package com.tnkfactory.ad;

public interface AdMediaCallback {
	void onDismiss();

	void onClose(int code);

	boolean onShow(ImageAdItem item);

	void onVideoStart(ImageAdItem item);

	void onItemClick(ImageAdItem item);
}
