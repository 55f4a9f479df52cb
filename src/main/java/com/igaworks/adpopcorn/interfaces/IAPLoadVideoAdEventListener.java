package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.common.APVideoError;

/**
 * 동영상 광고를 요청했을때 콜백 메소드
 */
public interface IAPLoadVideoAdEventListener {
    void OnLoadVideoAdSuccess();
    /**
     * Called in place of OnLoadVideoAdSuccess when the ad cannot be loaded.
     */
    void OnLoadVideoAdFailure(APVideoError error);
}
