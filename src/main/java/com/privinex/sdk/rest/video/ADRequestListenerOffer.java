package com.privinex.sdk.rest.video;

/**
 * Request listener for one page of offers.
 */
public interface ADRequestListenerOffer {
    /**
     * On Success response value
     * @param statusCode
     * @param response the offers to show
     * @param returnCount how many offers the server returned for the page, before any was left out
     */
    void onSuccess(int statusCode, Object response, int returnCount);

    /**
     * On failure response error
     * @param statusCode
     * @param response
     */
    void onFailure(int statusCode, Object response);
}
