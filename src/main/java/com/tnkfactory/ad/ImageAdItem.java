package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * An ad shown by its image (the image ad list of AdListFactory; the interstitial and video ads
 * build on it). Besides the ad it knows how it was served: the placement (frame_id), the unit or
 * zone it was asked for (requestId), the click data (clck_url), the logic (logic_nm), the ms after
 * it appears during which taps are ignored (clck_dly), how it opens (openType, the ad's ad_form: 1
 * asks the server where to go first, otherwise its landing page) and how long its unit then waits
 * (interval, fad_nsec seconds).
 */
public class ImageAdItem extends AdItem {

	public static final Parcelable.Creator<ImageAdItem> CREATOR = new Parcelable.Creator<ImageAdItem>() {
		@Override
		public ImageAdItem createFromParcel(Parcel source) {
			return new ImageAdItem(source);
		}

		@Override
		public ImageAdItem[] newArray(int size) {
			return new ImageAdItem[size];
		}
	};

	long id = 0;
	long adId = 0;
	int placementId = 0;
	String requestId = null;
	String clickData = null;
	long clickDelay = 0;
	String logicName = null;
	int openType = 0;

	ImageAdItem(ValueObject row) {
		super(row);
		id = appId;
		adId = appId;
		placementId = row.getInt("frame_id");
		clickData = clickUrl;
		clickDelay = row.getLong("clck_dly");
		logicName = row.getString("logic_nm");
		openType = adForm;
		interval = row.getLong("fad_nsec") * 1000;
	}

	ImageAdItem(Parcel in) {
		super(in);
		id = in.readLong();
		adId = in.readLong();
		placementId = in.readInt();
		requestId = in.readString();
		clickData = in.readString();
		clickDelay = in.readLong();
		logicName = in.readString();
		openType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeLong(id);
		out.writeLong(adId);
		out.writeInt(placementId);
		out.writeString(requestId);
		out.writeString(clickData);
		out.writeLong(clickDelay);
		out.writeString(logicName);
		out.writeInt(openType);
	}
}
