/*
 * Wraps a TnkAdWallLayout so it can pass through a Parcel, and its whole Parcel form is the adwall
 * layout's own. The IMAGE_ values are plain ints that are not final.
 */
package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 광고 목록 화면의 레이아웃 설정을 담는다.
 */
public class TnkLayout implements Parcelable {

	public TnkAdWallLayout adwall = null;

	public static int IMAGE_NONE = 0;

	public static int IMAGE_PORTRAIT = 1;

	public static int IMAGE_LANDSCAPE = 2;

	public static int IMAGE_SQUARE = 3;
	public static int IMAGE_SCREENSHOT = 9;

	public static final Parcelable.Creator CREATOR = new TnkLayoutCreator();

	public TnkLayout() {

		adwall = new TnkAdWallLayout();
	}

	public TnkLayout(Parcel in) {

		adwall = new TnkAdWallLayout(in);
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// adwall must be non-null here, and the Parcel constructor reads it back in the same form.
		adwall.writeToParcel(out, 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}	
}
