/*
 * Builds the list's footer as either a centered support line or a publisher's inflated layout,
 * chosen by create. Listeners are set on the FrameLayout itself, so they cover whichever content
 * it holds.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The ad list's footer: the support line (tap for the info popup, long press for a mail), or a
 * publisher's footer layout.
 */
class AdFooterItemView extends FrameLayout {

	AdFooterItemView(Context context) {
		super(context);
		float dp = AdSettings.getInstance(context).getDisplayInfo().density;
		TextView text = new TextView(context);
		// The style's height is in dp; for example, 40 at density 2.0 gives 80 px.
		text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (TnkStyle.AdWall.Footer.height * dp)));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		TnkStyle.AdWall.Footer.applyTextStyle(text);
		text.setText(AdConfig.getInstance().infoTitle);
		addView(text);
	}

	private AdFooterItemView(Context context, View content) {
		super(context);
		addView(content);
	}

	static AdFooterItemView create(Context context, TnkAdWallLayout.PartLayout layout) {
		if (layout != null && layout.layout != 0) {
			// Inflating with no parent drops the layout_ attributes of the publisher's root view,
			// which then gets the frame's default params.
			return new AdFooterItemView(context, LayoutInflater.from(context).inflate(layout.layout, null));
		}
		return new AdFooterItemView(context);
	}

	void setClickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

	void setLongClickListener(View.OnLongClickListener listener) {
		setOnLongClickListener(listener);
	}

	void setTouchListener(View.OnTouchListener listener) {
		setOnTouchListener(listener);
	}
}
