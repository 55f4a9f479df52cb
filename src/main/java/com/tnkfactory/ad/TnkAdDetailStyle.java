/*
 * Builds the style tree of the ad detail page: header, footer, body and campaign-type styles, each
 * linked back so that a child's unset text colour or size falls back to its parent's. The plain
 * constructor sets the defaults. The Parcel constructor and writeToParcel must keep one order:
 * each style's own four fields first, then Header, Footer, Body and CampnType with their children.
 */
package com.tnkfactory.ad;

import android.os.Parcel;

/**
 * 광고 상세 화면의 스타일: the header (title, subtitle), the footer (confirm and cancel buttons),
 * the body (description, point tag) and the campaign-type label.
 */
public class TnkAdDetailStyle extends TnkStyle {

	public static class HeaderStyle extends TnkStyle {
		public TnkStyle Title, Subtitle;

		HeaderStyle(TnkStyle parent) {
			this.parent = parent;
			Title = child(this);
			// Title's colour stays 0, so it resolves through this header up to the detail style;
			// if all of these are unset it stays 0, and applyTextStyle leaves the view's colour as
			// it is.
			Title.textSize = 16;
			Subtitle = child(this);
			Subtitle.textSize = 12;
			Subtitle.textColor = 0xFF6E6E6E;
		}

		HeaderStyle(TnkStyle parent, Parcel in) {
			// super(in) reads the header's own fields before Title and Subtitle, the same order in
			// which writeToParcel below writes them.
			super(in);
			this.parent = parent;
			Title = child(this, in);
			Subtitle = child(this, in);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			Title.writeToParcel(out, flags);
			Subtitle.writeToParcel(out, flags);
		}
	}

	public static class FooterStyle extends TnkStyle {
		public TnkStyle ConfirmButton, CancelButton;

		FooterStyle(TnkStyle parent) {
			this.parent = parent;
			ConfirmButton = child(this);
			ConfirmButton.textColor = 0xFFFFFFFF;
			ConfirmButton.textSize = 14;
			CancelButton = child(this);
			CancelButton.textSize = 14;
		}

		FooterStyle(TnkStyle parent, Parcel in) {
			super(in);
			this.parent = parent;
			ConfirmButton = child(this, in);
			CancelButton = child(this, in);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			ConfirmButton.writeToParcel(out, flags);
			CancelButton.writeToParcel(out, flags);
		}
	}

	public static class BodyStyle extends TnkStyle {
		public TnkStyle Desc;
		public TagStyle Tag;

		BodyStyle(TnkStyle parent) {
			this.parent = parent;
			// Desc keeps textSize 0, so through its parent link it takes this 13 dp.
			textSize = 13;
			Desc = child(this);
			Desc.textColor = 0xFF505050;
			Tag = new TagStyle(this);
		}

		BodyStyle(TnkStyle parent, Parcel in) {
			super(in);
			this.parent = parent;
			Desc = child(this, in);
			Tag = new TagStyle(this, in);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			Desc.writeToParcel(out, flags);
			Tag.writeToParcel(out);
		}
	}

	public HeaderStyle Header;
	public FooterStyle Footer;
	public BodyStyle Body;
	public CampnTypeStyle CampnType;

	public TnkAdDetailStyle() {
		super();
		Header = new HeaderStyle(this);
		Footer = new FooterStyle(this);
		Body = new BodyStyle(this);
		CampnType = new CampnTypeStyle(this);
	}

	public TnkAdDetailStyle(Parcel in) {
		// This style's own fields come first, and its parent stays null, so the fallback chain
		// ends here.
		super(in);
		Header = new HeaderStyle(this, in);
		Footer = new FooterStyle(this, in);
		Body = new BodyStyle(this, in);
		CampnType = new CampnTypeStyle(this, in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		Header.writeToParcel(out, flags);
		Footer.writeToParcel(out, flags);
		Body.writeToParcel(out, flags);
		CampnType.writeToParcel(out);
	}
}
