package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

/**
 * Callbacks for fetching reward info and for the result of confirming a given reward through
 * didGiveRewardItem. Check isSuccess before using the other arguments.
 */
public interface IAPClientRewardCallbackListener {
    /**
     * 리워드 정보 획득과 관련된 콜백 메소드
     * @param isSuccess
     * @param message
     * @param rewardInfos
     */
    void onGetRewardInfo(boolean isSuccess, String message, APClientRewardItem[] rewardInfos);

    /**
     * 리워드 지급 완료 콜백
     * @param isSuccess
     * @param message
     * @param error
     * @param rewardSessionKey
     */
    void onDidGiveRewardItemResult(boolean isSuccess, String message, int error, String rewardSessionKey);
}
