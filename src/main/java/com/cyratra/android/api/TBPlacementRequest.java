/*
 * Describes one placement within a recommendations request and turns itself into that placement's
 * placementN.* query parameters. Public setters configure the name, count, target type and
 * thumbnail size. Package code assigns the numeric slot id, the visible and available flags, and
 * the batch counter used for follow-up batches.
 */
package com.cyratra.android.api;

import java.util.HashMap;
import java.util.Map;

public class TBPlacementRequest implements PublicApi.PublicTBPlacementRequest{

    private String mName;
    private int mRecCount;
    private String mTargetType;
    private boolean mIsVisible;
    private boolean mIsAvailable;

    private int mThumbnailWidth;
    private int mThumbnailHeight;
    /**
     * Zero means unset; generatePlacementQueryParameters refuses to run until setId supplies a
     * non-zero slot.
     */
    private int mId = 0;
    /**
     * Zero for the first batch; each incrementBatchCounter adds one, and a non-zero value is
     * appended to the name.
     */
    private int mBatchCounter = 0;

    /**
     * Defaults are applied first so they never overwrite the count and name given here. The target
     * type starts as mix, visible as false and available as true.
     */
    public TBPlacementRequest(String placementIdName, int recommendationCount) {
        initDefaultValues();
        setRecCount(recommendationCount);
        setName(placementIdName);
    }

    @Override
    public TBPlacementRequest setName(String name) {
        this.mName = name;
        return this;
    }

    @Override
    public TBPlacementRequest setRecCount(int recCount) {
        this.mRecCount = recCount;
        return this;
    }

    @Override
    public TBPlacementRequest setTargetType(String targetType) {
        this.mTargetType = targetType;
        return this;
    }

    @Override
    public TBPlacementRequest setThumbnailSize(int width, int height) {
        this.mThumbnailWidth = width;
        this.mThumbnailHeight = height;
        return this;
    }

    TBPlacementRequest setVisible(boolean visible) {
        this.mIsVisible = visible;
        return this;
    }

    TBPlacementRequest setAvailable(boolean available) {
        this.mIsAvailable = available;
        return this;
    }

    TBPlacementRequest setId(int id) {
        this.mId = id;
        return this;
    }

    String getName() {
        return mName;
    }

    int getId() {
        return mId;
    }

    int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    TBPlacementRequest incrementBatchCounter() {
        this.mBatchCounter++;
        return this;
    }

    // Return a generated name in case of a batch by completing batch number of placement name;
    // for the first batch no number is added
    Map<String, String> generatePlacementQueryParameters() {
        // Example: id 2, name feed, rec count 4 and batch counter 1 give placement2.name = "feed
        // 1" and placement2.rec-count = "4", plus organic-type, visible and available under the
        // same prefix.
        if(mId == 0)
            throw new IllegalArgumentException("Placement id is not set");

        Map<String, String> map = new HashMap<>();
        if(mBatchCounter == 0)
            map.put("placement" + mId + ".name", mName);
        else
            map.put("placement" + mId + ".name", mName + " " + mBatchCounter);
        map.put("placement" + mId + ".rec-count", String.valueOf(mRecCount));
        map.put("placement" + mId + ".organic-type", mTargetType);
        // The thumbnail size is sent only when both sides are non-zero; a zero width or height
        // leaves both keys out.
        if(mThumbnailWidth != 0 && mThumbnailHeight != 0) {
            map.put("placement" + mId + ".thumbnail.width", String.valueOf(mThumbnailWidth));
            map.put("placement" + mId + ".thumbnail.height", String.valueOf(mThumbnailHeight));
        }
        map.put("placement" + mId + ".visible", String.valueOf(mIsVisible));
        map.put("placement" + mId + ".available", String.valueOf(mIsAvailable));
        return map;
    }

    private void initDefaultValues() {
        setTargetType("mix");
        setVisible(false);
        setAvailable(true);
    }
}
