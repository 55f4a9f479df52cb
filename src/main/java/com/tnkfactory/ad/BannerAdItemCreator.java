/*
 * Lets the Parcelable framework rebuild BannerAdItem objects through their Parcel constructor and
 * allocate typed BannerAdItem arrays.
 */
package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

final class BannerAdItemCreator implements Parcelable.Creator<BannerAdItem> {
	@Override
	public BannerAdItem createFromParcel(Parcel source) {
		return new BannerAdItem(source);
	}

	@Override
	public BannerAdItem[] newArray(int size) {
		return new BannerAdItem[size];
	}
}
