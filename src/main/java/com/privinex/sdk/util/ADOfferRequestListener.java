package com.privinex.sdk.util;

import com.google.gson.JsonArray;

/**
 * Listener for PriviNexWrapper.getOffersList.
 */
public interface ADOfferRequestListener {
    /**
     * The offers as JSON
     * @param response
     * @param cancaller true when the server returned a page
     */
    void onSuccess(JsonArray response, boolean cancaller);

    /**
     * A status code or a message
     * @param error
     */
    void onFailure(Object error);
}
