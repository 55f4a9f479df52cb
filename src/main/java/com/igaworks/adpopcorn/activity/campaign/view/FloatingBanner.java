/*
 * Builds the banner in code in create: a full-width wrapper placed at the top of a FrameLayout,
 * holding a white rounded card whose icon, title and reward views are kept in the three fields.
 * bind and refresh then fill those views from an OfferDetail, taking the title from getTermsText,
 * the reward from getImageUrl and the icon from getIconUrl. create must come first, because the
 * fields are set only there. bind also shrinks the icon in landscape before passing on to refresh.
 */
package com.igaworks.adpopcorn.activity.campaign.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ImageCache;
import com.igaworks.adpopcorn.cores.common.ScreenScale;
import com.igaworks.adpopcorn.cores.model.OfferDetail;
import com.igaworks.adpopcorn.style.StyleConfig;

/**
 * The strip of the "choice" campaign that floats over the top of the portrait offerwall once its
 * list has scrolled: icon, title and reward on a card edged in the theme colour. The host sets
 * its click listener and visibility.
 */
public class FloatingBanner extends LinearLayout {

	/**
	 * Set only by create; with the bare constructor these stay null, and bind or refresh would
	 * then throw.
	 */
	private ImageView icon;
	private TextView title;
	private TextView reward;

	public FloatingBanner(Context context) {
		super(context);
	}

	/**
	 * An empty banner for a FrameLayout, topMargin pixels below its top.
	 */
	public static FloatingBanner create(Context context, int topMargin) {
		double ws = ScreenScale.getWidthScale();
		double hs = ScreenScale.getHeightScale();

		FloatingBanner banner = new FloatingBanner(context);
		// These are FrameLayout params, so the banner lays out as intended only inside a
		// FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		params.topMargin = topMargin;
		banner.setLayoutParams(params);

		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.HORIZONTAL);
		card.setGravity(Gravity.CENTER_VERTICAL);
		// Sizes scale with the screen: at a width scale of 1.5 the padding and the corner radius
		// are both 24 pixels.
		int padding = (int) (16 * ws);
		card.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius((int) (16 * ws));
		// The border and the reward pill both take OFFERWALL_THEME_COLOR once, at creation, so a
		// later theme change does not reach an existing banner.
		background.setStroke(3, StyleConfig.getInstance().getColor("OFFERWALL_THEME_COLOR"));
		card.setBackgroundDrawable(background);
		banner.addView(card, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The icon is 80 scaled pixels square; bind replaces this with 60 in landscape, and
		// refresh loads the image at whatever width is set.
		int iconSize = (int) (80 * ws);
		banner.icon = new ImageView(context);
		banner.icon.setScaleType(ImageView.ScaleType.FIT_XY);
		card.addView(banner.icon, new LinearLayout.LayoutParams(iconSize, iconSize));

		banner.title = new TextView(context);
		banner.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * hs));
		banner.title.setTextColor(Color.parseColor("#495057"));
		banner.title.setSingleLine(true);
		banner.title.setEllipsize(TextUtils.TruncateAt.END);
		// Zero width with weight 1 lets the title take the space the icon and reward leave, so a
		// long title is ellipsized instead of pushing the reward off the card.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		titleParams.leftMargin = (int) (16 * ws);
		titleParams.rightMargin = (int) (12 * ws);
		card.addView(banner.title, titleParams);

		banner.reward = new TextView(context);
		banner.reward.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * hs));
		banner.reward.setTextColor(Color.WHITE);
		banner.reward.setSingleLine(true);
		banner.reward.setPadding((int) (16 * ws), (int) (8 * hs), (int) (16 * ws), (int) (8 * hs));
		GradientDrawable rewardBackground = new GradientDrawable();
		rewardBackground.setColor(StyleConfig.getInstance().getColor("OFFERWALL_THEME_COLOR"));
		rewardBackground.setCornerRadius((int) (20 * ws));
		banner.reward.setBackgroundDrawable(rewardBackground);
		card.addView(banner.reward);
		return banner;
	}

	/**
	 * Shows the campaign in the banner; landscape uses a smaller icon.
	 */
	public static void bind(FloatingBanner banner, Context context, OfferDetail campaign, boolean landscape) {
		// A null banner or campaign makes this a no-op rather than an error.
		if (banner == null || campaign == null)
			return;
		if (landscape) {
			int iconSize = (int) (60 * ScreenScale.getWidthScale());
			// The new params also set the width that refresh reads as the load size, for example
			// 60 at a width scale of 1.
			banner.icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		}
		refresh(banner, campaign);
	}

	/**
	 * Shows the campaign's current icon, title and reward.
	 */
	public static void refresh(FloatingBanner banner, OfferDetail campaign) {
		if (banner == null || campaign == null)
			return;
		banner.title.setText(campaign.getTermsText());
		banner.reward.setText(campaign.getImageUrl());
		// With no icon URL, the previous image stays in place, since nothing clears it.
		if (campaign.getIconUrl() != null && campaign.getIconUrl().length() > 0) {
			// The load size follows the icon's width in pixels, or 0 when no params are set.
			int size = banner.icon.getLayoutParams() != null ? banner.icon.getLayoutParams().width : 0;
			ImageCache.loadImage(banner.getContext(), campaign.getIconUrl(), banner.icon, size, size, null);
		}
	}
}
