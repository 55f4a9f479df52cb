package com.tnkfactory.ad;

import android.os.Parcel;

/**
 * 광고 목록 아이템의 스타일: campaign-type labels, the point tag, item backgrounds (drawable
 * resources for even and odd rows, 0 for none) and the "new" and "best" badge drawables.
 */
public class TnkAdItemStyle extends TnkStyle {

	public CampnTypeStyle CampnType;
	public TagStyle Tag;
	public int background = 0;
	public int backgroundStripe = 0;
	public int badgeNewDrawable = 0;
	public int badgeBestDrawable = 0;

	public TnkAdItemStyle() {
		super();
		backgroundColor = 0xFFFFFFFF;
		CampnType = new CampnTypeStyle(this);
		Tag = new TagStyle(this);
	}

	public TnkAdItemStyle(Parcel in) {
		super(in);
		CampnType = new CampnTypeStyle(this, in);
		Tag = new TagStyle(this, in);
		background = in.readInt();
		backgroundStripe = in.readInt();
		badgeNewDrawable = in.readInt();
		badgeBestDrawable = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		CampnType.writeToParcel(out);
		Tag.writeToParcel(out);
		out.writeInt(background);
		out.writeInt(backgroundStripe);
		out.writeInt(badgeNewDrawable);
		out.writeInt(badgeBestDrawable);
	}
}
