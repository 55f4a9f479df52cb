/*
 * Describes one recommendation parsed from JSON. It lazily builds the thumbnail, title, branding
 * and description views, caching each one only through a weak reference. It forwards view events
 * to its placement and to the API singleton. The views call back into onViewAvailable,
 * onViewVisible and onViewClick, and a click counts only once the item has been marked visible for
 * long enough. setPlacement must run before building the thumbnail or handling any click or
 * visibility event, because those paths dereference mPlacement.
 */
package com.cyratra.android.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.cyratra.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TBRecommendationItem implements PublicApi.PublicTBRecommendationItem {
    private static final String TAG = TBRecommendationItem.class.getSimpleName();
    @Expose
    @SerializedName("branding") private String branding;
    @Expose
    @SerializedName("description") private String description;
    @Expose
    @SerializedName("url") private String url;
    @Expose
    @SerializedName("type") private String type;
    @Expose
    @SerializedName("thumbnail") private List<Thumbnail> thumbnail = new ArrayList<>();
    @Expose
    @SerializedName("name") private String name;
    @Expose
    @SerializedName("id") private String id;
    @Expose
    @SerializedName("origin") private String origin;

    /**
     * Not part of the JSON mapping, because it has no Expose annotation; it is filled only through
     * setExtraDataMap.
     */
    private Map<String, String> extraDataMap;

    /**
     * Weak references let the item not keep views alive; once a view is collected, the next getter
     * call builds a fresh one.
     */
    private WeakReference<TBImageView> mThumbnailView;
    private WeakReference<TBTextView> mTitleView;
    @Nullable
    private WeakReference<TBTextView> mBrandingView;
    @Nullable
    private WeakReference<TBTextView> mDescriptionView;

    private TBPlacement mPlacement;
    /**
     * Zero means the item has never been seen. Only the first visible moment is stored, because
     * onViewVisible writes it only while it is still zero.
     */
    private long onVisibleTimestamp = 0;
    private boolean wasRecommendationItemVisible = false;

    @Override
    @NonNull
    public TBImageView getThumbnailView(Context context) {
        // Reuses the cached view while its referent is still alive, so repeated calls return the
        // same instance.
        if (mThumbnailView != null && mThumbnailView.get() != null) {
            return mThumbnailView.get();
        }

        TBImageView image = new TBImageView(context);

        // Reads the thumbnail size from the first placement request of the next batch. This needs
        // a placement set and at least one request in that map.
        TBPlacementRequest tbPlacementRequest = mPlacement.getNextBatchRequest().getPlacementRequestsMap().values().iterator().next();

        int thumbnailHeight = tbPlacementRequest.getThumbnailHeight();
        int thumbnailWidth = tbPlacementRequest.getThumbnailWidth();

        // The minimum size is applied only when both dimensions are non-zero; a request with width
        // 300 and height 0 leaves the view unconstrained.
        if (thumbnailHeight != 0 && thumbnailWidth != 0) {
            image.setMinimumWidth(thumbnailWidth);
            image.setMinimumHeight(thumbnailHeight);
        }

        image.setAdjustViewBounds(true);
        image.setRecommendationItem(this);
        // Only the first thumbnail is used, so the thumbnail list must hold at least one entry.
        RequestCreator requester = Picasso.with(context).load(thumbnail.get(0).getUrl());
        Drawable imagePlaceholderDrawable = TaboolaApi.getInstance().getImagePlaceholder();
        if (imagePlaceholderDrawable != null) {
            requester.placeholder(imagePlaceholderDrawable);
        }
        requester.into(image);
        mThumbnailView = new WeakReference<>(image);

        return image;
    }

    @Override
    @NonNull
    public TBTextView getTitleView(Context context) {
        if (mTitleView != null && mTitleView.get() != null) {
            return mTitleView.get();
        }

        TBTextView titleText = new TBTextView(context);
        titleText.setRecommendationItem(this);
        titleText.setText(name);
        titleText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        titleText.setTextSize(16.0f);
        titleText.setTextColor(Color.BLACK);
        mTitleView = new WeakReference<>(titleText);

        return titleText;
    }

    @Override
    @Nullable
    public TBTextView getBrandingView(Context context) {
        if (mBrandingView != null && mBrandingView.get() != null) {
            return mBrandingView.get();
        }

        // With no branding text, null is returned and nothing is cached, so each later call checks
        // the text again.
        if (TextUtils.isEmpty(branding)) return null;

        TBTextView brandingText = new TBTextView(context);
        brandingText.setRecommendationItem(this);
        brandingText.setText(branding);
        brandingText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        brandingText.setTextSize(11.0f);
        brandingText.setTextColor(Color.rgb(153, 153, 153));
        mBrandingView = new WeakReference<>(brandingText);

        return brandingText;
    }

    @Override
    @Nullable
    public TBTextView getDescriptionView(Context context) {
        if (mDescriptionView != null && mDescriptionView.get() != null) {
            return mDescriptionView.get();
        }

        // Same rule as branding: empty or null description yields null and no cached view.
        if (TextUtils.isEmpty(description)) return null;

        TBTextView descriptionText = new TBTextView(context);
        descriptionText.setRecommendationItem(this);
        descriptionText.setText(description);
        descriptionText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        descriptionText.setTextSize(11.0f);
        descriptionText.setTextColor(Color.rgb(153, 153, 153));
        mDescriptionView = new WeakReference<>(descriptionText);

        return descriptionText;
    }

    /**
     * Loads the same first-thumbnail URL as getThumbnailView into the image cache, using the
     * application context, so the later display can hit the cache.
     */
    @Override
    public void prefetchThumbnail() {
        Picasso
                .with(TaboolaApi.getInstance().getApplicationContext())
                .load(thumbnail.get(0).getUrl())
                .fetch();
    }

    @Override
    public void handleClick(Context context) {
        TaboolaApi.getInstance().onItemClick(context, mPlacement.getName(), mPlacement.getId(), id, url, isOrganic(), type);
    }

    public void notifyVisible() {
        onViewVisible();
    }

    public Map<String, String> getExtraDataMap() {
        return extraDataMap;
    }

    void onViewAvailable() {
        mPlacement.onItemAvailable();
    }

    /**
     * Reached from a view's checkVisibility; one visible view is enough to stop monitoring on all
     * four views of this item.
     */
    void onViewVisible() {
        Logger.d(TAG, "RecommendationItemVisible: " + id);
        if (onVisibleTimestamp == 0) onVisibleTimestamp = System.currentTimeMillis();
        wasRecommendationItemVisible = true;
        mPlacement.onItemVisible();
        stopVisibilityCheck();
    }

    void onViewClick(Context context) {
        if (wasRecommendationItemVisible) {
            int onClickIgnoreTime = TaboolaApi.getInstance().getOnClickIgnoreTimeMs();
            // The item must have been visible longer than the ignore time. For example, if it was
            // visible at 10000 ms and the ignore time is 500, a click at 10500 is ignored and one
            // at 10501 is forwarded.
            if (onVisibleTimestamp + onClickIgnoreTime < System.currentTimeMillis())
                TaboolaApi.getInstance().onItemClick(context, mPlacement.getName(), mPlacement.getId(), id, url, isOrganic(), type);
            else {
                Logger.d(TAG, "onViewClick: click ignored, because item was visible for less than " + onClickIgnoreTime + " ms");
            }
        } else {
            Logger.d(TAG, "onViewClick: click ignored, because item is not considered visible");
        }
    }

    /**
     * Each reference is checked separately because branding or description views may never have
     * been created.
     */
    private void stopVisibilityCheck() {
        if (mThumbnailView != null && mThumbnailView.get() != null)
            mThumbnailView.get().stopVisibilityCheck();
        if (mTitleView != null && mTitleView.get() != null)
            mTitleView.get().stopVisibilityCheck();
        if (mBrandingView != null && mBrandingView.get() != null)
            mBrandingView.get().stopVisibilityCheck();
        if (mDescriptionView != null && mDescriptionView.get() != null)
            mDescriptionView.get().stopVisibilityCheck();
    }

    void setPlacement(TBPlacement placement) {
        mPlacement = placement;
    }

    void setExtraDataMap(Map<String, String> extraDataMap) {
        this.extraDataMap = extraDataMap;
    }

    boolean isOrganic() {
        // Case-insensitive, and a null origin gives false because the literal is the receiver.
        return "organic".equalsIgnoreCase(origin);
    }

    /**
     * Maps each JSON thumbnail object; only its url field is read.
     */
    private static class Thumbnail {
        @Expose
        @SerializedName("url") private String url;

        String getUrl() {
            return url;
        }
    }
}
