/*
 * Builds the empty view tree of one campaign card through create. A white horizontal body holds an
 * icon frame, a text column and a reward text. The body is wrapped in a vertical layout whose
 * bottom padding forms the gap to the next card. Each size is a design value multiplied by
 * ScreenScale's width or height scale, and both scales are cut by 0.9 when compact. The views get
 * small fixed ids and start hidden or blank, so binding code can find them inside this card and
 * fill them.
 */
package com.igaworks.adpopcorn.activity.view.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ScreenScale;

/**
 * One campaign card, empty until bound. Its children carry the ids the binders look up:
 * 0 card body, 1 icon, 2 play icon, 3 play icon holder, 4 title, 5 arrival time, 7 reward,
 * 9 NEW/HOT/END badge, 10 type or coming-soon label.
 */
public class FloatingBanner extends LinearLayout {

	public FloatingBanner(Context context) {
		super(context);
	}

	/**
	 * stacked: one of the two cards beside the landscape banner, sharing its height; otherwise a
	 * row of the campaign grid. gridCell: the row is a cell of a grid of several columns, so texts
	 * keep to one line. compact: 10 % smaller.
	 */
	public static FloatingBanner create(Context context, boolean stacked, boolean gridCell, boolean compact) {
		// For example, a width scale of 1.5 in compact mode gives ws 1.35, so a grid row's 128
		// icon becomes 172 px after the int cast.
		double factor = compact ? 0.9 : 1.0;
		double ws = ScreenScale.getWidthScale() * factor;
		double hs = ScreenScale.getHeightScale() * factor;

		FloatingBanner banner = new FloatingBanner(context);
		banner.setOrientation(LinearLayout.VERTICAL);
		if (stacked) {
			// Height 0 with weight 1 makes the stacked cards split their parent's height evenly.
			// The 8-unit bottom padding separates them.
			banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			banner.setPadding(0, 0, 0, (int) (8 * hs));
		} else {
			// A grid row lives in an adapter view, so it takes AbsListView.LayoutParams, and its
			// height follows its content.
			banner.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			banner.setPadding(0, 0, 0, (int) (16 * hs));
		}

		LinearLayout body = new LinearLayout(context);
		body.setId(0);
		body.setOrientation(LinearLayout.HORIZONTAL);
		body.setGravity(Gravity.CENTER_VERTICAL);
		body.setBackgroundColor(Color.WHITE);
		// Stacked cards use less room: 12 units of padding instead of 20, and below, a 100-unit
		// icon instead of 128.
		int padding = (int) ((stacked ? 12 : 20) * ws);
		body.setPadding(padding, padding, padding, padding);
		// A stacked body fills its card's height, while a grid row's body wraps its content.
		banner.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, stacked ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));

		int iconSize = (int) ((stacked ? 100 : 128) * ws);
		FrameLayout iconFrame = new FrameLayout(context);
		body.addView(iconFrame, new LinearLayout.LayoutParams(iconSize, iconSize));

		ImageView icon = new ImageView(context);
		icon.setId(1);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The grey fill shows in the icon square until an image is set.
		icon.setBackgroundColor(Color.parseColor("#e9ecef"));
		iconFrame.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView badgeIcon = new ImageView(context);
		badgeIcon.setId(9);
		badgeIcon.setVisibility(GONE);
		// The badge icon (id 9) overlaps the icon's top-left corner and stays hidden until shown.
		iconFrame.addView(badgeIcon, new FrameLayout.LayoutParams((int) (44 * ws), (int) (44 * ws), Gravity.TOP | Gravity.LEFT));

		LinearLayout guideContainer = new LinearLayout(context);
		guideContainer.setId(3);
		// The play icon's holder (id 3) is pinned to the icon's bottom-right corner, and the play
		// icon inside it (id 2) starts hidden.
		iconFrame.addView(guideContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		ImageView guideIcon = new ImageView(context);
		guideIcon.setId(2);
		guideIcon.setVisibility(GONE);
		guideContainer.addView(guideIcon, new LinearLayout.LayoutParams((int) (40 * ws), (int) (40 * ws)));

		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 gives the text column the width left after the icon and the reward
		// text.
		LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		columnParams.leftMargin = (int) (20 * ws);
		columnParams.rightMargin = (int) (12 * ws);
		body.addView(column, columnParams);

		TextView badgeText = new TextView(context);
		badgeText.setId(10);
		badgeText.setPadding((int) (14 * ws), (int) (2 * hs), (int) (14 * ws), (int) (2 * hs));
		column.addView(badgeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(context);
		title.setId(4);
		// Only grid cells force the title onto one line; in other rows the title may wrap.
		if (gridCell)
			title.setSingleLine(true);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = (int) (8 * hs);
		column.addView(title, titleParams);

		TextView arrivalTime = new TextView(context);
		arrivalTime.setId(5);
		// With GONE, the arrival time takes no space until it is shown.
		arrivalTime.setVisibility(GONE);
		column.addView(arrivalTime, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView reward = new TextView(context);
		reward.setId(7);
		reward.setGravity(Gravity.CENTER);
		// The reward stays on one line, centred inside its padding, at the body's right end.
		reward.setSingleLine(true);
		reward.setPadding((int) (18 * ws), (int) (10 * hs), (int) (18 * ws), (int) (10 * hs));
		body.addView(reward, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return banner;
	}
}
