/*
 * Gson-mapped pair of store id and platform strings, read from the JSON keys "store_id" and
 * "platform".
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

public class MobileApp {

    @SerializedName("store_id")
    public String storeId;

    @SerializedName("platform")
    public String platform;

}
