/*
 * Gson-mapped record of one transaction: timestamp, description, currency adjustment, transaction
 * id, offer id and offer name as strings, plus an int notification read from "notification". The
 * getters return the fields as stored; transactionId has no getter and is read through its public
 * field. Serializable lets instances travel through Java serialization.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Transaction implements Serializable {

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

    @SerializedName("notification")
    public int notification;

    public String getOfferId() {
        return offerId;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCurrencyAdjustment() {
        return currencyAdjustment;
    }

    public String getDescription() {
        return description;
    }

    public int getNotification() {
        return notification;
    }

}
