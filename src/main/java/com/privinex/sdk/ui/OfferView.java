/*
 * Renders one offer row in one of three modes chosen by the Offer: a rewarded video not yet
 * watched, a rewarded video already watched (shown as an install card with a star rating), or a
 * plain offer. Child views are looked up in onFinishInflate, so setModel works only on an inflated
 * view. Thumbnails load asynchronously through AdscendVideoAPI or Picasso, and a per-bind token
 * makes a recycled view drop images that belong to an earlier offer.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.model.RewardedVideoOffer;
import com.privinex.sdk.rest.video.AdscendVideoAPI;
import com.privinex.sdk.rest.video.ImageDownloadedListener;
import com.privinex.sdk.util.Util;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OfferView extends RelativeLayout {
    private static String TAG = "Adscend_OfferView";
    private TextView name,videoOfferName,videoOfferDescription;
    private View rewardVideoPlayLayLayout;
    private TextView description;
    private ImageView thumbImageView,thumbRewardedVideoImageView;
    public Button creditsBtn;
    private DecimalFormat numberFormatter;
    private RewardedVideoOffer videoOffer;
    private RelativeLayout postPlayCard,videoPlayCard;

    public ImageView closeBtn,rewardVideoPlay;
    private TextView ratingCount, offerName;
    private ArrayList<ImageView> mRatingStars;
    private LinearLayout starViewLayout;
    /**
     * Token for the most recent bind; download callbacks compare against it and ignore results
     * from earlier binds.
     */
    private Object imageRequest;


    public OfferView(Context context) {
        super(context);
    }

    public OfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfferView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // All view lookups happen here, so calling setModel before inflation finishes would hit
        // null fields.
        super.onFinishInflate();
        name = (TextView) findViewById(R.id.offers_list_item_name);
        videoOfferName = (TextView) findViewById(R.id.video_offer_name);
        videoOfferDescription = (TextView) findViewById(R.id.video_offer_description);
        description = (TextView) findViewById(R.id.offers_list_item_description);
        thumbImageView = (ImageView) findViewById(R.id.offers_list_item_thumb);
        thumbRewardedVideoImageView = (ImageView) findViewById(R.id.video_offer_thumb);
        creditsBtn = (Button) findViewById(R.id.offers_list_item_credits);
        rewardVideoPlayLayLayout = findViewById(R.id.rewardvideo_play);
        rewardVideoPlay = (ImageView)findViewById(R.id.videoPlay);
        postPlayCard = (RelativeLayout)findViewById(R.id.post_play_card);
        videoPlayCard = (RelativeLayout)findViewById(R.id.video_play_card);

        ratingCount = (TextView)findViewById(R.id.offers_list_item_rating_count);
        offerName = (TextView)findViewById(R.id.offer_name);
        starViewLayout = (LinearLayout) findViewById(R.id.star_view_layout);
        closeBtn =(ImageView)findViewById(R.id.close_btn);
        // US locale with comma grouping, so a currency count of "1500" shows as "1,500".
        numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        numberFormatter.setDecimalFormatSymbols(symbols);

    }

    public void setModel(Offer offer) {
        // Unwatched video: shows the video card and hides the post-play card, with the raw
        // currency count on the button.
        if(offer.getRewardedVideo() != null && !offer.getVideoWatch()){
            videoOffer =  offer.getRewardedVideo();
            videoOfferName.setText(offer.getName());
            videoOfferDescription.setText(offer.description);
            rewardVideoPlayLayLayout.setVisibility(View.VISIBLE);
            videoPlayCard.setVisibility(View.VISIBLE);
            postPlayCard.setVisibility(View.GONE);
            creditsBtn.setText("+" + offer.getCurrencyCount());
        }else if(offer.getRewardedVideo() != null && offer.getVideoWatch()){
            videoOffer = offer.getRewardedVideo();
            offerName.setText(offer.getName());
            ratingCount.setText("(" + videoOffer.getRating().getCount() + ")");
            rewardVideoPlayLayLayout.setVisibility(View.VISIBLE);
            postPlayCard.setVisibility(View.VISIBLE);
            videoPlayCard.setVisibility(View.GONE);
            creditsBtn.setVisibility(View.VISIBLE);
            creditsBtn.setText("Install");
            // A new set of five stars is built on each bind, and removeAllViews keeps the recycled
            // row from stacking old ones.
            LinearLayout starsLayout = buildStarsLayout();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            starsLayout.setLayoutParams(params);
            // The params object is the one already set on starsLayout, so this margin still
            // applies when it is laid out.
            params.setMargins(0, 20,0,0);
            starViewLayout.removeAllViews();
            starViewLayout.addView(starsLayout);
            setStarRating(Integer.valueOf(videoOffer.getRating().getStars()));
        } else {
            creditsBtn.setVisibility(View.VISIBLE);
            name.setText(offer.name);
            description.setText(offer.description);
            // For example "1500" parses to 1500.0 and shows as "+1,500".
            creditsBtn.setText("+" + numberFormatter.format(Double.parseDouble(offer.currencyCount)));
            rewardVideoPlayLayLayout.setVisibility(View.GONE);

        }
        // A fresh object each bind, so only callbacks from this bind match imageRequest.
        final Object request = new Object();
        imageRequest = request;
        if(offer.getRewardedVideo() != null && !offer.getVideoWatch()) {
            AdscendVideoAPI.getAdscendAPI().downloadImage(videoOffer.app_icon_url, new ImageDownloadedListener() {
                @Override
                public void onImageDownloaded(Bitmap image) {
                    // If the view was bound to another offer before the download finished, the
                    // bitmap is dropped.
                    if (imageRequest != request) return;
                    thumbRewardedVideoImageView.setImageBitmap(image);
                    thumbRewardedVideoImageView.requestLayout();
                }
            });

        } else if(offer.getRewardedVideo() != null && offer.getVideoWatch()) {
            // Cancels any Picasso load left from a plain-offer bind of this recycled view so it
            // cannot overwrite the downloaded icon.
            Picasso.with(getContext()).cancelRequest(thumbImageView);
            AdscendVideoAPI.getAdscendAPI().downloadImage(videoOffer.app_icon_url, new ImageDownloadedListener() {
                @Override
                public void onImageDownloaded(Bitmap image) {
                    if (imageRequest != request) return;

                    thumbImageView.setImageBitmap(image);
                    thumbImageView.requestLayout();
                }
            });

        }else {
            // The prefix assumes thumbURL has no scheme, such as one that starts with //.
            Picasso.with(getContext()).load("https:" + offer.thumbURL).into(thumbImageView);
        }
    }

    /**
     * Must run before setStarRating, which reads the star views stored in mRatingStars.
     */
    public LinearLayout buildStarsLayout() {
        mRatingStars = new ArrayList<ImageView>();

        LinearLayout ratingStarsLayout = new LinearLayout(getContext());
        ratingStarsLayout.setOrientation(LinearLayout.HORIZONTAL);

        for(int i = 0; i < 5; i++) {
            ImageView starView = new ImageView(getContext());
            ratingStarsLayout.addView(starView);
            mRatingStars.add(starView);
        }

        return ratingStarsLayout;
    }

    public void setStarRating(int stars) {
        // A star is full when its 1-based position is within the rating: with 3 stars, positions 1
        // to 3 are full and 4 and 5 are empty.
        for(int i = 4; i >= 0; i--) {
            ImageView starView = mRatingStars.get(i);
            int position = i + 1;
            if(position <= stars)
                starView.setImageBitmap(Util.fullStar());
            else
                starView.setImageBitmap(Util.emptyStar());
        }
    }
}
