/*
 * Turns each OfferDetail into a grid row in getView, choosing between two binders: bindCard fills
 * the SDK card through fixed child ids, and bindCustom fills the host layout through the
 * APCustomOfferwallLayout ids, skipping any id left at 0. Both binders read the campaign type from
 * getRewardAmount, the badge from getProgress, the reward text from getImageUrl and the title from
 * getTermsText. Both call participationLabel to swap the reward for a joined or done label. The
 * list is held by reference, so the caller's edits show in the next getCount and getView calls.
 */
package com.igaworks.adpopcorn.activity.campaign.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.view.item.FloatingBanner;
import com.igaworks.adpopcorn.cores.AssetImageLoader;
import com.igaworks.adpopcorn.cores.InstallCampaignStore;
import com.igaworks.adpopcorn.cores.common.ImageCache;
import com.igaworks.adpopcorn.cores.common.LanguageResource;
import com.igaworks.adpopcorn.cores.common.ScreenScale;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.OfferDetail;
import com.igaworks.adpopcorn.style.APCustomOfferwallLayout;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The offerwall grid's rows, one per OfferDetail of the list it is given (the offerwall refills
 * that same list). A row is the SDK's campaign card, or the host's layout when
 * APCustomOfferwallLayout.layoutResId is set (its views found by the *ResId fields).
 */
public class CampaignAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Not final because release swaps in an empty list; until then it is the caller's own list,
	 * not a copy.
	 */
	private List campaigns;
	private final LanguageResource strings;
	private final boolean landscape;
	private final boolean dialogMode;

	/**
	 * landscape: the grid has two columns; dialogMode: the offerwall is a dialog, so cards are
	 * compact.
	 */
	public CampaignAdapter(Context context, List campaigns, LanguageResource strings, boolean landscape, boolean dialogMode) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.campaigns = campaigns == null ? new ArrayList() : campaigns;
		this.strings = strings;
		this.landscape = landscape;
		this.dialogMode = dialogMode;
	}

	@Override
	public int getCount() {
		return campaigns.size();
	}

	@Override
	public Object getItem(int position) {
		return campaigns.get(position);
	}

	/**
	 * The position doubles as the id, so ids follow positions and change when the list is refilled
	 * in another order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OfferDetail campaign = (OfferDetail) campaigns.get(position);
		// A nonzero layoutResId switches every row to the host layout; 0 keeps the SDK card.
		if (APCustomOfferwallLayout.layoutResId != 0) {
			// A recycled FloatingBanner left from card mode cannot hold the host layout, so a
			// fresh row is inflated in its place; any other recycled view is reused as it is.
			View row = convertView != null && !(convertView instanceof FloatingBanner) ? convertView
					: LayoutInflater.from(context).inflate(APCustomOfferwallLayout.layoutResId, parent, false);
			bindCustom(row, campaign);
			return row;
		}
		// Only a recycled FloatingBanner is reused here; anything else, such as a host row, gives
		// way to a new card built with the adapter's landscape and dialog settings.
		FloatingBanner card = convertView instanceof FloatingBanner ? (FloatingBanner) convertView
				: FloatingBanner.create(context, false, landscape, dialogMode);
		bindCard(card, campaign);
		return card;
	}

	/**
	 * Forgets the list; the adapter shows nothing after this.
	 */
	public void release() {
		// A new empty list rather than clear(), so the caller's list is left untouched; the
		// invalidation tells the grid that the old rows are gone.
		campaigns = new ArrayList();
		notifyDataSetInvalidated();
	}

	/**
	 * For types 7 and 23 the "joined" label, for 25 the "done" label, once the offerwall has
	 * flagged the campaign; null otherwise.
	 */
	private String participationLabel(OfferDetail campaign) {
		// getRewardAmount carries the campaign type here, as it does in both binders.
		int type = campaign.getRewardAmount();
		if (type != 7 && type != 23 && type != 25)
			return null;
		// The flag is looked up under "participateFlag" with getDescription as the key and false
		// as the default, so a campaign that was never flagged keeps its reward text. For example,
		// type 25 with the flag set gives completedLabel, and type 7 with the flag set gives
		// participatedLabel.
		if (!InstallCampaignStore.getInstance().getBoolean(context, "participateFlag", campaign.getDescription(), false))
			return null;
		return type == 25 ? strings.completedLabel : strings.participatedLabel;
	}

	private static boolean isVideo(int type) {
		return type == 16 || type == 26 || type == 27;
	}

	/**
	 * Badge codes 1 to 3 map to bundled images; any other code, 0 included, means no badge.
	 */
	private static String badgeImage(int badge) {
		if (badge == 1)
			return "com/igaworks/adpopcorn/res/badge_new.png";
		if (badge == 2)
			return "com/igaworks/adpopcorn/res/badge_hot.png";
		if (badge == 3)
			return "com/igaworks/adpopcorn/res/badge_end.png";
		return null;
	}

	private void bindCard(FloatingBanner card, OfferDetail campaign) {
		StyleConfig style = StyleConfig.getInstance();
		double ws = ScreenScale.getWidthScale();
		double hs = ScreenScale.getHeightScale();
		int type = campaign.getRewardAmount();
		boolean comingSoon = campaign.isVerified();

		// These children are used without null checks, so the card must contain a view for every
		// one of these ids.
		View body = card.findViewById(0);
		ImageView icon = (ImageView) card.findViewById(1);
		ImageView guideIcon = (ImageView) card.findViewById(2);
		TextView title = (TextView) card.findViewById(4);
		TextView arrivalTime = (TextView) card.findViewById(5);
		TextView reward = (TextView) card.findViewById(7);
		ImageView badgeIcon = (ImageView) card.findViewById(9);
		TextView badgeText = (TextView) card.findViewById(10);

		// isVerified marks a coming-soon campaign, which gets a grey body instead of a white one.
		body.setBackgroundColor(comingSoon ? Color.parseColor("#f1f3f5") : Color.WHITE);

		// Clearing first keeps a recycled card from showing the previous campaign's icon while the
		// new one loads.
		icon.setImageDrawable(null);
		// The target size scales with the width scale: at 0.5 the icon is loaded at 64 by 64
		// pixels.
		ImageCache.loadImage(context, campaign.getIconUrl(), icon, (int) (128 * ws), (int) (128 * ws), null);

		guideIcon.setVisibility(isVideo(type) ? View.VISIBLE : View.GONE);
		if (isVideo(type))
			AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/ic_play.png", guideIcon, false);

		String badge = badgeImage(campaign.getProgress());
		badgeIcon.setVisibility(badge == null ? View.GONE : View.VISIBLE);
		if (badge != null)
			AssetImageLoader.loadAssetImage(context, badge, badgeIcon, false);

		TextStyler.applyStyle(title, campaign.getTermsText(), 27, 0, Color.parseColor("#495057"), null, 0, 2,
				TextUtils.TruncateAt.END, true, hs);

		GradientDrawable badgeBackground = new GradientDrawable();
		badgeBackground.setCornerRadius((int) (18 * hs));
		// Coming-soon campaigns get an outlined, transparent badge with the single or plural label
		// (a getMaxCount of 1 picks the single one) and show getExtraData in arrivalTime. Other
		// campaigns get a badge filled with the colour of their type, and arrivalTime is hidden.
		if (comingSoon) {
			TextStyler.applyStyle(badgeText, campaign.getMaxCount() == 1 ? strings.singleComingSoonLabel : strings.comingSoonLabel,
					23, 0, style.getColor("COMING_SOON_BADGE_TEXT_COLOR"), null, 0, 1, TextUtils.TruncateAt.END, false, hs);
			badgeBackground.setColor(Color.TRANSPARENT);
			badgeBackground.setStroke(1, style.getColor("COMING_SOON_BADGE_LINE_COLOR"));
			TextStyler.applyStyle(arrivalTime, campaign.getExtraData(), 21, 0, style.getColor("COMING_SOON_BADGE_TEXT_COLOR"),
					null, 0, 2, TextUtils.TruncateAt.END, false, hs);
			arrivalTime.setVisibility(View.VISIBLE);
		} else {
			TextStyler.applyStyle(badgeText, TextStyler.getRewardLabel(strings, type), 23, 0, TextStyler.getTextColor(type),
					null, 0, 1, TextUtils.TruncateAt.END, false, hs);
			badgeBackground.setColor(TextStyler.getBadgeColor(type));
			arrivalTime.setVisibility(View.GONE);
		}
		// The same rounded drawable carries either the outline or the fill chosen above.
		badgeText.setBackgroundDrawable(badgeBackground);

		String participated = participationLabel(campaign);
		GradientDrawable rewardBackground = new GradientDrawable();
		rewardBackground.setCornerRadius((int) (20 * ws));
		rewardBackground.setStroke(2, style.getColor("REWARD_VIEW_LINE_COLOR"));
		// Joined or done campaigns show the label, padded with a space on each side, on a pill
		// filled with the line colour; others show the reward text on white.
		if (participated != null) {
			TextStyler.applyStyle(reward, " " + participated + " ", 28, 0, style.getColor("REWARD_VIEW_CHECKED_TEXT_COLOR"),
					null, 0, 1, TextUtils.TruncateAt.END, true, hs);
			rewardBackground.setColor(style.getColor("REWARD_VIEW_LINE_COLOR"));
		} else {
			String cash = campaign.getImageUrl();
			// Longer reward strings get smaller text: "1,000,000" (9 characters) gets 20,
			// "100,000" (7) gets 24, and "5,000" or null gets 28.
			int size = cash != null && cash.length() >= 9 ? 20 : cash != null && cash.length() >= 7 ? 24 : 28;
			TextStyler.applyStyle(reward, cash, size, 0, style.getColor("REWARD_VIEW_TEXT_COLOR"), null, 0, 1,
					TextUtils.TruncateAt.END, true, hs);
			rewardBackground.setColor(Color.WHITE);
		}
		reward.setBackgroundDrawable(rewardBackground);
	}

	/**
	 * Every view here is optional: an id of 0, or one the layout lacks, is skipped, so the host
	 * layout may hold any subset of the views.
	 */
	private void bindCustom(View row, OfferDetail campaign) {
		int type = campaign.getRewardAmount();
		View background = find(row, APCustomOfferwallLayout.backgroundLayoutResId);
		if (background != null)
			background.setAlpha(campaign.isVerified() ? 0.5f : 1f);

		ImageView icon = (ImageView) find(row, APCustomOfferwallLayout.campaignIconIvResId);
		if (icon != null) {
			icon.setImageDrawable(null);
			// Passes 0 for both sizes, unlike the card's scaled 128.
			ImageCache.loadImage(context, campaign.getIconUrl(), icon, 0, 0, null);
		}
		ImageView videoIcon = (ImageView) find(row, APCustomOfferwallLayout.videoIconIvResId);
		if (videoIcon != null) {
			videoIcon.setVisibility(isVideo(type) ? View.VISIBLE : View.GONE);
			if (isVideo(type))
				AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/ic_play.png", videoIcon, false);
		}
		ImageView badgeIcon = (ImageView) find(row, APCustomOfferwallLayout.badgeIconIvResId);
		if (badgeIcon != null) {
			String badge = badgeImage(campaign.getProgress());
			badgeIcon.setVisibility(badge == null ? View.GONE : View.VISIBLE);
			if (badge != null)
				AssetImageLoader.loadAssetImage(context, badge, badgeIcon, false);
		}
		setText(row, APCustomOfferwallLayout.titleTvResId, campaign.getTermsText());
		// The schedule is the coming-soon label followed by getExtraData, or else empty text, so a
		// recycled row loses an old schedule.
		setText(row, APCustomOfferwallLayout.scheduleTvResId, campaign.isVerified()
				? (campaign.getMaxCount() == 1 ? strings.singleComingSoonLabel : strings.comingSoonLabel) + " " + campaign.getExtraData()
				: "");
		String participated = participationLabel(campaign);
		// The same swap as on the card: the joined or done label replaces the reward text.
		setText(row, APCustomOfferwallLayout.rewardTvResId, participated != null ? participated : campaign.getImageUrl());
		setText(row, APCustomOfferwallLayout.partiTypeTvResId, TextStyler.getRewardLabel(strings, type));
		setText(row, APCustomOfferwallLayout.conditionTvResId, campaign.getBadgeText());
	}

	/**
	 * A resource id of 0 means the host left that view out.
	 */
	private static View find(View row, int id) {
		return id == 0 ? null : row.findViewById(id);
	}

	private static void setText(View row, int id, String text) {
		View view = find(row, id);
		// Ids that resolve to something other than a TextView are ignored rather than cast.
		if (view instanceof TextView)
			((TextView) view).setText(text);
	}
}
