/*
 * Reports changes to the shown bitmap through an optional listener. Only setImageBitmap is
 * overridden, so a listener hears about bitmaps set that way and not about images set through
 * other ImageView setters.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DetectImageView extends ImageView {

    private ImageChangeListener mImageChangeListener;

    public DetectImageView(Context context) {
        super(context);
    }

    public DetectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetectImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setImageChangeListner(ImageChangeListener listener) {
        mImageChangeListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The listener fires after the parent has applied the bitmap, and only for a non-null
        // bitmap, so clearing the image with null stays silent.
        if (bitmap != null && mImageChangeListener != null) {
            mImageChangeListener.onChanged();
        }
    }

    public static interface ImageChangeListener {
        public void onChanged();
    }
}
