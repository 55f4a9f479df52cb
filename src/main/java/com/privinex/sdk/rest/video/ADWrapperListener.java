package com.privinex.sdk.rest.video;

import com.google.gson.JsonArray;

/**
 * Request listener for the raw JSON offers list.
 */
public interface ADWrapperListener {
    /**
     * On Success response value
     * @param statusCode
     * @param response the offers as JSON
     * @param cancaller true when the server returned a page
     */
    void onSuccess(int statusCode, JsonArray response, boolean cancaller);

    /**
     * On failure response error
     * @param statusCode
     * @param response
     */
    void onFailure(int statusCode, Object response);
}
