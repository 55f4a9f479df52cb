package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * One banner: a row of the banner answer (see BannerResponseHandler) with its image (bnr_img)
 * and what the answer set for every banner: seconds it stays (bnr_nsec), seconds between list
 * loads (bnr_rsec), the enter animation (bnr_in_eff, 0 any, 1 none), ms after it appears during
 * which taps are ignored (bnr_clck_dly), whether it rolls (bnr_abz_yn "Y"), the text of its text
 * button (actn_desc; none when empty) and the placement it was asked for (bnr_ad_type, 26 or 90).
 * A tap goes to the ad like a list ad (AdItem.gotoMarket).
 */
public class BannerAdItem extends AdItem {

	public static final Parcelable.Creator<BannerAdItem> CREATOR = new BannerAdItemCreator();

	/** The ad reported as shown; 0 sends no impression. */
	long adId = 0;
	private Bitmap bitmap = null;
	private long displaySeconds = 0;
	private long refreshSeconds = 0;
	private int animationType = 0;
	private long clickDelay = 0;
	private boolean rolling = false;
	private String buttonText = null;
	private int placementType = 26;
	private String logicName = null;

	/** The context is not kept. */
	BannerAdItem(Context context, ValueObject row) {
		super(row);
		adId = row.getLong("app_id");
		Object image = row.size() > 0 ? row.getRow(0).get("bnr_img") : null;
		bitmap = image instanceof Bitmap ? (Bitmap) image : null;
		displaySeconds = row.getLong("bnr_nsec");
		refreshSeconds = row.getLong("bnr_rsec");
		animationType = row.getInt("bnr_in_eff");
		clickDelay = row.getLong("bnr_clck_dly");
		rolling = "Y".equals(row.getString("bnr_abz_yn"));
		buttonText = row.getString("actn_desc");
		placementType = row.getInt("bnr_ad_type", placementType);
		logicName = row.getString("logic_nm");
	}

	BannerAdItem(Parcel in) {
		super(in);
		adId = in.readLong();
		bitmap = in.readParcelable(Bitmap.class.getClassLoader());
		displaySeconds = in.readLong();
		refreshSeconds = in.readLong();
		animationType = in.readInt();
		clickDelay = in.readLong();
		rolling = in.readInt() != 0;
		buttonText = in.readString();
		placementType = in.readInt();
		logicName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeLong(adId);
		out.writeParcelable(bitmap, flags);
		out.writeLong(displaySeconds);
		out.writeLong(refreshSeconds);
		out.writeInt(animationType);
		out.writeLong(clickDelay);
		out.writeInt(rolling ? 1 : 0);
		out.writeString(buttonText);
		out.writeInt(placementType);
		out.writeString(logicName);
	}

	long getDisplayTime() {
		return displaySeconds;
	}

	long getRefreshSeconds() {
		return refreshSeconds;
	}

	int getAnimationType() {
		return animationType;
	}

	long getClickDelay() {
		return clickDelay;
	}

	boolean isRolling() {
		return rolling;
	}

	boolean hasTextButton() {
		return !ViewUtils.isEmpty(buttonText);
	}

	String getButtonText() {
		return buttonText;
	}

	int getPlacementType() {
		return placementType;
	}

	/**
	 * A copy of the banner image for one view: a banner view recycles its bitmap when it leaves the
	 * window, and the same banner may be shown again (rolling). Null without an image.
	 */
	Bitmap getBitmap() {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
	}

	/** The next banner took this one's place: it lets go of its image. */
	void onReplaced() {
		bitmap = null;
	}

	/** Tells the server the banner was shown (on the calling thread; ImpressionThread runs it). */
	void sendImpression(Context context) {
		AdSettings.getInstance(context).getAdServer().sendImpression(context, adId, placementType, logicName);
	}
}
