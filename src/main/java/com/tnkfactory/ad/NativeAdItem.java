package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.Map;

/**
 * One native ad, for a place in the publisher's own screen. prepareAd loads it off the main thread
 * (NativeAdLoadThread): from its manager's fetched set, else from the server (NativeAdItemCallback);
 * the listener hears onLoad or onFailure on the main thread. attachLayout gives it its container:
 * once loaded and the container is on screen it shows there (the ad image, or the icon, with the
 * title and subtitle; ids 1, 2, 3) and the impression is sent (ImpressionThread2). A tap, after the
 * ad's click delay (ntv_clck_dly ms), goes to the ad like a list ad; further taps wait until its
 * page is done (layoutPending, cleared through layoutHandler). An item read from a parcel shows its
 * ad but cannot load one.
 */
public class NativeAdItem extends AdItem implements View.OnClickListener, Runnable {

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new NativeAdItemCreator();

	Context context = null;
	int adStyle = 0;
	String placementId = null;
	NativeAdManager owner = null;
	NativeAdListener adListener = null;
	/** Clears layoutPending (ClearFlagCallback). */
	Handler layoutHandler = null;
	/** A tap is being followed (the ad's page is open). */
	boolean layoutPending = false;
	/** The server is asked for the ad (NativeAdItemCallback answers). */
	boolean requestPending = false;
	/** 0 not loaded (or failed), 1 loading, 2 loaded. */
	int loadState = 0;
	int errorCode = 0;
	long itemId = 0;
	ViewGroup containerView = null;
	private Bitmap adImage = null;
	private Bitmap iconImage = null;
	private long clickDelay = 0;
	private long shownMillis = 0;

	NativeAdItem(NativeAdManager owner, NativeAdListener listener) {
		super();
		this.owner = owner;
		this.context = owner.context;
		this.adStyle = owner.adStyle;
		this.placementId = owner.placementId;
		this.adListener = listener;
		layoutHandler = new Handler(Looper.getMainLooper(), new ClearFlagCallback(this));
	}

	NativeAdItem(Parcel in) {
		super(in);
		adStyle = in.readInt();
		placementId = in.readString();
		itemId = in.readLong();
		loadState = in.readInt();
		adImage = in.readParcelable(Bitmap.class.getClassLoader());
		iconImage = in.readParcelable(Bitmap.class.getClassLoader());
		clickDelay = in.readLong();
		layoutHandler = new Handler(Looper.getMainLooper(), new ClearFlagCallback(this));
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(adStyle);
		out.writeString(placementId);
		out.writeLong(itemId);
		out.writeInt(loadState);
		out.writeParcelable(adImage, flags);
		out.writeParcelable(iconImage, flags);
		out.writeLong(clickDelay);
	}

	/** Loads the ad; the listener hears the result. */
	public void prepareAd() {
		loadState = 1;
		requestPending = false;
		errorCode = 0;
		shownMillis = 0;
		new NativeAdLoadThread(this, new NativeAdItemHandler(this)).start();
	}

	/** The ad shows in the container (now, or once the container is on screen). */
	public void attachLayout(ViewGroup container) {
		containerView = container;
		if (loadState == 2) {
			if (container.isShown()) {
				displayNow();
			} else {
				displayLater();
			}
		}
	}

	/** Off the main thread: an ad of the manager's set, or asks the server for one. */
	void loadAdData(Context context, int adType, int adStyle, String placementId) {
		ValueObject row = owner.takeAd(adType);
		if (row != null) {
			applyAdData(row);
			return;
		}
		requestPending = true;
		AdSettings.getInstance(context).getRequester().requestAdOpen(context, placementId, adStyle,
				new NativeAdItemCallback(this));
	}

	/** Takes the ad of the (first) row; errorCode -1 no ad, -2 it lacks what adStyle asks for. */
	void applyAdData(ValueObject vo) {
		applyResponse(vo);
		Map<String, Object> row = vo.getRow(0);
		adImage = row.get("fad_img") instanceof Bitmap ? (Bitmap) row.get("fad_img") : null;
		iconImage = row.get("icon_img") instanceof Bitmap ? (Bitmap) row.get("icon_img") : null;
		clickDelay = vo.getLong("ntv_clck_dly");
		itemId = appId;
		if (appId == 0) {
			errorCode = -1;
		} else if (((adStyle & 3) != 0 && adImage == null) || ((adStyle & 4) != 0 && iconImage == null)) {
			errorCode = -2;
		} else {
			errorCode = 0;
		}
	}

	/**
	 * On the main thread after loadAdData: reports an ad of the manager's set (the server's answer
	 * reports itself) and shows it when it has its container.
	 */
	void handleLayoutMessage() {
		if (requestPending || loadState != 1) {
			return;
		}
		if (errorCode == 0) {
			loadState = 2;
			if (adListener != null) {
				adListener.onLoad(this);
			}
			if (containerView != null) {
				if (containerView.isShown()) {
					displayNow();
				} else {
					displayLater();
				}
			}
			owner.settings.lastItemId = itemId;
		} else {
			loadState = 0;
			if (adListener != null) {
				adListener.onFailure(errorCode);
			}
		}
	}

	/** Shows the ad in its container and sends the impression. */
	void displayNow() {
		Context ctx = containerView.getContext();
		float density = ctx.getResources().getDisplayMetrics().density;
		containerView.removeAllViews();
		LinearLayout frame = new LinearLayout(ctx);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		frame.setBackgroundColor(Color.WHITE);
		Bitmap image = adImage != null ? adImage : iconImage;
		if (image != null) {
			LinearLayout.LayoutParams params = adImage != null
					? new LinearLayout.LayoutParams(-1, -2)
					: new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density));
			ImageView imageView = AdViewFactory.newImageView(ctx, params, 1);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(image);
			frame.addView(imageView);
		}
		TextView title = AdViewFactory.newTextView(ctx, new LinearLayout.LayoutParams(-1, -2), 2);
		title.setText(getTitle());
		title.setTextColor(0xFF222222);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		frame.addView(title);
		TextView subtitle = AdViewFactory.newTextView(ctx, new LinearLayout.LayoutParams(-1, -2), 3);
		subtitle.setText(getSubtitle());
		subtitle.setTextColor(0xFF777777);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		frame.addView(subtitle);
		frame.setOnClickListener(this);
		containerView.addView(frame);

		shownMillis = System.currentTimeMillis();
		new ImpressionThread2(this).start();
	}

	/** Checks again every half second until the container is on screen. */
	void displayLater() {
		containerView.postDelayed(this, 500);
	}

	@Override
	public void run() {
		if (containerView == null || loadState != 2 || shownMillis != 0) {
			return;
		}
		if (containerView.isShown()) {
			displayNow();
		} else {
			displayLater();
		}
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - shownMillis < clickDelay || layoutPending) {
			return;
		}
		layoutPending = true;
		gotoMarket(containerView.getContext(), null, new NativeAdLayoutListener(this));
	}

	/** Tells the server the ad was shown (on the calling thread). */
	void sendImpression(Context context) {
		AdSettings.getInstance(context).getAdServer().sendImpression(context, itemId, adType, placementId);
	}
}
