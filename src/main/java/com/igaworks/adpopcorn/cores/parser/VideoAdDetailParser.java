/*
 * Turns a getrewardvideodetail answer into a RewardDetail: each text field goes through
 * CampaignListParser.text, so a missing or JSON-null value becomes "", while numbers and flags
 * fall back to fixed defaults; any failure yields null instead of an exception.
 */
package com.igaworks.adpopcorn.cores.parser;

import com.igaworks.adpopcorn.cores.model.RewardDetail;

import org.json.JSONObject;

/**
 * Reads a getrewardvideodetail answer. Its fields are named like the ApVideoAdActivity extras
 * they end in.
 */
public class VideoAdDetailParser {

	/**
	 * Null when the text is no JSON object or Result is false.
	 */
	public static RewardDetail parse(String json) {
		try {
			JSONObject answer = new JSONObject(json);
			// A missing Result reads as false, so such an answer also gives null.
			if (!answer.optBoolean("Result", false))
				return null;
			RewardDetail detail = new RewardDetail();
			detail.setRating(answer.optDouble("AverageRating", 0));
			detail.setFooter(CampaignListParser.text(answer, "LandscapeImageURL"));
			detail.setSubtitle(CampaignListParser.text(answer, "ClickAction"));
			detail.setThumbnail(CampaignListParser.text(answer, "CampaignDescription"));
			detail.setCaption(CampaignListParser.text(answer, "IconImageURL"));
			detail.setNote(CampaignListParser.text(answer, "CampaignName"));
			detail.setHint(CampaignListParser.text(answer, "NumberOfDownloads"));
			detail.setTooltip(CampaignListParser.text(answer, "RedirectURL"));
			detail.setBadge(CampaignListParser.text(answer, "VideoURL"));
			// ADType is 1 when absent.
			detail.setTotalCount(answer.optInt("ADType", 1));
			detail.setHighlighted(answer.optBoolean("AutoRedirect", false));
			// SkipAllowSeconds is -1 when the field is missing.
			detail.setRank(answer.optInt("SkipAllowSeconds", -1));
			detail.setLinkText(CampaignListParser.text(answer, "VideoImpressionURL"));
			detail.setFooterText(CampaignListParser.text(answer, "MoreClickReportURL"));
			detail.setCampaignCondition(CampaignListParser.text(answer, "CampaignCondition"));
			return detail;
		} catch (Exception e) {
			// Any exception while parsing returns null, the same as Result false.
			return null;
		}
	}
}
