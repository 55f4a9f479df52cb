package com.privinex.sdk.rest.video;

import android.graphics.Bitmap;

/**
 * Listener for an image download
 *
 */
public interface ImageDownloadedListener {
    /**
     * Returns the downloaded image, on the main thread
     * @param image
     */
    void onImageDownloaded(Bitmap image);
}
