package com.tnkfactory.ad;

import android.os.Parcel;

/**
 * The point tag of a publisher layout: label formats ({point}, {unit}; null takes the SDK's) and,
 * per tag style (0 free, 1 normal, 2 web, 3 confirm), a text colour and a background resource
 * (0: the SDK's background).
 */
public class TnkAdTagLayout {

	public String confirmLabelFormat = null;
	public String pointLabelFormat = null;
	public String pointUnitFormat = null;
	public int[] textColors = { 0xFF2E9E3E, 0xFF1F6FD0, 0xFFE07000, 0xFFD02020 };
	public int[] backgrounds = { 0, 0, 0, 0 };

	public TnkAdTagLayout() {
	}

	TnkAdTagLayout(Parcel in) {
		confirmLabelFormat = in.readString();
		pointLabelFormat = in.readString();
		pointUnitFormat = in.readString();
		in.readIntArray(textColors);
		in.readIntArray(backgrounds);
	}

	void writeToParcel(Parcel out) {
		out.writeString(confirmLabelFormat);
		out.writeString(pointLabelFormat);
		out.writeString(pointUnitFormat);
		out.writeIntArray(textColors);
		out.writeIntArray(backgrounds);
	}

	public int getTextColor(int tagStyle) {
		return textColors[tagStyle];
	}

	public int getBackgroundResource(int tagStyle) {
		return backgrounds[tagStyle];
	}
}
