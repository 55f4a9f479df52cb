/*
 * Gson-mapped survey entry holding name, minutes, currency count and click URL, all kept as
 * strings, and tagged with the Data marker interface.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

public class Survey implements Data {

    public String name;

    public String minutes;

    @SerializedName("currency_count")
    public String currencyCount;

    @SerializedName("click_url")
    public String clickURL;

}
