package com.privinex.sdk.rest.video;

import android.content.Intent;

/**
 * Custom Reward and Video Suvey response status listener
 *
 */
public interface RewardVideoListener {
    /**
     * Returns when Video Callbck Fires and returns succdess
     * @param data
     */
    void onSuccess(Intent data);

    /**
     * REturns when error occured from Video
     * @param errorcode
     * @param response
     */
    void onFailure(int errorcode, String response);

    /**
     * onClosed
     */
    void onClosed();

    /**
     * onRerwarded
     */
    void onRerwarded();

    /**
     * onError
     * @param internalError
     * @param errorCode
     */
    void onError(int internalError, int errorCode);
}
