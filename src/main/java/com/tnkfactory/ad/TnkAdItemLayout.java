package com.tnkfactory.ad;

import android.os.Parcel;

/**
 * 광고 목록 아이템의 레이아웃: backgrounds of even and odd rows (drawable resources, 0: none), the
 * cell colour (0: the style's), the row padding in pixels and the point tag.
 */
public class TnkAdItemLayout {

	public int bgItemEven = 0;
	public int bgItemOdd = 0;
	public int colorBg = 0;
	public int paddingLeft = 0;
	public int paddingTop = 0;
	public int paddingRight = 0;
	public int paddingBottom = 0;
	public TnkAdTagLayout tag = new TnkAdTagLayout();

	public TnkAdItemLayout() {
	}

	TnkAdItemLayout(Parcel in) {
		bgItemEven = in.readInt();
		bgItemOdd = in.readInt();
		colorBg = in.readInt();
		paddingLeft = in.readInt();
		paddingTop = in.readInt();
		paddingRight = in.readInt();
		paddingBottom = in.readInt();
		tag = new TnkAdTagLayout(in);
	}

	void writeToParcel(Parcel out, int flags) {
		out.writeInt(bgItemEven);
		out.writeInt(bgItemOdd);
		out.writeInt(colorBg);
		out.writeInt(paddingLeft);
		out.writeInt(paddingTop);
		out.writeInt(paddingRight);
		out.writeInt(paddingBottom);
		tag.writeToParcel(out);
	}
}
