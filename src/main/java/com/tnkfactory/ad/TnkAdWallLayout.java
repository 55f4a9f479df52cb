package com.tnkfactory.ad;

import android.os.Parcel;

/**
 * 광고 목록 화면의 레이아웃: the publisher's list layout resource and the ids of its list, title,
 * close button and empty sign, the column counts, the icon and image types, the header and footer
 * layouts, and the item and detail layouts.
 */
public class TnkAdWallLayout {

	/** A header or footer layout resource, with the id of the TextView that shows its text (0: none). */
	public static class PartLayout {
		public int layout = 0;
		public int idText = 0;

		public PartLayout() {
		}

		PartLayout(Parcel in) {
			layout = in.readInt();
			idText = in.readInt();
		}

		void writeToParcel(Parcel out) {
			out.writeInt(layout);
			out.writeInt(idText);
		}
	}

	public int layout = 0;
	public int idList = 0;
	public int idTitle = 0;
	public int idClose = 0;
	public int idEmptySign = 0;
	public int iconType = 3;
	public int imgType = 0;
	public int numColumnsPortrait = 1;
	public int numColumnsLandscape = 2;
	public int numColumnsPortraitTablet = 2;
	public int numColumnsLandscapeTablet = 3;
	public boolean showFooter = true;
	public PartLayout header = null;
	public PartLayout footer = null;
	public TnkAdDetailLayout detail = new TnkAdDetailLayout();
	public TnkAdItemLayout item = new TnkAdItemLayout();

	public TnkAdWallLayout() {
	}

	public TnkAdWallLayout(Parcel in) {
		layout = in.readInt();
		idList = in.readInt();
		idTitle = in.readInt();
		idClose = in.readInt();
		idEmptySign = in.readInt();
		iconType = in.readInt();
		imgType = in.readInt();
		numColumnsPortrait = in.readInt();
		numColumnsLandscape = in.readInt();
		numColumnsPortraitTablet = in.readInt();
		numColumnsLandscapeTablet = in.readInt();
		showFooter = in.readInt() != 0;
		header = in.readInt() != 0 ? new PartLayout(in) : null;
		footer = in.readInt() != 0 ? new PartLayout(in) : null;
		detail = new TnkAdDetailLayout(in);
		item = new TnkAdItemLayout(in);
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(layout);
		out.writeInt(idList);
		out.writeInt(idTitle);
		out.writeInt(idClose);
		out.writeInt(idEmptySign);
		out.writeInt(iconType);
		out.writeInt(imgType);
		out.writeInt(numColumnsPortrait);
		out.writeInt(numColumnsLandscape);
		out.writeInt(numColumnsPortraitTablet);
		out.writeInt(numColumnsLandscapeTablet);
		out.writeInt(showFooter ? 1 : 0);
		for (PartLayout part : new PartLayout[] { header, footer }) {
			out.writeInt(part != null ? 1 : 0);
			if (part != null) {
				part.writeToParcel(out);
			}
		}
		detail.writeToParcel(out, flags);
		item.writeToParcel(out, flags);
	}
}
