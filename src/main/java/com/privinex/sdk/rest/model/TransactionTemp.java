/*
 * Uses the same JSON keys as Transaction except "notification", but is not Serializable and has no
 * getters, so Gson fills its public string fields and code reads them directly.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

public class TransactionTemp {

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("description")
    public String description;

    @SerializedName("currency_adjustment")
    public String currencyAdjustment;

    @SerializedName("transaction_id")
    public String transactionId;

    @SerializedName("offer_id")
    public String offerId;

    @SerializedName("offer_name")
    public String offerName;

}
