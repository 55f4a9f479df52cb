package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the video part of an offer: the video, the URL reporting that it was watched, and
 * the app it advertises.
 */
public class RewardedVideoOffer {

    @SerializedName("app_icon_url")
    public String app_icon_url;

    @SerializedName("app_click_url")
    public String app_click_url;

    @SerializedName("video_url")
    public String video_url;

    /**
     * Answers with a JSON object whose postback_url is then POSTed.
     */
    @SerializedName("video_watch_postback_url")
    public String video_watch_postback_url;

    @SerializedName("rating")
    public Rating rating;

    public Rating getRating() {
        return rating;
    }

    /**
     * The app's store rating. stars is a whole number from 0 to 5.
     */
    public static class Rating {

        @SerializedName("stars")
        public String stars;

        @SerializedName("count")
        public String count;

        public String getStars() {
            return stars;
        }

        public String getCount() {
            return count;
        }
    }
}
