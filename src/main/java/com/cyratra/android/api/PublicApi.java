package com.cyratra.android.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Public interfaces of Taboola SDK.
 * This interface should separate private implementation of Taboola SDK from the public contract.
 */
public interface PublicApi {

    /**
     * Setters here return TaboolaApi, so configuration calls can be chained after init().
     */
    interface PublicTaboolaApi {

        /**
         * Sets the desired log level in which Taboola SDK will output the logs.
         *
         * @param logLevel           desired log level.
         * @see {@link com.cyratra.android.utils.Logger}
         */
        void setLogLevel(int logLevel);

        /**
         * Initializes the Taboola SDK singleton.
         * <p>
         * Example:<br>
         * <p>
         * <code>
         * <pre>
         * TaboolaApi.init(context, "partnername", "apikey");
         * </pre>
         * </code>
         * </p>
         *
         * @param context            Context used by the SDK.
         * @param targetType         Second initialization value.
         * @param apiKey             Dedicated API key which is provided by Taboola.
         * @return The Taboola SDK singleton.
         */
        TaboolaApi init(Context context, String targetType, String apiKey);

        /**
         * Supply a callback interface to listen for different Taboola click events.
         *
         * @param taboolaOnClickListener    callback interface to listen for click events.
         */
        TaboolaApi setOnClickListener(TaboolaOnClickListener taboolaOnClickListener);

        /**
         * Handles a click on the Taboola attribution view using the supplied Context.
         *
         * @param context The context from which the click originated
         */
        void handleAttributionClick(Context context);

        /**
         * Specifies the {@link Drawable} to be set on a TBImageView when the image thumbnail
         * is not yet available
         *
         * @param drawable Drawable to be set
         * @return This TaboolaApi instance
         */
        TaboolaApi setImagePlaceholder(Drawable drawable);

        /**
         * Sets the minimum time which defines how often click events are handled.
         *
         * @param onClickIgnoreTimeMs       Time in milliseconds.
         */
        TaboolaApi setOnClickIgnoreTimeMs(int onClickIgnoreTimeMs);

        /**
         * Fetches the first batch of recommendations
         *
         * @param request  : The TBRecommendationsRequest for the recommendations relevant for this request
         * @param callback : The callback that will deliver the requested ad when available
         */
        void fetchRecommendations(@NonNull TBRecommendationsRequest request, final TBRecommendationRequestCallback callback);

        /**
         * Fetches the next batch following the current one
         *
         * @param sourcePlacement : The placement for which next batch of items will be fetched
         * @param batchRecCount   : The amount of recommendations to fetch in current request as next batch
         * @param callback        : The callback that will deliver the requested recommendations when available
         */
        void getNextBatchForPlacement(@NonNull final TBPlacement sourcePlacement, int batchRecCount, TBRecommendationRequestCallback callback);

        /**
         * Fetches the next batch following the current one
         *
         * @param sourcePlacement : The placement for which next batch of items will be fetched
         * @param callback        : The callback that will deliver the requested recommendations when available
         */
        void getNextBatchForPlacement(@NonNull final TBPlacement sourcePlacement, TBRecommendationRequestCallback callback);
    }

    /**
     * In TBImageView this goes straight to the item's handleClick, so it skips the edge-of-view
     * filter that normal taps go through.
     */
    interface PublicTBView {
        /**
         * Handles a click on the view through the Taboola click mechanism.
         * This method can be used to trigger the click mechanism of the Taboola SDK programmatically.
         */
        void handleClick();
    }

    /**
     * The Context passed to each view getter is the one the returned view is built with, so it
     * should belong to the activity that will show it.
     */
    interface PublicTBRecommendationItem {
        /**
         * Get the title view of this recommended item
         *
         * @param context : The Context holding the target activity
         * @return The title view of this recommended item
         */
        @NonNull
        TBTextView getTitleView(Context context);

        /**
         * Prefetches the thumbnail of this recommendation item
         */
        void prefetchThumbnail();

        /**
         * Get the thumbnail view of this recommended item
         *
         * @param context : The Context holding the target activity
         * @return The thumbnail view of this recommended item
         */
        @NonNull
        TBImageView getThumbnailView(Context context);

        /**
         * Get the description view of this recommended item
         *
         * @param context : The Context holding the target activity
         * @return The description view of this recommended item
         */
        @Nullable
        TBTextView getDescriptionView(Context context);

        /**
         * Get the branding view of this recommended item
         *
         * @param context : The Context holding the target activity
         * @return The branding view of this recommended item
         */
        @Nullable
        TBTextView getBrandingView(Context context);

        /**
         * Method for handling this recommended item's click event
         *
         * @param context : The context from which the click originated
         */
        void handleClick(Context context);
    }

    /**
     * Each setter returns a TBRecommendationsRequest, so a request can be built in one chained
     * expression.
     */
    interface PublicTBRecommendationsRequest {
        /**
         * Placements are added one per call; each one becomes its own set of query parameters in
         * the request.
         */
        TBRecommendationsRequest addPlacementRequest(@NonNull TBPlacementRequest request);
        TBRecommendationsRequest setPageUrl(String pageUrl);
        TBRecommendationsRequest setSourceType(String sourceType);
        TBRecommendationsRequest setUserUnifiedId(String userUnifiedId);
        TBRecommendationsRequest setUserReferrer(String userReferrer);
    }

    /**
     * Each map key is a top-level key of the response JSON, as the server sent it; only "session",
     * in any letter case, is not a placement.
     */
    interface PublicTBRecommendationsResponse {
        Map<String, TBPlacement> getPlacementsMap();
    }

    interface PublicTBPlacement {

        /**
         * Comes from the "list" field. When that field is absent the list stays empty, not null.
         */
        List<TBRecommendationItem> getItems();

        /**
         * Request prefetching of all thumbnails owned by this TBPlacement's items
         */
        void prefetchThumbnails();
    }

    /**
     * Setters return this request, so calls can be chained.
     */
    interface PublicTBPlacementRequest {
        /**
         * For later batches the name is sent with a space and the batch number appended, for
         * example "feed 2".
         */
        TBPlacementRequest setName(String name);
        TBPlacementRequest setRecCount(int recCount);
        /**
         * Defaults to "mix" and is sent as the placement's organic-type.
         */
        TBPlacementRequest setTargetType(String targetType);
        /**
         * The size is sent only when both width and height are non-zero; a zero in either drops
         * both values.
         */
        TBPlacementRequest setThumbnailSize(int width, int height);
    }
}
