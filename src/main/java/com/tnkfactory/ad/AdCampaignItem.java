package com.tnkfactory.ad;

import android.content.Context;
import android.os.Parcel;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * One campaign (rewarded action) of an ad, from one row of the server's answer: actn_id (its
 * order), actn_type (0 install, 3 video, above 100 attendance on day actn_type - 100, other
 * values running the app), pnt_amt and actn_desc.
 */
class AdCampaignItem {

	int adType = 0;
	long orderId = 0;
	int point = 0;
	int actionType = 0;
	String description = null;

	AdCampaignItem(int adType, ValueObject row) {
		this.adType = adType;
		this.orderId = row.getLong("actn_id");
		this.point = row.getInt("pnt_amt");
		this.actionType = row.getInt("actn_type");
		this.description = row.getString("actn_desc");
	}

	AdCampaignItem(AdCampaignItem src) {
		this.adType = src.adType;
		this.orderId = src.orderId;
		this.point = src.point;
		this.actionType = src.actionType;
		this.description = src.description;
	}

	AdCampaignItem(Parcel in) {
		adType = in.readInt();
		orderId = in.readLong();
		point = in.readInt();
		actionType = in.readInt();
		description = in.readString();
	}

	void writeToParcel(Parcel out) {
		out.writeInt(adType);
		out.writeLong(orderId);
		out.writeInt(point);
		out.writeInt(actionType);
		out.writeString(description);
	}

	/** What the user must do, as HTML: the server's text, else the SDK's for the action type. */
	String getActionDescription(Context context) {
		if (!ViewUtils.isEmpty(description)) {
			return description;
		}
		AdConfig config = AdConfig.getInstance();
		if (actionType == 0) {
			return config.installCheckActionText;
		} else if (actionType == 3) {
			return config.videoActionText;
		} else if (actionType > 100) {
			return config.attendActionText.replace("{attend}", String.valueOf(actionType - 100));
		}
		return config.runActionText;
	}

	@Override
	public String toString() {
		return "[" + orderId + "," + actionType + "," + point + "]";
	}
}
