package com.privinex.sdk.util;

import com.google.gson.JsonArray;

/**
 * Listener for the PriviNexWrapper lists returned as JSON.
 */
public interface JsonArrayRequestListener {
    /**
     * The list, empty when the server had nothing
     * @param response
     */
    void onSuccess(JsonArray response);

    /**
     * A status code or a message
     * @param error
     */
    void onFailure(Object error);
}
