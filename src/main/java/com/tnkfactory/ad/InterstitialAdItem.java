package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * An interstitial ad: the frame ad row of FrameResponseHandler for one unit, with its ad image
 * (fad_img), the frame behind it (frame_img) and its close button image (close_img). The popup
 * style is the frame's scale_factor (see InterstitialAdView), the enter and exit animations are
 * fad_in_eff and fad_out_eff. campaignType (cmpn_type) 1 is a point (install) ad, others are
 * click ads. The buttons are the SDK's texts: get the points or go, and close. A video ad
 * (vdo_url) plays in the video's frame, the ad image's shape.
 */
public class InterstitialAdItem extends ImageAdItem {

	public static final Parcelable.Creator<InterstitialAdItem> CREATOR = new Parcelable.Creator<InterstitialAdItem>() {
		@Override
		public InterstitialAdItem createFromParcel(Parcel source) {
			return new InterstitialAdItem(source);
		}

		@Override
		public InterstitialAdItem[] newArray(int size) {
			return new InterstitialAdItem[size];
		}
	};

	Bitmap adImage = null;
	Bitmap frameImage = null;
	Bitmap closeImage = null;
	int popupStyle = 0;
	int animationType = 0;
	int animationOption = 0;
	String mainButton = null;
	String subButton = null;
	Rect videoRect = null;

	/** The row as the unit's answer (unitId: the unit it was asked for). */
	InterstitialAdItem(ValueObject row, String unitId) {
		super(row);
		requestId = unitId;
		adImage = bitmap(row, "fad_img");
		frameImage = bitmap(row, "frame_img");
		closeImage = bitmap(row, "close_img");
		popupStyle = row.getInt("scale_factor");
		animationType = row.getInt("fad_in_eff");
		animationOption = row.getInt("fad_out_eff");
		AdConfig config = AdConfig.getInstance();
		mainButton = campaignType == 1 ? config.rewardButtonText : config.goButtonText;
		subButton = config.closeText;
		if (adImage != null) {
			videoRect = new Rect(0, 0, adImage.getWidth(), adImage.getHeight());
		}
	}

	InterstitialAdItem(Parcel in) {
		super(in);
		adImage = in.readParcelable(Bitmap.class.getClassLoader());
		frameImage = in.readParcelable(Bitmap.class.getClassLoader());
		closeImage = in.readParcelable(Bitmap.class.getClassLoader());
		popupStyle = in.readInt();
		animationType = in.readInt();
		animationOption = in.readInt();
		mainButton = in.readString();
		subButton = in.readString();
		videoRect = in.readParcelable(Rect.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeParcelable(adImage, flags);
		out.writeParcelable(frameImage, flags);
		out.writeParcelable(closeImage, flags);
		out.writeInt(popupStyle);
		out.writeInt(animationType);
		out.writeInt(animationOption);
		out.writeString(mainButton);
		out.writeString(subButton);
		out.writeParcelable(videoRect, flags);
	}

	private static Bitmap bitmap(ValueObject row, String key) {
		Object image = row.size() > 0 ? row.getRow(0).get(key) : null;
		return image instanceof Bitmap ? (Bitmap) image : null;
	}

	/** What the user does for the points: the first campaign's action. */
	String getActionText(Context context) {
		return getCampaignCount() > 0 ? getCampaignItem(0).getActionDescription(context) : "";
	}

	String getVideoUrl() {
		return videoUrl;
	}
}
