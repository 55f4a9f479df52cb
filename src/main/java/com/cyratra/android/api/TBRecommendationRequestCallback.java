/*
 * Receives the outcome of a recommendations fetch: the parsed response on success, or the error on
 * failure.
 */
package com.cyratra.android.api;

public interface TBRecommendationRequestCallback {
    void onRecommendationsFetched(TBRecommendationsResponse tbRecommendationsResponse);

    void onRecommendationsFailed(Throwable error);
}
