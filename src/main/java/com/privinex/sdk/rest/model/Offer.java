package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one offer of the offer wall. An offer with a rewarded_video object is shown as a
 * video row; is_watch marks its video as watched.
 */
public class Offer implements Data {

    @SerializedName("offer_id")
    public String offerId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    /**
     * A numeric string, such as "1500".
     */
    @SerializedName("currency_count")
    public String currencyCount;

    /**
     * Protocol-relative, such as "//host/image.png"; the scheme is added when it is loaded.
     */
    @SerializedName("image_url")
    public String thumbURL;

    @SerializedName("click_url")
    public String clickURL;

    /**
     * Null for a plain offer.
     */
    @SerializedName("rewarded_video")
    public RewardedVideoOffer rewardedVideo;

    @SerializedName("is_watch")
    public boolean is_watch;

    /**
     * True for an offer that belongs to a rewarded video offer; the offers list leaves it out.
     */
    @SerializedName("video_associated")
    public boolean videoAssociated;

    public String getOfferId() {
        return offerId;
    }

    public String getName() {
        return name;
    }

    public String getCurrencyCount() {
        return currencyCount;
    }

    public RewardedVideoOffer getRewardedVideo() {
        return rewardedVideo;
    }

    public boolean getVideoWatch() {
        return is_watch;
    }

    public void setVideoWatch(boolean watched) {
        is_watch = watched;
    }

    public boolean isVideoAssociatedOffer() {
        return videoAssociated;
    }

}
