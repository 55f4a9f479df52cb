package com.privinex.sdk.rest.video;

/**
 * Custom request listener
 *
 */
public interface LockerVideoListener {
    /**
     * On Success response value
     * @param response
     */
    void onSuccess(String response);

    /**
     * On failiure response error
     * @param errorCode
     * @param response
     */
    void onFailure(int errorCode, String response);
}
