package com.privinex.sdk.rest.video;

/**
 * Custom request listener. Both calls arrive on the main thread; the status code is the HTTP
 * code, or 0 when the request failed before a code was read.
 */
public interface ADRequestListener {
    /**
     * On Success response value
     * @param statusCode
     * @param response
     */
    void onSuccess(int statusCode, Object response);

    /**
     * On failure response error
     * @param statusCode
     * @param response
     */
    void onFailure(int statusCode, Object response);
}
