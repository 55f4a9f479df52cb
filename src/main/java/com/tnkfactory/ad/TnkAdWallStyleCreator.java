/*
 * Rebuilds a TnkAdWallStyle from a parcel and makes typed TnkAdWallStyle arrays for
 * Parcelable.Creator.
 */
package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for TnkAdWallStyle.
 */
final class TnkAdWallStyleCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new TnkAdWallStyle(source);
	}

	@Override
	public Object[] newArray(int size) {
		return new TnkAdWallStyle[size];
	}
}
