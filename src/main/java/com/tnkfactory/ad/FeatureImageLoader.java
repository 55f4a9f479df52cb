package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads the feature images of list cells (publisher layouts), like AdImageLoader; stop holds the
 * queue, start lets it run.
 */
class FeatureImageLoader extends AdImageLoader {

	FeatureImageLoader(Context context) {
		super(context);
	}

	void load(ImageView view, final AdItem item) {
		enqueue(view, "feature:" + item.getAppId() + ":" + item.getFeatureImageUrl(), new Source() {
			@Override
			public Bitmap load() {
				return item.loadFeaturedImage(context);
			}
		});
	}

	void start() {
		resume();
	}

	void stop() {
		pause();
	}
}
