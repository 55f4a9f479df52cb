package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for VideoAdItem; the untyped overrides delegate to the typed helpers.
 */
@SuppressWarnings({"UnusedDeclaration"})
final class VideoAdItemCreator implements Parcelable.Creator {

    public VideoAdItem readVideoAd(Parcel source) {
        return new VideoAdItem(source);
    }

    public VideoAdItem[] newVideoAdArray(int size) {
        return new VideoAdItem[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readVideoAd(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newVideoAdArray(size);
    }

}
