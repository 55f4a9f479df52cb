/*
 * Builds the header through create, which either inflates the publisher's layout or makes a
 * default text view, and keeps the text view that setHeaderMessage fills. With the default view,
 * the header takes no space until a message arrives.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The ad list's header: the server's header message (hidden while there is none), or a
 * publisher's header layout.
 */
@SuppressLint("ViewConstructor")
class AdHeaderView extends FrameLayout {

	private TextView messageView = null;

	AdHeaderView(Context context) {
		super(context);
	}

	static AdHeaderView create(Context context, TnkAdWallLayout.PartLayout layout) {
		AdHeaderView header = new AdHeaderView(context);
		if (layout != null && layout.layout != 0) {
			// Inflated against the header without attaching, so the root keeps its layout_
			// attributes when it is added below.
			View content = LayoutInflater.from(context).inflate(layout.layout, header, false);
			header.addView(content);
			// With idText 0, messageView stays null and setHeaderMessage does nothing.
			if (layout.idText != 0) {
				header.messageView = (TextView) content.findViewById(layout.idText);
			}
		} else {
			float dp = AdSettings.getInstance(context).getDisplayInfo().density;
			TextView text = new TextView(context);
			int pad = (int) (8 * dp);
			text.setPadding(pad, pad, pad, pad);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			TnkStyle.AdWall.Section.applyTextStyle(text);
			TnkStyle.AdWall.Section.applyBackground(text);
			text.setVisibility(GONE);
			header.addView(text);
			header.messageView = text;
		}
		return header;
	}

	void setHeaderMessage(String message) {
		if (messageView == null) {
			return;
		}
		messageView.setText(message);
		// An empty message hides the view again.
		messageView.setVisibility(ViewUtils.isEmpty(message) ? GONE : VISIBLE);
	}
}
