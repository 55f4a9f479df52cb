/*
 * Holds one placement from a recommendations reply. Gson fills the four exposed fields from JSON,
 * while the name and next-batch request are set later by package code. Item-level availability and
 * visibility are forwarded to the TaboolaApi singleton at most once per placement, keyed by the
 * placement id.
 */
package com.cyratra.android.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TBPlacement implements PublicApi.PublicTBPlacement {

    @Expose
    @SerializedName("ui")       private String                      ui;
    @Expose
    @SerializedName("variant")  private String                      variant;
    /**
     * Starts as an empty list, so a reply without a list key still yields an empty, iterable list
     * of items.
     */
    @Expose
    @SerializedName("list")     private List<TBRecommendationItem>  mRecommendationItems        = new ArrayList<>();
    @Expose
    @SerializedName("id")       private String                      id;
    /**
     * Not exposed, so the reply parser leaves it null until setName is called.
     */
    private String                      mName;
    private TBRecommendationsRequest    mNextBatchRequest;
    /**
     * Once-only flags: the first item to become available or visible reports for the whole
     * placement, and later items change nothing.
     */
    private boolean                     hasReportedAvailability                                 = false;
    private boolean                     hasReportedVisibility                                   = false;

    @Override
    public List<TBRecommendationItem> getItems() {
        return mRecommendationItems;
    }

    @Override
    public void prefetchThumbnails() {
        // Asks every item to prefetch its own thumbnail; with no items, nothing happens.
        for(TBRecommendationItem item : mRecommendationItems) {
            item.prefetchThumbnail();
        }
    }

    void onItemAvailable() {
        if(!hasReportedAvailability) {
            hasReportedAvailability = true;
            TaboolaApi.getInstance().onPlacementAvailable(id);
        }
    }

    void onItemVisible() {
        if(!hasReportedVisibility) {
            hasReportedVisibility = true;
            TaboolaApi.getInstance().onPlacementVisible(id);
        }
    }

    String getName() {
        return mName;
    }

    void setName(String name) {
        this.mName = name;
    }

    String getId() {
        return id;
    }

    TBRecommendationsRequest getNextBatchRequest() {
        return mNextBatchRequest;
    }

    void setNextBatchRequest(TBRecommendationsRequest batchRequest) {
        this.mNextBatchRequest = batchRequest;
    }
}
