/*
 * Accumulates the query parameters for a recommendations fetch. Request-wide values live in one
 * string map, and placement requests are kept by name. Setting the page URL writes both source.url
 * and a source.id taken from the part after the authority. generateQueryParameters merges the
 * request-wide values with every placement's own parameters. createNextBatchRequest derives a
 * single-placement request for fetching more items.
 */
package com.cyratra.android.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class TBRecommendationsRequest implements PublicApi.PublicTBRecommendationsRequest {
    private static final String TAG = "TBRecommendationsRequest";
    /**
     * Keyed by placement name; insertion order decides each placement's id.
     */
    private Map<String, TBPlacementRequest> mPlacementRequestsMap = new HashMap<>();
    private Map<String, String> mQueryParameters = new HashMap<>();

    /**
     * Used only by createNextBatchRequest, which supplies its parameters through
     * setQueryParameters.
     */
    private TBRecommendationsRequest() {
    }

    public TBRecommendationsRequest(String pageUrl, String sourceType) {
        setPageUrl(pageUrl);
        setSourceType(sourceType);
    }

    @Override
    public TBRecommendationsRequest addPlacementRequest(TBPlacementRequest requestedPlacement) {
        // Duplicate names are rejected before any id is assigned, so the existing entry stays
        // untouched.
        if (mPlacementRequestsMap.containsKey(requestedPlacement.getName())) {
            throw new IllegalArgumentException("TBPlacementRequest with the same placementName already exists in this TBRecommendationsRequest");
        }
        // Ids are one-based positions: the first placement added gets 1 and the second gets 2.
        requestedPlacement.setId(mPlacementRequestsMap.size() + 1);
        mPlacementRequestsMap.put(requestedPlacement.getName(), requestedPlacement);

        return this;
    }

    @Override
    public TBRecommendationsRequest setSourceType(String sourceType) {
        mQueryParameters.put("source.type", sourceType);
        return this;
    }

    @Override
    public TBRecommendationsRequest setPageUrl(String pageUrl) {
        setSourceId(extractSourceId(pageUrl));
        return this.setSourceUrl(pageUrl);
    }

    @Override
    public TBRecommendationsRequest setUserReferrer(String referrerAppPackageName) {
        mQueryParameters.put("user.referrer", referrerAppPackageName);
        return this;
    }

    @Override
    public TBRecommendationsRequest setUserUnifiedId(String userUnifiedId) {
        mQueryParameters.put("user.unified-id", userUnifiedId);
        return this;
    }

    public TBRecommendationsRequest setSourceId(String sourceId) {
        mQueryParameters.put("source.id", sourceId);
        return this;
    }

    TBRecommendationsRequest setDeviceId(String deviceId) {
        mQueryParameters.put("device.id", deviceId);
        return this;
    }

    TBRecommendationsRequest setViewId(String viewId) {
        mQueryParameters.put("view.id", viewId);
        return this;
    }

    TBRecommendationsRequest setUserSession(String userSession) {
        mQueryParameters.put("user.session", userSession);
        return this;
    }

    TBRecommendationsRequest setAppType(String appType) {
        mQueryParameters.put("app.type", appType);
        return this;
    }

    TBRecommendationsRequest setApiKey(String apiKey) {
        mQueryParameters.put("app.apikey", apiKey);
        return this;
    }

    TBRecommendationsRequest setAppName(String appName) {
        mQueryParameters.put("app.name", appName);
        return this;
    }

    TBRecommendationsRequest setAdditionalData(String additionalData) {
        mQueryParameters.put("ad", additionalData);
        return this;
    }

    Map<String, TBPlacementRequest> getPlacementRequestsMap() {
        return mPlacementRequestsMap;
    }

    private TBRecommendationsRequest setSourceUrl(String sourceUrl) {
        mQueryParameters.put("source.url", sourceUrl);
        return this;
    }

    private TBRecommendationsRequest setQueryParameters(Map<String, String> queryParameters) {
        mQueryParameters = queryParameters;
        return this;
    }

    Map<String, String> generateQueryParameters() {
        // A copy is taken so that placement parameters never land in the stored request-wide map.
        Map<String, String> returnedMap = new HashMap<>(mQueryParameters);
        for (Map.Entry<String, TBPlacementRequest> placementRequestEntry : mPlacementRequestsMap.entrySet()) {
            returnedMap.putAll(placementRequestEntry.getValue().generatePlacementQueryParameters());
        }

        return returnedMap;
    }

    TBRecommendationsRequest createNextBatchRequest(String requestedPlacementName) {
        TBRecommendationsRequest returnRequest = new TBRecommendationsRequest();
        // The new request shares this request's map object rather than a copy, so a later setter
        // call on either request changes both.
        returnRequest.setQueryParameters(mQueryParameters);
        TBPlacementRequest nextBatchPlacementRequest = mPlacementRequestsMap.get(requestedPlacementName);
        // An unknown name falls back to whichever placement the map iterates first.
        if (nextBatchPlacementRequest == null)
            nextBatchPlacementRequest = mPlacementRequestsMap.values().iterator().next();
        nextBatchPlacementRequest.incrementBatchCounter();
        // The same placement object is re-added to an empty map, which resets its id to 1 and
        // carries the incremented batch counter.
        returnRequest.addPlacementRequest(nextBatchPlacementRequest);

        return returnRequest;
    }

    private String extractSourceId(String pageUrl) {
        Uri uri = Uri.parse(pageUrl);
        String authority = uri.getAuthority();
        // Keeps everything after the first occurrence of the authority, including path, query and
        // fragment; a path of /news/a yields /news/a.
        String urlWithoutAuthority = pageUrl.substring(pageUrl.indexOf(authority) + authority.length());
        //if the url is root then there is no leading "/" return "/" as sourceId instead
        if (urlWithoutAuthority.isEmpty()) return "/";
        return urlWithoutAuthority;
    }
}
