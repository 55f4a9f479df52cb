/*
 * Builds a campaign's detail dialog as a card with two bands. The top band holds the icon, a type
 * badge, a title and a reward pill. The bottom band holds a condition text above a cancel button
 * and a participate button. Everything is assembled once in the constructor from the OfferDetail
 * and LanguageResource it receives, and the dialog keeps no fields. Cancel dismisses the dialog.
 * Participate only runs participateListener, so that listener must dismiss the dialog itself if it
 * should close.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ImageCache;
import com.igaworks.adpopcorn.cores.common.LanguageResource;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.OfferDetail;
import com.igaworks.adpopcorn.style.StyleConfig;

/**
 * A campaign's details (icon, title, reward, type and what must be done) with its participate
 * button, in the CAMPAIGN_DIALOG_* colours.
 */
public class ParticipateDialog extends Dialog {

	public ParticipateDialog(Context context, int style, OfferDetail campaign, LanguageResource strings,
			View.OnClickListener participateListener, boolean landscape) {
		super(context, style);
		StyleConfig config = StyleConfig.getInstance();
		// This one 18 dp value pads both bands and also sets the gap under the condition text, so
		// changing it moves all three.
		int padding = OfferwallDialogs.dp(context, 18);

		LinearLayout card = OfferwallDialogs.card(context);

		// Top: icon, title, type badge and reward
		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		top.setGravity(Gravity.CENTER_VERTICAL);
		top.setPadding(padding, padding, padding, padding);
		// The top band draws its own shape with a 10 dp radius, the same radius as the card.
		top.setBackgroundDrawable(OfferwallDialogs.shape(config.getColor("CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR"), 0, OfferwallDialogs.dp(context, 10)));

		int iconSize = OfferwallDialogs.dp(context, 56);
		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		top.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		// The icon is loaded only for a non-empty URL. With a null or empty URL, the 56 dp square
		// stays blank.
		if (campaign.getIconUrl() != null && campaign.getIconUrl().length() > 0)
			ImageCache.loadImage(context, campaign.getIconUrl(), icon, iconSize, iconSize, null);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 gives the text column whatever width the icon and the reward pill
		// leave.
		LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		textsParams.leftMargin = OfferwallDialogs.dp(context, 12);
		top.addView(texts, textsParams);

		// The value from getRewardAmount serves as the type key. TextStyler uses that one number
		// to pick the badge's label, text colour and fill.
		int type = campaign.getRewardAmount();
		TextView badge = OfferwallDialogs.text(context, TextStyler.getRewardLabel(strings, type), 12, TextStyler.getTextColor(type), true);
		badge.setBackgroundDrawable(OfferwallDialogs.shape(TextStyler.getBadgeColor(type), 0, OfferwallDialogs.dp(context, 9)));
		badge.setPadding(OfferwallDialogs.dp(context, 8), OfferwallDialogs.dp(context, 2), OfferwallDialogs.dp(context, 8), OfferwallDialogs.dp(context, 2));
		texts.addView(badge, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView title = OfferwallDialogs.text(context, campaign.getTermsText(), 17, config.getColor("CAMPAIGN_DIALOG_TITLE_TEXT_COLOR"), true);
		title.setMaxLines(2);
		texts.addView(title);

		TextView reward = OfferwallDialogs.text(context, campaign.getImageUrl(), 15, config.getColor("CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_COLOR"), true);
		// shape adds its 2 px stroke only when the line colour is non-zero, so a zero reward line
		// colour leaves the pill without an outline.
		reward.setBackgroundDrawable(OfferwallDialogs.shape(Color.WHITE, config.getColor("CAMPAIGN_DIALOG_REWARD_VIEW_LINE_COLOR"), OfferwallDialogs.dp(context, 14)));
		reward.setPadding(OfferwallDialogs.dp(context, 10), OfferwallDialogs.dp(context, 4), OfferwallDialogs.dp(context, 10), OfferwallDialogs.dp(context, 4));
		top.addView(reward);
		card.addView(top);

		// Bottom: the condition and the buttons
		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setPadding(padding, padding, padding, padding);
		bottom.setBackgroundColor(config.getColor("CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR"));
		TextView condition = OfferwallDialogs.text(context, campaign.getBadgeText(), 14, Color.parseColor("#495057"), false);
		condition.setLineSpacing(0, 1.2f);
		LinearLayout.LayoutParams conditionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		conditionParams.bottomMargin = padding;
		bottom.addView(condition, conditionParams);
		// Cancel passes a null listener, so OfferwallDialogs.button dismisses the dialog on tap. A
		// null participateListener would dismiss in the same way.
		bottom.addView(OfferwallDialogs.buttonRow(context,
				OfferwallDialogs.button(this, strings.cancelButton, false, "CAMPAIGN_DIALOG", null),
				OfferwallDialogs.button(this, strings.participateButton, true, "CAMPAIGN_DIALOG", participateListener)));
		card.addView(bottom);

		// The 0.5 ratio applies only in landscape. In portrait the card is always 85 % of the
		// screen width; for example, a 1080 px wide screen gives a 918 px card.
		OfferwallDialogs.setCard(this, card, OfferwallDialogs.cardWidth(context, landscape, 0.5f));
	}
}
