package com.igaworks.adpopcorn.cores.parser;

import android.content.Context;

import com.igaworks.adpopcorn.cores.model.OfferDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a campaign-list answer of the offer server:
 * {"Result", "ResultCode", "ResultMsg", "MaxPage", "ListKey", "CampaignList": [campaign, ...]}.
 * resultCode, maxPage and listKey hold the values of the last answer parsed.
 */
public class CampaignListParser {

	public static int resultCode;
	public static int maxPage = 1;
	public static String listKey = "";

	/**
	 * The campaigns of the answer as OfferDetail (an empty list when Result is false). Throws
	 * when the text is no JSON object.
	 */
	public static List parse(Context context, String json) throws JSONException {
		JSONObject answer = new JSONObject(json);
		resultCode = answer.optInt("ResultCode", 0);
		maxPage = answer.optInt("MaxPage", 1);
		listKey = text(answer, "ListKey");

		ArrayList<OfferDetail> campaigns = new ArrayList<>();
		JSONArray list = answer.optJSONArray("CampaignList");
		if (!answer.optBoolean("Result", false) || list == null)
			return campaigns;
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item != null)
				campaigns.add(toOfferDetail(item));
		}
		return campaigns;
	}

	/**
	 * Field by field into the slots the offerwall reads (see OfferDetail's getters of the same
	 * meaning: getDescription is the campaign key, getCampaignKey/getAuth the auth for checkcampaign,
	 * getRewardAmount/getPartiTypeCode the participation type).
	 */
	private static OfferDetail toOfferDetail(JSONObject item) {
		OfferDetail offer = new OfferDetail();
		offer.setDescription(text(item, "CampaignKey"));
		offer.setCampaignKey(text(item, "Auth"));
		offer.setCampaignTitle(text(item, "Title"));
		offer.setTermsText(text(item, "Title"));
		offer.setIconUrl(text(item, "IconImgURL"));
		offer.setRequirement(text(item, "BannerImgURL"));
		offer.setImageUrl(text(item, "Reward"));
		offer.setRewardName(text(item, "RewardName"));
		offer.setRewardAmount(item.optInt("PartiTypeCode", 0));
		offer.setRewardText(text(item, "PackageName"));
		String landingUrl = text(item, "LandingURL");
		offer.setCtaText(landingUrl);
		offer.setPlayable(landingUrl.length() > 0);
		offer.setBadgeText(text(item, "Condition"));
		offer.setProgress(item.optInt("Badge", 0));
		offer.setInstallable(item.optBoolean("IsChoice", false));
		offer.setInstalled(item.optBoolean("IsSpecial", false));
		offer.setVerified(item.optBoolean("IsComingSoon", false));
		offer.setMaxCount(item.optInt("ComingSoonCount", 0));
		offer.setExtraData(text(item, "ArrivalTime"));
		offer.setMediation(item.optBoolean("IsMediation", false));
		return offer;
	}

	/**
	 * A text field, "" when it is missing or JSON null.
	 */
	static String text(JSONObject object, String key) {
		return object.isNull(key) ? "" : object.optString(key, "");
	}
}
