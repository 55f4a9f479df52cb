/*
 * A Parcelable creator that rebuilds NativeAdItem objects from a Parcel. The untyped interface
 * methods just call the typed helpers.
 */
package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

final class NativeAdItemCreator implements Parcelable.Creator {

	public NativeAdItem createItem(Parcel in) {
		return new NativeAdItem(in);
	}

	public NativeAdItem[] createArray(int size) {
		return new NativeAdItem[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return createItem(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

}
