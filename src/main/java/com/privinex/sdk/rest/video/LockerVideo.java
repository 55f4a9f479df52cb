/*
 * Gson model of one video offer. @SerializedName maps JSON keys such as creative_urls, click_url
 * and postback_url onto these fields. Nested objects hold the creative asset URLs and the rating.
 */
package com.privinex.sdk.rest.video;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for Locker Videoo Object
 *
 */
public class LockerVideo {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("creative_urls")
    public CreativeUrl creativeUrl;

    @SerializedName("click_url")
    public String clickURL;

    @SerializedName("postback_url")
    public String postbackURL;

    @SerializedName("rating")
    public Rating rating;

    /**
     * Inner class filled from the "creative_urls" object; each field is one asset URL.
     */
    public class CreativeUrl {

        @SerializedName("background")
        public String backgroundUrl;

        @SerializedName("icon")
        public String iconUrl;

        @SerializedName("video_streaming")
        public String videoStreaming;

        @SerializedName("poster")
        public String posterUrl;

        @SerializedName("video")
        public String videoUrl;
    }

    /**
     * Filled from the "rating" object: a star value as an int and the number of ratings as a long.
     */
    public class Rating {

        @SerializedName(value = "stars")
        public int stars;

        @SerializedName(value = "count")
        public long count;
    }
}
