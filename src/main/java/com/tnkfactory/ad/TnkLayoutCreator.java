/*
 * Parcelable.Creator for TnkLayout: createFromParcel hands the parcel to the TnkLayout(Parcel)
 * constructor, and newArray returns a typed array of the requested size with null entries.
 */
package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"UnusedDeclaration"})
final class TnkLayoutCreator implements Parcelable.Creator {

    public TnkLayout readLayout(Parcel source) {
        return new TnkLayout(source);
    }

    public TnkLayout[] newLayoutArray(int size) {
        return new TnkLayout[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readLayout(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newLayoutArray(size);
    }

}
