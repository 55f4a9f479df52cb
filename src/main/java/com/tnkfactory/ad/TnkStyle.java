package com.tnkfactory.ad;

import android.os.Parcel;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 화면 요소 하나의 스타일 (글자색, 글자크기, 높이, 배경색). 0 means "not set": an unset text colour
 * or size is taken from the parent style, an unset background leaves the SDK's own background.
 * TnkStyle.AdWall styles the ad list, its items and its detail page.
 */
public class TnkStyle {

	public static TnkAdWallStyle AdWall = new TnkAdWallStyle();
	public static InterstitialStyle AdInterstitial = new InterstitialStyle();
	public static BannerStyle AdBanner = new BannerStyle();

	public TnkStyle parent = null;
	public int textColor = 0;
	public int textSize = 0;
	public int height = 0;
	public int backgroundColor = 0;

	public TnkStyle() {
	}

	public TnkStyle(Parcel in) {
		textColor = in.readInt();
		textSize = in.readInt();
		height = in.readInt();
		backgroundColor = in.readInt();
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(textColor);
		out.writeInt(textSize);
		out.writeInt(height);
		out.writeInt(backgroundColor);
	}

	private int effectiveTextColor() {
		if (textColor != 0 || parent == null) {
			return textColor;
		}
		return parent.effectiveTextColor();
	}

	private int effectiveTextSize() {
		if (textSize != 0 || parent == null) {
			return textSize;
		}
		return parent.effectiveTextSize();
	}

	/** Sets the text colour and size that this style (or its parents) give. */
	public void applyTextStyle(TextView view) {
		int color = effectiveTextColor();
		if (color != 0) {
			view.setTextColor(color);
		}
		int size = effectiveTextSize();
		if (size > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		}
	}

	public void apply(TextView view) {
		applyTextStyle(view);
	}

	/** Sets this style's background colour; false when it has none, so the caller sets its own. */
	public boolean applyBackground(View view) {
		if (backgroundColor == 0) {
			return false;
		}
		view.setBackgroundColor(backgroundColor);
		return true;
	}

	public boolean tryApply(View view) {
		return applyBackground(view);
	}

	/** Styles of the campaign-type labels. */
	public static class CampnTypeStyle {
		public TnkStyle Install, Run, Action, Join, Reservation, SNS, Video, Etc;

		CampnTypeStyle(TnkStyle parent) {
			Install = child(parent);
			Run = child(parent);
			Action = child(parent);
			Join = child(parent);
			Reservation = child(parent);
			SNS = child(parent);
			Video = child(parent);
			Etc = child(parent);
		}

		CampnTypeStyle(TnkStyle parent, Parcel in) {
			Install = child(parent, in);
			Run = child(parent, in);
			Action = child(parent, in);
			Join = child(parent, in);
			Reservation = child(parent, in);
			SNS = child(parent, in);
			Video = child(parent, in);
			Etc = child(parent, in);
		}

		void writeToParcel(Parcel out) {
			for (TnkStyle s : new TnkStyle[] { Install, Run, Action, Join, Reservation, SNS, Video, Etc }) {
				s.writeToParcel(out, 0);
			}
		}
	}

	/**
	 * The point tag: its size in dp, the label formats ({point}, {unit}; null takes the SDK's) and
	 * the style of a free ad's tag (tag style 0; styles 1 normal, 2 web and 3 confirm use the SDK's).
	 */
	public static class TagStyle {
		public TnkStyle Free;
		public int width = 64;
		public int height = 46;
		public String confirmLabelFormat = null;
		public String pointLabelFormat = null;
		public String pointUnitFormat = null;

		TagStyle(TnkStyle parent) {
			Free = child(parent);
			Free.textColor = 0xFF2E9E3E;
		}

		TagStyle(TnkStyle parent, Parcel in) {
			Free = child(parent, in);
			width = in.readInt();
			height = in.readInt();
			confirmLabelFormat = in.readString();
			pointLabelFormat = in.readString();
			pointUnitFormat = in.readString();
		}

		void writeToParcel(Parcel out) {
			Free.writeToParcel(out, 0);
			out.writeInt(width);
			out.writeInt(height);
			out.writeString(confirmLabelFormat);
			out.writeString(pointLabelFormat);
			out.writeString(pointUnitFormat);
		}

		public TnkStyle getStyle(int tagStyle) {
			return tagStyle == 0 ? Free : null;
		}
	}

	/**
	 * The interstitial popup: over the whole window or only the activity's content, where its close
	 * button sits and how big it is (scales of the SDK's size), and the colour behind a cropped image
	 * (0: none).
	 */
	public static class InterstitialStyle {
		public boolean useWindowMode = false;
		public boolean closeButtonAlignTop = true;
		public boolean closeButtonAlignRight = true;
		public float closeButtonWidthScale = 1.0f;
		public float closeButtonHeightScale = 1.0f;
		public int backgroundColor = 0;
	}

	/** The banner: whether it shows its close button (the mark that leads to the ad info page). */
	public static class BannerStyle {
		public boolean showCloseButton = true;
	}

	static TnkStyle child(TnkStyle parent) {
		TnkStyle s = new TnkStyle();
		s.parent = parent;
		return s;
	}

	static TnkStyle child(TnkStyle parent, Parcel in) {
		TnkStyle s = new TnkStyle(in);
		s.parent = parent;
		return s;
	}
}
