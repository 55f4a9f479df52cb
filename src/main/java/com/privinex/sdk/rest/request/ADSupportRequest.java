/*
 * Holds a support request for Gson: each public field is written under the snake_case key named in
 * its @SerializedName. toString joins all six fields into one labelled line.
 */
package com.privinex.sdk.rest.request;

import com.google.gson.annotations.SerializedName;

public class ADSupportRequest {

    @SerializedName("subject_id")
    public String subjectId;

    @SerializedName("message")
    public String message;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("completed_at")
    public String completedAt;

    @SerializedName("offer_name")
    public String offerName;


    @Override
    public String toString() {
        return "Name: " + name + " email: " + email + " subject: " + subjectId
                + " completed at: " + completedAt + " offer name: " + offerName
                + " message: " + message;
    }
}
