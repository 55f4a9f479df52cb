package com.igaworks.adpopcorn.api;

/**
 * Results of IgawAdpopcornAPICoreSDK: the campaign list, and each step of a campaign click.
 */
public interface APICallbackListener {
	void onGetOfferwallListResult(APIResultModel result);

	void onClickCampaignResult(APIResultModel result);
}
