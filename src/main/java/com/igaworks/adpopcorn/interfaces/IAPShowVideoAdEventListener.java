/*
 * Callbacks for showing a video ad: success, failure with an APVideoError, and close.
 */
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.common.APVideoError;

/**
 * 동영상 광고 플레이 콜백 메소드
 */
public interface IAPShowVideoAdEventListener {
    void OnShowVideoAdSuccess();
    void OnShowVideoAdFailure(APVideoError error);
    void OnVideoAdClose();
}
