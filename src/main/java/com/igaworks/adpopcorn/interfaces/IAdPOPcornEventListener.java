package com.igaworks.adpopcorn.interfaces;

/**
 * 이벤트 리스너
 */
public interface IAdPOPcornEventListener {
    /**
     * 오퍼월 Activity 가 종료된 후 콜백
     */
    void OnClosedOfferWallPage();
    }
