package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.ArrayList;

/**
 * One ad of the list or wall, made from a row of the server's answer (or blank, app id 0, to pad
 * a grid row). It answers what the screens show and runs the ad's requests: join (where to go),
 * the install and attendance rewards, and going to the market or landing page.
 */
public class AdItem extends AdItemBase implements Parcelable {

	/** The install is done but not confirmed yet: the tag shows the confirm label. */
	boolean confirmRequired = false;
	/** How long the ad stays out of the list after its action (ms). */
	long interval = 0;
	/** The publisher's point unit, as the server names it. */
	String pointUnit = "";

	public static final Parcelable.Creator<AdItem> CREATOR = new Parcelable.Creator<AdItem>() {
		@Override
		public AdItem createFromParcel(Parcel source) {
			return new AdItem(source);
		}

		@Override
		public AdItem[] newArray(int size) {
			return new AdItem[size];
		}
	};

	AdItem() {
		super();
	}

	AdItem(ValueObject row) {
		super();
		genMills = System.currentTimeMillis();
		applyResponse(row);
		pointUnit = row.getString("pnt_unit", pointUnit);
	}

	/** A copy to load the detail into, leaving the list's item as it is. */
	AdItem(AdItem src) {
		super(src);
		genMills = System.currentTimeMillis();
		confirmRequired = src.confirmRequired;
		interval = src.interval;
		pointUnit = src.pointUnit;
	}

	AdItem(Parcel in) {
		super();
		genMills = in.readLong();
		appId = in.readLong();
		title = in.readString();
		subtitle = in.readString();
		description = in.readString();
		developerName = in.readString();
		starRate = in.readInt();
		styleInfo = in.readInt();
		clickUrl = in.readString();
		adType = in.readInt();
		adForm = in.readInt();
		campaignType = in.readInt();
		flag = in.readInt() != 0;
		validHours = in.readInt();
		osType = in.readString();
		freeYn = in.readString();
		trType = in.readString();
		appPackage = in.readString();
		extInfo = in.readString();
		int count = in.readInt();
		campaigns = new ArrayList<AdCampaignItem>();
		for (int i = 0; i < count; i++) {
			campaigns.add(new AdCampaignItem(in));
		}
		updateDate = in.readLong();
		noInstall = in.readString();
		badgeTag = in.readInt();
		bannerImageUrl = in.readString();
		imageUrl = in.readString();
		imageDate = in.readLong();
		videoUrl = in.readString();
		installedApps = in.readString();
		retCode = in.readInt();
		retMessage = in.readString();
		leftHour = in.readString();
		attendDate = in.readLong();
		cpcUrl = in.readString();
		marketType = in.readString();
		apkKey = in.readString();
		webviewYn = in.readString();
		weight = in.readInt();
		slot = in.readInt();
		confirmRequired = in.readInt() != 0;
		interval = in.readLong();
		pointUnit = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(genMills);
		out.writeLong(appId);
		out.writeString(title);
		out.writeString(subtitle);
		out.writeString(description);
		out.writeString(developerName);
		out.writeInt(starRate);
		out.writeInt(styleInfo);
		out.writeString(clickUrl);
		out.writeInt(adType);
		out.writeInt(adForm);
		out.writeInt(campaignType);
		out.writeInt(flag ? 1 : 0);
		out.writeInt(validHours);
		out.writeString(osType);
		out.writeString(freeYn);
		out.writeString(trType);
		out.writeString(appPackage);
		out.writeString(extInfo);
		out.writeInt(campaigns.size());
		for (AdCampaignItem campaign : campaigns) {
			campaign.writeToParcel(out);
		}
		out.writeLong(updateDate);
		out.writeString(noInstall);
		out.writeInt(badgeTag);
		out.writeString(bannerImageUrl);
		out.writeString(imageUrl);
		out.writeLong(imageDate);
		out.writeString(videoUrl);
		out.writeString(installedApps);
		out.writeInt(retCode);
		out.writeString(retMessage);
		out.writeString(leftHour);
		out.writeLong(attendDate);
		out.writeString(cpcUrl);
		out.writeString(marketType);
		out.writeString(apkKey);
		out.writeString(webviewYn);
		out.writeInt(weight);
		out.writeInt(slot);
		out.writeInt(confirmRequired ? 1 : 0);
		out.writeLong(interval);
		out.writeString(pointUnit);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// ---- what the screens show --------------------------------------------------------------

	public long getAppId() {
		return appId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public long getUpdateMillis() {
		return updateDate;
	}

	/** 1 new, 2 best, 0 none. */
	public int getBadgeType() {
		return badgeTag;
	}

	public boolean isWebContents() {
		return "W".equals(osType);
	}

	public boolean isFreeContents() {
		return "Y".equals(freeYn);
	}

	public String getBannerImageUrl() {
		return bannerImageUrl;
	}

	public String getFeatureImageUrl() {
		return imageUrl;
	}

	public int getCampnType() {
		return campaignType;
	}

	/** The points of all the ad's campaigns. */
	public long getPointAmount() {
		long sum = 0;
		for (AdCampaignItem campaign : campaigns) {
			sum += campaign.point;
		}
		return sum;
	}

	public String getPointUnit() {
		return pointUnit;
	}

	public int getCampaignCount() {
		return campaigns.size();
	}

	AdCampaignItem getCampaignItem(int index) {
		return campaigns.get(index);
	}

	/** The type of the first campaign (see AdCampaignItem). */
	public int getActionType() {
		return campaigns.isEmpty() ? 0 : campaigns.get(0).actionType;
	}

	public String getExtraDescription() {
		return extInfo;
	}

	public String getAppDescription() {
		return description;
	}

	public String getAppPackage() {
		return appPackage;
	}

	/** The message for the last request's ret_cd, or null when it succeeded. */
	public String getErrorMessage() {
		AdConfig config = AdConfig.getInstance();
		switch (retCode) {
		case 0:
			return null;
		case 1:
			return config.notMediaAppMessage;
		case 2:
			return config.badRequestMessage;
		case 3:
			return config.adEndedMessage;
		case 4:
			return config.alreadyPaidMessage;
		case 5:
			return config.notRewardedMessage;
		case 6:
			return config.notJoinedMessage;
		case 7:
			return config.attendWaitMessage.replace("{left_hour}", leftHour == null ? "" : leftHour);
		case 99:
			return config.systemErrorMessage;
		default:
			return ViewUtils.isEmpty(retMessage) ? config.rewardFailedMessage : retMessage;
		}
	}

	public boolean isInstalled(Context context) {
		return ViewUtils.isInstalled(context, appPackage);
	}

	/** The user went to this ad within its valid hours. */
	public boolean hasValidClick(Context context) {
		return AdIntervalChecker.findRecord(context, appId) != null
				&& AdIntervalChecker.getElapsedTime(context, appId) < validHours * 3600000L;
	}

	public Bitmap loadFeaturedImage(Context context) {
		return ImageLoader.loadImage(context, imageUrl, imageDate);
	}

	// ---- requests (off the main thread) ------------------------------------------------------

	/** Asks where the ad opens: the market link, or for web ads the page. */
	int requestJoin(Context context) {
		if (isWebContents()) {
			return requestCpcUrlSimple(context);
		}
		return requestMarketInfo(context, 0, 0, null);
	}

	/** Confirms the install with the server, which pays the install reward. */
	int requestRewardForInstall(Context context) {
		return reportInstall(context);
	}

	/** Claims today's attendance; the ad then waits the hours the server gives. */
	int requestRewardForAttend(Context context) {
		int ret = requestAttendance(context);
		if (ret == 0 && leftHour != null) {
			try {
				interval = Long.parseLong(leftHour.trim()) * 3600000L;
			} catch (NumberFormatException e) {
				interval = 0;
			}
		}
		return ret;
	}

	// ---- opening -------------------------------------------------------------------------------

	public void gotoMarket(Context context, ViewGroup parent) {
		gotoMarket(context, parent, null);
	}

	/**
	 * Remembers that the user went to the ad, then opens where join said (the market or page), or
	 * without a join the ad's landing page, which leads on to the market.
	 */
	public void gotoMarket(Context context, ViewGroup parent, AdLayout.OnCompleteListener listener) {
		AdIntervalChecker.recordJoin(context, appId, appPackage);
		if (marketType == null) {
			openAd(context, parent, listener);
		} else {
			resolveOpenUrl(context, parent, listener);
		}
	}
}
