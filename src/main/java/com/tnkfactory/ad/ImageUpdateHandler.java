/*
 * Handler that, on any message, shows the detail view's bitmap in its image view, or sets the
 * image view to GONE when the bitmap is null. Nothing happens when the detail view has no image
 * view.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

class ImageUpdateHandler extends Handler {
	ImageUpdateHandler(AdListDetailView detailView) {
		this.detailView = detailView;
	}
	
	final AdListDetailView detailView; 

	@Override
	public void handleMessage(Message msg) {
		ImageView view = detailView.getImageView();
		if( view != null ) {
			if( detailView.bitmap != null ) {
				view.setImageBitmap(detailView.bitmap);
			}
			else {
				view.setVisibility(View.GONE);
			}
		}
	};
}
