/*
 * Builds a header row for a reward list in one of two layouts. With hasDivider it is a horizontal
 * strip holding a ViewFlipper, a divider and a column that setItems fills with two FloatingBanner
 * cards. Without it, it is a single full-width flipper whose height is derived from the card
 * width. The constructor prepares the shared reward-text backgrounds before building the layout.
 * setItems then creates the banners and binds each OfferDetail through bindItem, which styles
 * fixed-id child views by campaign type, participation, coming-soon state and badge. One click
 * listener serves the flipper and both banners, which are told apart by tags 0, 1 and 2.
 */
package com.igaworks.adpopcorn.activity.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.activity.view.item.FloatingBanner;
import com.igaworks.adpopcorn.cores.AssetImageLoader;
import com.igaworks.adpopcorn.cores.InstallCampaignStore;
import com.igaworks.adpopcorn.cores.common.ImageCache;
import com.igaworks.adpopcorn.cores.common.LanguageResource;
import com.igaworks.adpopcorn.cores.common.ScreenScale;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.OfferDetail;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.util.List;

public class RewardListView extends LinearLayout{

    private Context context;
    private double widthRatio;
    private double heightRatio;
    /**
     * Card width in pixels, used only by the layout without the divider to derive the flipper's
     * width and height.
     */
    private int cardWidth;

    /**
     * Chooses the layout in buildLayout. setItems resizes and fills views that only the hasDivider
     * branch assigns to fields.
     */
    private boolean hasDivider;
    /**
     * When true, sizes come from ScreenScale with a 600 by 316 base instead of 618 by 326, in both
     * buildLayout and setItems.
     */
    private boolean compact;
    private LanguageResource labels;

    /**
     * Banner cards created anew by each setItems call; bindItem writes page 0 into firstPage and
     * any other page into secondPage.
     */
    private FloatingBanner firstPage;
    private FloatingBanner secondPage;
    private LinearLayout flipperContainer;
    private ViewFlipper flipper;
    private LinearLayout itemContainer;
    private ImageView divider;

    private View.OnClickListener clickListener;

    public RewardListView(Context context, int cardWidth, double widthRatio, double heightRatio, boolean hasDivider, boolean compact, LanguageResource labels, View.OnClickListener clickListener){
        super(context);
        this.context = context;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.cardWidth = cardWidth;
        this.hasDivider = hasDivider;
        this.compact = compact;
        this.clickListener = clickListener;
        this.labels = labels;

        createBackgrounds();

        this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.parseColor("#e5e8eb"));

        buildLayout();
    }

    /**
     * Returns the width times 376/720, truncated. For example, a width of 686 gives 686 * 376 /
     * 720 = 358.2, so 358.
     */
    private int getRewardListViewHeight(int imageViewWidth){
        int imageViewHeight =  imageViewWidth;
        // scale the 720:376 design ratio to the given width
        int listItemHeight = (int) ((double) imageViewHeight / 720.0 * 376.0);
        return listItemHeight;
    }

    /**
     * Built once per view and set on the reward text of whichever banner is bound, so both banners
     * share these two drawable instances.
     */
    private GradientDrawable normalBackground, checkedBackground;

    /**
     * Must run before any bindItem call, which assigns these drawables; the constructor runs it
     * before buildLayout. Both are rounded rectangles (GradientDrawable shape 0, linear gradient
     * type 0) with a 2 px stroke in REWARD_VIEW_LINE_COLOR. The checked one is also filled with
     * that color, read as an int instead of being parsed from its string form.
     */
    private void createBackgrounds(){
        this.normalBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1,-1});
        this.normalBackground.setShape(0);
        this.normalBackground.setCornerRadius((int)(20 * widthRatio));
        this.normalBackground.setGradientType(0);
        this.normalBackground.setStroke(2, Color.parseColor(StyleConfig.getInstance().getString("REWARD_VIEW_LINE_COLOR")));

        this.checkedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("REWARD_VIEW_LINE_COLOR"),StyleConfig.getInstance().getInt("REWARD_VIEW_LINE_COLOR")});
        this.checkedBackground.setShape(0);
        this.checkedBackground.setCornerRadius((int)(20 * widthRatio));
        this.checkedBackground.setGradientType(0);
        this.checkedBackground.setStroke(2, Color.parseColor(StyleConfig.getInstance().getString("REWARD_VIEW_LINE_COLOR")));

    }

    /**
     * Writes one OfferDetail into a banner that setItems has already added. The getters are read
     * into locals under the names used below, so the reward text comes from getImageUrl, the
     * campaign type from getRewardAmount, the participation key from getDescription and the
     * coming-soon flag from isVerified.
     */
    private void bindItem(int page, OfferDetail item){

        ImageView iconImg, guideIcon;
        TextView mainText, rewordText, badgeText, arrivalTime;
        LinearLayout guideContainer, frameContainer;
        ImageView badgeIcon;

        String iconUrl = item.getIconUrl();
        String title = item.getTermsText();
        String cash = item.getImageUrl();
        int campaignType = item.getRewardAmount();
        String key = item.getDescription();
        boolean isComingSoon = item.isVerified();
        int totalCount = item.getMaxCount();
        String arrivalTimeText = item.getExtraData();
        int badge = item.getProgress();

        // Text color, badge fill and badge label all follow from the campaign type through
        // TextStyler.
        int textColor = TextStyler.getTextColor(campaignType);
        int badgeBgColor = TextStyler.getBadgeColor(campaignType);
        String rewardText = TextStyler.getRewardLabel(labels, campaignType);

        // Fresh drawables on each call: the first fills the reward badge, the second outlines the
        // coming-soon badge, and the third outlines the reward text of coming-soon items.
        GradientDrawable bgDrwable1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{badgeBgColor,badgeBgColor});
        bgDrwable1.setShape(0);
        bgDrwable1.setCornerRadius((int)(18 * heightRatio));
        bgDrwable1.setGradientType(0);
        bgDrwable1.setStroke(1, Color.parseColor("#ffffff"));

        GradientDrawable bgDrwable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0,0});
        bgDrwable2.setShape(0);
        bgDrwable2.setCornerRadius((int)(20 * heightRatio));
        bgDrwable2.setGradientType(0);
        bgDrwable2.setStroke(1, Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_LINE_COLOR")));

        GradientDrawable bgDrwable3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0,0});
        bgDrwable3.setShape(0);
        bgDrwable3.setCornerRadius((int)(20 * widthRatio));
        bgDrwable3.setGradientType(0);
        bgDrwable3.setStroke(2, Color.parseColor(StyleConfig.getInstance().getString("REWARD_VIEW_LINE_COLOR")));


        // Children are looked up by fixed integer ids, so these must match the ids
        // FloatingBanner.create assigns; ids 6 and 8 are not read here.
        if(page == 0){
            frameContainer = (LinearLayout)firstPage.findViewById(0);
            iconImg = (ImageView)firstPage.findViewById(1);
            guideIcon = (ImageView)firstPage.findViewById(2);
            guideContainer = (LinearLayout)firstPage.findViewById(3);
            mainText = (TextView)firstPage.findViewById(4);
            rewordText = (TextView)firstPage.findViewById(7);
            arrivalTime = (TextView)firstPage.findViewById(5);
            badgeIcon = (ImageView)firstPage.findViewById(9);
            badgeText = (TextView)firstPage.findViewById(10);

        }else{

            frameContainer = (LinearLayout)secondPage.findViewById(0);
            iconImg = (ImageView)secondPage.findViewById(1);
            guideIcon = (ImageView)secondPage.findViewById(2);
            guideContainer = (LinearLayout)secondPage.findViewById(3);
            mainText = (TextView)secondPage.findViewById(4);
            rewordText = (TextView)secondPage.findViewById(7);
            arrivalTime = (TextView)secondPage.findViewById(5);
            badgeIcon = (ImageView)secondPage.findViewById(9);
            badgeText = (TextView)secondPage.findViewById(10);

        }

        int frameContainerTag;

        // A coming-soon item gets a different frame color from a regular one, and the guide
        // container is reset to transparent in both cases.
        if(isComingSoon){
            frameContainerTag = Color.parseColor("#1a000000");
        }else{
            frameContainerTag = Color.parseColor("#ffffff");
        }


        frameContainer.setBackgroundColor(frameContainerTag);
        guideContainer.setBackgroundColor(Color.TRANSPARENT);

        // ========================== FLAG / GUIDE ==================





        if(campaignType == 16 || campaignType == 26 || campaignType == 27){
            // Campaign types 16, 26 and 27 show the play icon. Every other type hides it, which
            // also clears an icon left visible by an earlier bind of the same banner.
            guideIcon.setVisibility(View.VISIBLE);
            AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/ic_play.png", guideIcon, false);

        }else{
            guideIcon.setVisibility(View.GONE);
        }

        // Participation is looked up only for types 7, 23 and 25, from the store's participateFlag
        // entry keyed by the item's description, defaulting to false. Types 7 and 23 then show the
        // participated label, and type 25 shows the completed label.
        String participateText = "";
        boolean participation = false;

        if(campaignType == 7 || campaignType == 23){
            participation = InstallCampaignStore.getInstance().getBoolean(context, "participateFlag", key, false);
            if(participation) {
                participateText = labels.participatedLabel;
            }
        }

        if(campaignType == 25){
			participation = InstallCampaignStore.getInstance().getBoolean(context, "participateFlag", key, false);
			if(participation){
				participateText = labels.completedLabel;
			}
		}

        // A participated item shows the label, padded by one space on each side, in place of the
        // reward amount, on the filled checked background.
        if(participation){

            TextStyler.applyStyle(
                    rewordText,
                    " " + participateText + " ",
                    28,
                    0,
                    Color.parseColor(StyleConfig.getInstance().getString("REWARD_VIEW_CHECKED_TEXT_COLOR")),
                    null,
                    0,
                    0,
                    TextUtils.TruncateAt.END,
                    true,
                    heightRatio
                    );

            rewordText.setBackgroundDrawable(checkedBackground);

        }else{

            // Long reward strings get a smaller size: 9 or more characters give 20, 7 or 8 give
            // 24, and shorter or null strings keep 28. For example, "1,000,000" has 9 characters
            // and gets 20.
            int fontSize = 28;

            if(cash != null && cash.length() >= 9){
                fontSize = 20;
            }else if(cash != null && cash.length() >= 7){
                fontSize = 24;
            }

            TextStyler.applyStyle(
                    rewordText,
                    cash,
                    fontSize,
                    0,
                    Color.parseColor(StyleConfig.getInstance().getString("REWARD_VIEW_TEXT_COLOR")),
                    null,
                    0,
                    0,
                    TextUtils.TruncateAt.END,
                    true,
                    heightRatio
            );

            rewordText.setBackgroundDrawable(normalBackground);

        }




        // ========================== TITLE ==================
        TextStyler.applyStyle(
                mainText,
                title,
                27,
                0,
                Color.parseColor("#495057"),
                null,
                0,
                2,
                TextUtils.TruncateAt.END,
                true,
                ScreenScale.getHeightScale()
        );

        // Note that the title above is scaled by ScreenScale.getHeightScale, not by heightRatio.
        // Regular items show the type's reward label on the colored badge and hide the arrival
        // time.
        if(!isComingSoon){ // 일반적인.. 등록된 광고...

            TextStyler.applyStyle(
                    badgeText,
                    rewardText,
                    23,
                    0,
                    textColor,
                    null,
                    0,
                    1,
                    TextUtils.TruncateAt.END,
                    false,
                    heightRatio
            );


            badgeText.setBackgroundDrawable(bgDrwable1);
            arrivalTime.setVisibility(View.GONE);

            // Labels longer than 9 characters drop to 18 * heightRatio px. This is set after
            // applyStyle so that it overrides the size of 23.
            if(rewardText != null && rewardText.length() > 9){
                badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * heightRatio));
            }

        }else{

            // Coming-soon items use the singular label when the max count is exactly 1, and show
            // the arrival text in up to two lines.
            TextStyler.applyStyle(
                    badgeText,
                    totalCount == 1 ? labels.singleComingSoonLabel : labels.comingSoonLabel,
                    23,
                    0,
                    Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_TEXT_COLOR")),
                    null,
                    0,
                    1,
                    TextUtils.TruncateAt.END,
                    false,
                    heightRatio
            );

            TextStyler.applyStyle(
                    arrivalTime,
                    arrivalTimeText,
                    21,
                    0,
                    Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_TEXT_COLOR")),
                    null,
                    0,
                    2,
                    TextUtils.TruncateAt.END,
                    false,
                    heightRatio
            );

            badgeText.setBackgroundDrawable(bgDrwable2);
            arrivalTime.setVisibility(View.VISIBLE);

            // This replaces the background chosen by the participation branch above, so a
            // coming-soon item always gets the unfilled outline.
            rewordText.setBackgroundDrawable(bgDrwable3);

        }

        if(badge == 1){ // NEW

            badgeIcon.setVisibility(View.VISIBLE);
            AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/badge_new.png", badgeIcon, false);

        }else if(badge == 2){ // HOT

            badgeIcon.setVisibility(View.VISIBLE);
            AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/badge_hot.png", badgeIcon, false);

        }else if(badge == 3){ // END

            badgeIcon.setVisibility(View.VISIBLE);
            AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/badge_end.png", badgeIcon, false);

        }else{

            // Any badge value other than 1, 2 or 3 hides the icon, clearing one shown by a
            // previous bind.
            badgeIcon.setVisibility(View.GONE);

        }


        // set image
        iconImg.setTag(iconUrl);
        // The icon is requested as a square of 128 * widthRatio pixels, for example 192 px at a
        // ratio of 1.5.
        ImageCache.loadImage(context, iconUrl, iconImg, (int) (128 * widthRatio), (int) (128 * widthRatio), null);



    }

    /**
     * With the divider, this adds a zero-height spacer and then a horizontal row of flipper, a 15
     * * widthRatio divider and a vertical column. Without it, this adds a spacer and a vertical
     * container holding a full-width flipper. In that second case the views are held only in
     * locals, so the flipperContainer, flipper, divider and itemContainer fields stay null.
     */
    private void buildLayout(){

        if(hasDivider){

            View paddingSpace = new View(context);
            LinearLayout.LayoutParams paddingSpaceLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            paddingSpace.setLayoutParams(paddingSpaceLayoutParams);
            this.addView(paddingSpace);

            int iconSize;
            int heightSize;

            // Base sizes scaled by the constructor ratios: at 1.0 for both, the flipper is 618 by
            // 324 px and the column is 618 by 326 px.
            iconSize = (int)(618 * widthRatio);
            heightSize = (int)(326 * heightRatio);

            if(compact){
                iconSize = (int)(600 * ScreenScale.getWidthScale());
                heightSize = (int)(316 * ScreenScale.getHeightScale());
            }

            flipperContainer = new LinearLayout(context);
            LinearLayout.LayoutParams flipperContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, heightSize);
            flipperContainer.setLayoutParams(flipperContainerLayoutParams);
            flipperContainer.setOrientation(LinearLayout.HORIZONTAL);
            flipperContainer.setId(0);

            flipper = new ViewFlipper(context);
            // The flipper is 2 * heightRatio shorter than its row.
            LinearLayout.LayoutParams flipperLayoutParams = new LayoutParams(iconSize, heightSize - (int)(2 * heightRatio));
            flipper.setLayoutParams(flipperLayoutParams);
            flipper.setId(1);
            // Tag 0 marks the flipper for the shared click listener; the banners created in
            // setItems use tags 1 and 2.
            flipper.setTag(0);
            flipper.setOnClickListener(clickListener);

            flipperContainer.addView(flipper);


            divider = new ImageView(context);
            LinearLayout.LayoutParams dividerLayoutParams = new LayoutParams((int)(15 * widthRatio), LayoutParams.MATCH_PARENT);
            divider.setLayoutParams(dividerLayoutParams);
            divider.setBackgroundColor(Color.parseColor("#eeeeee"));

            flipperContainer.addView(divider);


            itemContainer = new LinearLayout(context);
            LinearLayout.LayoutParams itemContainerLayoutParams = new LayoutParams(iconSize, heightSize);
            itemContainer.setLayoutParams(itemContainerLayoutParams);
            itemContainer.setOrientation(LinearLayout.VERTICAL);
            itemContainer.setGravity(Gravity.TOP);

            flipperContainer.addView(itemContainer);


            this.addView(flipperContainer);

        }else{

            View paddingSpace = new View(context);
            LinearLayout.LayoutParams paddingSpaceLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            paddingSpace.setLayoutParams(paddingSpaceLayoutParams);

            // The card width less 17 * widthRatio on each side. With cardWidth 720 and a ratio of
            // 1.0 this is 686, which gives a height of 358.
            int iconSize = this.cardWidth - (int)(17 * 2 * widthRatio);
            int heightSize = getRewardListViewHeight((int)iconSize);

            LinearLayout flipperContainer = new LinearLayout(context);
            LinearLayout.LayoutParams flipperContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            flipperContainer.setLayoutParams(flipperContainerLayoutParams);
            flipperContainer.setOrientation(LinearLayout.VERTICAL);
            flipperContainer.setPadding(0, 0, 0, (int)(16 * heightRatio));
            flipperContainer.setId(0);

            ViewFlipper flipper = new ViewFlipper(context);
            LinearLayout.LayoutParams flipperLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, heightSize);
            flipper.setLayoutParams(flipperLayoutParams);
            flipper.setId(1);
            flipper.setTag(0);
            flipper.setOnClickListener(clickListener);

            flipperContainer.addView(flipper);

            // The spacer is added before the container, the same order as in the divider layout.
            this.addView(paddingSpace);
            this.addView(flipperContainer);

        }
    }

    /**
     * Sizes are recomputed from ScreenScale's final scales, replacing those set in buildLayout
     * from the constructor ratios. Two new banners are then appended to the column and the items
     * are bound in order. Each call appends again, which is why setLandscapeCampaigns empties the
     * column first. The raw list is cast element by element, and any exception here is printed and
     * stops the remaining binds.
     */
    public void setItems(List items){

        if(items != null){

            try{

                int iconSize;

                int heightSize;

                iconSize = (int)(618 * ScreenScale.getFinalWidthScale());
                heightSize = (int)(326 * ScreenScale.getFinalHeightScale());

                if(compact){
                    iconSize = (int)(600 * ScreenScale.getWidthScale());
                    heightSize = (int)(316 * ScreenScale.getHeightScale());
                }

                LinearLayout.LayoutParams flipperContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, heightSize);
                flipperContainer.setLayoutParams(flipperContainerLayoutParams);
                LinearLayout.LayoutParams flipperLayoutParams = new LayoutParams(iconSize, heightSize - (int)(2 * ScreenScale.getFinalHeightScale()));
                flipper.setLayoutParams(flipperLayoutParams);
                LinearLayout.LayoutParams dividerLayoutParams = new LayoutParams((int)(15 * ScreenScale.getFinalWidthScale()), LayoutParams.MATCH_PARENT);
                divider.setLayoutParams(dividerLayoutParams);
                // The banners must exist before the loop because bindItem finds its views inside
                // them.
                firstPage = FloatingBanner.create(context, true, false, compact);
                firstPage.setTag(1);
                firstPage.setOnClickListener(clickListener);

                itemContainer.addView(firstPage);

                secondPage = FloatingBanner.create(context, true, false, compact);
                secondPage.setTag(2);
                secondPage.setOnClickListener(clickListener);

                itemContainer.addView(secondPage);

                // Only two banners exist: index 0 fills the first, and every later index is bound
                // into the second, where the last one bound stays shown.
                for(int i = 0; i < items.size(); i++){

                    bindItem(i, (OfferDetail)items.get(i));
                }


            }catch(Exception e){
                e.printStackTrace();
            }

        }

    }

    
    /**
     * The landscape header's two side cards: the same binding as setItems. Every list page calls
     * it, so the cards of the last call are removed first.
     */
    public void setLandscapeCampaigns(java.util.ArrayList<OfferDetail> campaigns){
        // This is null when the layout was built without the divider.
        if(itemContainer != null){
            itemContainer.removeAllViews();
        }
        setItems(campaigns);
    }

}
