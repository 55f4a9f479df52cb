/*
 * Builds the whole dialog in its constructor from OfferwallDialogs helpers. A card holds a banner
 * image at a fixed 720 by 376 aspect, then a body with the title, the reward text and a row of
 * cancel and participate buttons. The card is finally set as the content at 85% of the offerwall
 * width.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ImageCache;
import com.igaworks.adpopcorn.cores.common.LanguageResource;
import com.igaworks.adpopcorn.cores.model.OfferDetail;
import com.igaworks.adpopcorn.style.StyleConfig;

/**
 * The daily pop-up of the "choice" campaign: its banner, title and reward, with a participate
 * button (onJoin) and a close button.
 */
public class ChoiceAdDialog extends Dialog {

	/**
	 * screenWidth is the offerwall's width; embedded (the offerwall placed in the host's own
	 * screen) shows the same pop-up.
	 */
	public ChoiceAdDialog(Context context, int style, int screenWidth, OfferDetail campaign, boolean embedded, android.view.View.OnClickListener onJoin) {
		super(context, style);
		LanguageResource strings = LanguageResource.getInstance(context);
		// For example, a 1000 pixel wide offerwall gives an 850 pixel wide dialog.
		int width = (int) (screenWidth * 0.85f);
		int padding = OfferwallDialogs.dp(context, 16);

		LinearLayout card = OfferwallDialogs.card(context);

		ImageView banner = new ImageView(context);
		banner.setScaleType(ImageView.ScaleType.FIT_XY);
		banner.setBackgroundColor(Color.parseColor("#dee2e6"));
		// Keeps the 720:376 ratio: 850 wide gives 850 / 720 × 376 ≈ 443.9, truncated to 443
		// pixels.
		int bannerHeight = (int) (width / 720.0 * 376.0);
		card.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
		// Without a getRequirement URL, the grey background stays showing at full banner size.
		if (campaign.getRequirement() != null && campaign.getRequirement().length() > 0)
			ImageCache.loadImage(context, campaign.getRequirement(), banner, width, bannerHeight, null);

		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(padding, padding, padding, padding);
		TextView title = OfferwallDialogs.text(context, campaign.getTermsText(), 17, Color.parseColor("#212529"), true);
		title.setMaxLines(2);
		body.addView(title);
		TextView reward = OfferwallDialogs.text(context, campaign.getImageUrl(), 16, StyleConfig.getInstance().getColor("REWARD_VIEW_TEXT_COLOR"), true);
		LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rewardParams.topMargin = OfferwallDialogs.dp(context, 6);
		rewardParams.bottomMargin = padding;
		body.addView(reward, rewardParams);
		// Cancel gets a null listener and participate gets onJoin; both buttons are made against
		// this dialog.
		body.addView(OfferwallDialogs.buttonRow(context,
				OfferwallDialogs.button(this, strings.cancelButton, false, "COMMON_DIALOG", null),
				OfferwallDialogs.button(this, strings.participateButton, true, "COMMON_DIALOG", onJoin)));
		card.addView(body);

		// Done last, once the card holds every view, with the same width used to size the banner.
		OfferwallDialogs.setCard(this, card, width);
	}
}
