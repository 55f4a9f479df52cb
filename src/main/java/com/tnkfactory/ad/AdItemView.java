/*
 * Builds a RelativeLayout cell for one ad row in code, placing each child with RelativeLayout
 * rules relative to the fixed ids of the icon, title, subtitle and tag. The constructor adds every
 * child in one pass, and the getters later fetch them with findViewById, so each getter works as
 * soon as construction ends. The badge overlaps the icon, the text column sits between the icon
 * and the tag, and the campaign-type label is hidden until a caller shows it.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One ad in a row of the ad list: the icon with its badge, the title and subtitle, the
 * campaign-type label and the point tag on the right. Getters of views this cell lacks (the
 * separate point label and unit, the feature image) return null.
 */
@SuppressLint("ViewConstructor")
class AdItemView extends RelativeLayout {

	/**
	 * The layout rules and getters refer to children only by these ids, so the six values must
	 * stay distinct within the cell.
	 */
	private static final int ID_ICON = 1;
	private static final int ID_BADGE = 2;
	private static final int ID_TAG = 3;
	private static final int ID_TITLE = 4;
	private static final int ID_SUBTITLE = 5;
	private static final int ID_CAMPN_TYPE = 6;

	AdItemView(Context context) {
		super(context);
		float dp = AdSettings.getInstance(context).getDisplayInfo().density;
		// Converts 8 dp to pixels (density 2 gives 16 px); the same value is reused as the text
		// views' left margin.
		int pad = (int) (8 * dp);
		setPadding(pad, pad, pad, pad);
		// Sets the minimum height to 1.8 times the list header height in dp; with a header of 40
		// at density 2, that is (int)(40 × 1.8 × 2) = 144 px.
		setMinimumHeight((int) (TnkStyle.AdWall.Header.height * 1.8f * dp));

		LayoutParams lp = new LayoutParams((int) (52 * dp), (int) (52 * dp));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView icon = AdViewFactory.newImageView(context, lp, ID_ICON);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(icon);

		lp = new LayoutParams((int) (18 * dp), (int) (18 * dp));
		// Aligning the badge to the icon's left and top edges puts it over the icon's corner; it
		// is added after the icon, so it draws on top.
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_ICON);
		lp.addRule(RelativeLayout.ALIGN_TOP, ID_ICON);
		addView(AdViewFactory.newImageView(context, lp, ID_BADGE));

		lp = new LayoutParams((int) (TnkStyle.AdWall.Item.Tag.width * dp), (int) (30 * dp));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView tag = AdViewFactory.newTextView(context, lp, ID_TAG);
		tag.setGravity(Gravity.CENTER);
		tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		addView(tag);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		// The title is bounded by both the icon and the tag, so a long title is cut with an
		// ellipsis instead of running under the tag.
		lp.addRule(RelativeLayout.LEFT_OF, ID_TAG);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.leftMargin = pad;
		TextView title = AdViewFactory.newTextView(context, lp, ID_TITLE);
		title.setMaxLines(1);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		TnkStyle.AdWall.Item.applyTextStyle(title);
		addView(title);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		lp.addRule(RelativeLayout.LEFT_OF, ID_TAG);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		lp.leftMargin = pad;
		TextView subtitle = AdViewFactory.newTextView(context, lp, ID_SUBTITLE);
		subtitle.setMaxLines(2);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		subtitle.setTextColor(0xFF868686);
		addView(subtitle);

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		lp.addRule(RelativeLayout.BELOW, ID_SUBTITLE);
		lp.leftMargin = pad;
		TextView campnType = AdViewFactory.newTextView(context, lp, ID_CAMPN_TYPE);
		campnType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		// The label starts GONE and takes no space under the subtitle until a caller makes it
		// visible through getCampnTypeView.
		campnType.setVisibility(GONE);
		addView(campnType);
	}

	static AdItemView create(Context context, TnkAdItemLayout layout) {
		AdItemView view = new AdItemView(context);
		// The cell fills the row's width, and its height wraps the content but never goes below
		// the minimum set in the constructor.
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return view;
	}

	TextView getTitleView() {
		return (TextView) findViewById(ID_TITLE);
	}

	TextView getSubtitleView() {
		return (TextView) findViewById(ID_SUBTITLE);
	}

	TextView getTagView() {
		return (TextView) findViewById(ID_TAG);
	}

	TextView getPointLabelView() {
		return null;
	}

	TextView getPointUnitView() {
		return null;
	}

	TextView getCampnTypeView() {
		return (TextView) findViewById(ID_CAMPN_TYPE);
	}

	ImageView getImageView() {
		return (ImageView) findViewById(ID_ICON);
	}

	ImageView getFeatureImageView() {
		return null;
	}

	ImageView getBadgeView() {
		return (ImageView) findViewById(ID_BADGE);
	}

	void setItemBackground(int resId) {
		setBackgroundResource(resId);
	}
}
