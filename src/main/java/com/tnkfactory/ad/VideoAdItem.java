package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * A video ad of a zone: the row VideoAdResultHandler picked, whose vdo_url it replaced by the
 * video's local file (videoPath; null when the video could not be had). cacheTime is when it was
 * fetched; timestamp is the fetch time it was stored with, read back from the parcel (a stored ad
 * counts for an hour).
 */
public class VideoAdItem extends ImageAdItem {

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new VideoAdItemCreator();

	long cacheTime = 0;
	long timestamp = 0;
	String videoPath = null;

	VideoAdItem(ValueObject vo) {
		super(vo);
		videoPath = vo.getString("vdo_url");
		cacheTime = System.currentTimeMillis();
		timestamp = cacheTime;
	}

	VideoAdItem(Parcel in) {
		super(in);
		cacheTime = in.readLong();
		timestamp = in.readLong();
		videoPath = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeLong(cacheTime);
		out.writeLong(timestamp);
		out.writeString(videoPath);
	}
}
