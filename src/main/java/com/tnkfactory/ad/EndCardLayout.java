/*
 * Builds an ad end card in code: a card centered in this view, sized from the container's pixel
 * size, plus replay and close buttons pinned to the top corners. The constructor picks one of two
 * view trees by layout type. Each tree first turns the container size into a 20-slot int array of
 * pixel sizes, then builds views from fixed slots of that array and gives key views numeric ids.
 * The public setters and getters later find those views again through findChildView by the same
 * ids. Each setter null-checks its lookup, so it only changes the parts the chosen layout built.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tnkfactory.ad.drawable.RoundedImageDrawable;

/**
 * The ViewConstructor lint check is suppressed because the only constructor needs sizes and a
 * variant besides the Context, so this view can't be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class EndCardLayout extends AdLayout {
    /**
     * Two-entry color tables: textColors is indexed by imageVariant, while shadowColors and
     * accentColors are indexed by styleVariant.
     */
    private static final int[] textColors = new int[]{-13421773, -1};
    private static final int[] shadowColors = new int[]{-2958, -6946923};
    private static final int[] accentColors = new int[]{-75509, -14821587};
    /**
     * Both variant fields are set once in the constructor and then index the color tables and the
     * EndCardResources lookups; for a non-negative variant each is 0 or 1.
     */
    private int styleVariant = 0;
    private int imageVariant = 0;

    public EndCardLayout(Context context, int width, int height, int layoutType, int variant) {
        super(context);
        // Example: variant 11 gives imageVariant 11 % 2 = 1 and styleVariant (11 / 10) % 2 = 1;
        // variant 10 gives 0 and 1. The ones digit picks the image look and the tens digit picks
        // the style look.
        this.imageVariant = variant % 2;
        this.styleVariant = variant / 10 % 2;

        // Only layout type 3 builds the alternate card with icon, texts, button and stars; any
        // other value builds the standard card, an image between two bars.
        if (layoutType == 3) {
            buildAlternateLayout(context, width, height);
        } else {
            buildStandardLayout(context, width, height);
        }
    }

    /**
     * Solid-color PaintDrawable with rounded corners; the radius is in pixels, and callers pass
     * 0.22 of the icon size so the rounding scales with the frame.
     */
    private Drawable makeRoundedDrawable(int color, float radius) {
        PaintDrawable drawable = new PaintDrawable(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Sizes the end card to MATCH_PARENT in both directions and sets a fixed background color,
     * which shows wherever the centered card is smaller than this view.
     */
    public static EndCardLayout create(Context context, int width, int height, int layoutType, int variant, int id) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        EndCardLayout endCard = new EndCardLayout(context, width, height, layoutType, variant);
        endCard.setId(id);
        endCard.setLayoutParams(params);
        endCard.setBackgroundColor(-15724528);
        return endCard;
    }

    private void buildStandardLayout(Context context, int cardWidth, int cardHeight) {
        // Arguments go in as (height, width), so computeStandardSizes' first parameter holds the
        // container height and its second the container width, whatever their names say.
        int[] sizes = computeStandardSizes(cardHeight, cardWidth, AdSettings.getInstance(context).getDisplayInfo().density);

        // Slot 0 is the card width and slot 17 the card height. The card is centered, so leftover
        // container space shows this view's background.
        int width = sizes[0];
        int height = sizes[17];
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout card = new RelativeLayout(context);
        card.setLayoutParams(params);
        addView(card);

        // Both bars get the same height, half of the space the image leaves free; a 1080x1920
        // container gives (1920 - 1620) / 2 = 150 px each.
        int rowHeight = sizes[4];
        //중간 위
        RelativeLayout.LayoutParams middleUpParams = new RelativeLayout.LayoutParams(-1, rowHeight);
        middleUpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // setBackgroundColors looks up ids 16 and 17; only this layout creates them.
        RelativeLayout middleUp = AdViewFactory.newRelativeLayout(context, middleUpParams, 16);
        card.addView(middleUp);

        RelativeLayout.LayoutParams middleBottomParams = new RelativeLayout.LayoutParams(-1, rowHeight);
        middleBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout middleBottom = AdViewFactory.newRelativeLayout(context, middleBottomParams, 17);
        card.addView(middleBottom);

        int imageWidth = sizes[1];
        int imageHeight = sizes[2];
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Id 6 is the main image that getImageView returns and setGoClickListener makes clickable;
        // FIT_XY stretches any bitmap to exactly the computed box.
        ImageView image = AdViewFactory.newImageView(context, imageParams, 6);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        card.addView(image);

        // The corner buttons are added to this view itself, not to the card, so they sit at its
        // corners even when the card is narrower.
        setupConnerButtons(sizes);
    }

    /**
     * Returns pixel sizes for the standard card, with the first parameter carrying the container
     * height and the second the container width (see the call). The standard builder reads slots
     * 0, 1, 2, 4, 9 to 12 and 17.
     */
    private int[] computeStandardSizes(float cardWidth, float cardHeight, float density) {
        int[] sizes = new int[20];

        float cardSmallWidth;
        float buttonSize;
        float buttonMargin;
        float endCardPadding;
        float backgroundWidthPadding;
        float adMargin;
        int orientation;

        // True for a container wider than tall; a 16:9 image then spans the full width. Example,
        // 1280x800 and not large: image 1280 x 720, each bar (800 - 720) / 2 = 40 px, slots 5 and
        // 6 = 0.24 * 800 = 192.
        if (cardHeight > cardWidth) {
            if (ViewUtils.isLargeScreen(this.context)) {
                // On a large screen the card height is cut to 9/16 of the width, so the image
                // fills it exactly and both bars get zero height.
                cardWidth = (cardHeight * 9.0F) / 16.0F;
            }
            cardSmallWidth = (cardHeight * 9.0F) / 16.0F;
            buttonSize = 0.24F * cardWidth;
            buttonMargin = 1.4F * buttonSize;
            backgroundWidthPadding = 0.036F * cardHeight;
            endCardPadding = 0.7F * buttonMargin;
            adMargin = (cardWidth - cardSmallWidth) * 0.5F;
            orientation = 2;
        } else {
            float scaledHeight;
            if (ViewUtils.isLargeScreen(this.context)) {
                scaledHeight = (cardWidth * 2.0F) / 3.0F;
            } else {
                scaledHeight = cardHeight;
            }
            cardSmallWidth = (3.0F * scaledHeight) / 2.0F;
            adMargin = (cardWidth - cardSmallWidth) * 0.5F;
            buttonSize = 0.4F * adMargin;
            buttonMargin = 0.8F * scaledHeight;
            endCardPadding = 0.2F * buttonMargin;
            // Reads the container width before the next line overwrites this variable, so the
            // corner padding stays 7.2% of the container width.
            backgroundWidthPadding = cardHeight * 0.072F;
            // From here the variable holds the card width, which becomes slots 0 and 1.
            cardHeight = scaledHeight;
            orientation = 1;
        }

        // Adding 0.5 before the cast rounds to nearest; slots 9 and 10 truncate instead. Example,
        // 1080x1920 not large: side 1080, image height 1620, bar 150, padding base 77.76 gives
        // slot 9 = 25, slot 10 = 90, slots 11 and 12 = 78.
        int side = (int) (cardHeight + 0.5F);
        sizes[0] = side; // card width
        sizes[1] = side; // image width
        sizes[2] = (int) (cardSmallWidth + 0.5F); // image height
        sizes[3] = side;
        sizes[4] = (int) (adMargin + 0.5F); // top / bottom bar height
        sizes[6] = sizes[5] = (int) (buttonSize + 0.5F);
        sizes[7] = (int) (buttonMargin + 0.5F);
        sizes[8] = (int) (endCardPadding + 0.5F);
        sizes[9] = (int) (0.333F * backgroundWidthPadding); // corner button small padding
        sizes[10] = (int) (1.167F * backgroundWidthPadding); // corner button large padding
        sizes[12] = sizes[11] = (int) (backgroundWidthPadding + 0.5F);
        // Slots 13 to 16 keep the same meaning as in computeAlternateSizes: three fixed text
        // sizes, then the orientation code, 2 for a wide container and 1 for a tall one.
        sizes[13] = 20;
        sizes[14] = 20;
        sizes[15] = 15;
        sizes[16] = orientation;
        sizes[17] = (int) (cardWidth + 0.5F); // card height

        return sizes;
    }

    /**
     * Alternate card: a square image, an accent separator, then an ad panel. The panel has a top
     * bar with icon, name and description, and a bottom bar with a star row, a two-tone button and
     * a logo. Slot 16 decides whether the panel sits below the image (tall) or to its right
     * (wide).
     */
    private void buildAlternateLayout(Context context, int containerWidth, int containerHeight) {
        // Here the arguments go in as (height, width), which matches computeAlternateSizes' own
        // parameter order.
        int[] sizes = computeAlternateSizes(containerHeight, containerWidth, AdSettings.getInstance(context).getDisplayInfo().density);

        // Slot 13 sizes the button label, 14 the name line and 15 the description. They are later
        // passed with unit 1, TypedValue.COMPLEX_UNIT_DIP, so they scale with density but not with
        // the user's font scale.
        int adNameTextSize = sizes[13];
        int adTitleTextSize = sizes[14];
        int descTextSize = sizes[15];
        int orientation = sizes[16];
        int cardWidth = sizes[0];
        int cardHeight = sizes[17];
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout card = new RelativeLayout(context);
        card.setLayoutParams(params);
        addView(card);

        int imageWidth = sizes[1];
        int imageHeight = sizes[2];
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.addRule(RelativeLayout.ALIGN_LEFT);
        ImageView image = AdViewFactory.newImageView(context, imageParams, 6);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        card.addView(image);

        RelativeLayout separator;
        // The separator is 1% of the image side thick, truncated: 10 px for a 1080 image. It spans
        // the card width under the image when tall, or the card height beside it when wide.
        if (orientation == 1) {
            RelativeLayout.LayoutParams sepParams = new RelativeLayout.LayoutParams(-1, (int) (imageWidth * 0.01F));
            sepParams.addRule(RelativeLayout.BELOW, 6);
            separator = AdViewFactory.newRelativeLayout(context, sepParams, 13);
            separator.setBackgroundColor(accentColors[styleVariant]);
        } else {
            RelativeLayout.LayoutParams sepParams = new RelativeLayout.LayoutParams((int) (imageWidth * 0.01F), -1);
            sepParams.addRule(RelativeLayout.RIGHT_OF, 6);
            separator = AdViewFactory.newRelativeLayout(context, sepParams, 13);
            separator.setBackgroundColor(accentColors[styleVariant]);
        }
        card.addView(separator);

        // The panel fills whatever the image and separator leave: for a 1080x1920 tall card, 1920
        // - 1080 - 10 = 830 px high.
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        if (orientation == 1) {
            adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adLayoutParams.addRule(RelativeLayout.BELOW, 13);
        } else {
            adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adLayoutParams.addRule(RelativeLayout.RIGHT_OF, 13);
        }
        RelativeLayout adLayout = AdViewFactory.newRelativeLayout(context, adLayoutParams, 12);
        // The panel background is picked by imageVariant, the same index that picks the name text
        // color, so text and background change together.
        BitmapDrawable bgDrawable = new BitmapDrawable(context.getResources(), EndCardResources.getBackgroundBitmap(imageVariant));
        ViewUtils.setBackground(adLayout, bgDrawable);
        card.addView(adLayout);

        // Slot 4 is half the space below the image on a tall card (420 px for 1080x1920) or 56% of
        // the card height on a wide one; the bottom bar takes the rest.
        int buttonHeightTop = sizes[4];
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(-1, buttonHeightTop);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout topBar = AdViewFactory.newRelativeLayout(context, topBarParams, 14);
        adLayout.addView(topBar);

        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(-1, -1);
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBarParams.addRule(RelativeLayout.BELOW, 14);
        RelativeLayout bottomBar = AdViewFactory.newRelativeLayout(context, bottomBarParams, 15);
        adLayout.addView(bottomBar);

        // Slots 5 and 6 are equal, so the icon is square; its frame is 7% larger, so a 270 px icon
        // gets a 288 px frame with about 9 px of accent color on each side.
        int endCardWidth = sizes[5];
        int endCardHeight = sizes[6];
        int scaledWidth = (int) (1.07F * endCardWidth);
        int scaledHeight = (int) (1.07F * endCardHeight);

        RelativeLayout endCardLayout;
        // On a tall card the frame is added to the card, not the panel, and aligned to the image
        // bottom with a negative margin of half the top bar. It therefore straddles the image
        // edge, and since it is added after the panel it draws over both. With a 420 px top bar it
        // ends 210 px below the image.
        if (orientation == 1) {
            RelativeLayout.LayoutParams endCardParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
            endCardParams.addRule(RelativeLayout.ALIGN_BOTTOM, 6);
            endCardParams.bottomMargin = -(int) (buttonHeightTop * 0.5F);
            endCardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            endCardLayout = AdViewFactory.newRelativeLayout(context, endCardParams, 18);
            Drawable roundBg = makeRoundedDrawable(accentColors[styleVariant], 0.22F * endCardWidth);
            ViewUtils.setBackground(endCardLayout, roundBg);
            card.addView(endCardLayout);
        } else {
            // On a wide card the frame lives inside the top bar, centered and pushed down by half
            // the icon size.
            RelativeLayout.LayoutParams endCardParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
            endCardParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            endCardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            endCardParams.topMargin = (int) (endCardHeight * 0.5F);
            endCardLayout = AdViewFactory.newRelativeLayout(context, endCardParams, 18);
            Drawable roundBg = makeRoundedDrawable(accentColors[styleVariant], 0.22F * endCardWidth);
            ViewUtils.setBackground(endCardLayout, roundBg);
            topBar.addView(endCardLayout);
        }

        RelativeLayout.LayoutParams cardImageParams = new RelativeLayout.LayoutParams(endCardWidth, endCardHeight);
        cardImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Id 3 receives the bitmap in setIconImage and is one of the views setGoClickListener
        // makes clickable.
        ImageView cardImage = AdViewFactory.newImageView(context, cardImageParams, 3);
        endCardLayout.addView(cardImage);

        TextView adNameText;
        // Tall: name and description each take a quarter of the top bar, stacked at its bottom;
        // the name's bottom margin equals its height so the description fits under it. With a 420
        // px bar both rows are 105 px, at 210 to 315 and 315 to 420. Wide: each row is 18% of the
        // bar, the name below the icon frame (id 18) and the description below the name (id 1).
        if (orientation == 1) {
            int nameHeight = (int) (buttonHeightTop * 0.25F);
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-1, nameHeight);
            nameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            nameParams.bottomMargin = nameHeight;
            adNameText = AdViewFactory.newTextView(context, nameParams, 1);
        } else {
            int nameHeight = (int) (buttonHeightTop * 0.18F);
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-1, nameHeight);
            nameParams.addRule(RelativeLayout.BELOW, 18);
            adNameText = AdViewFactory.newTextView(context, nameParams, 1);
        }
        adNameText.setLines(1);
        // Gravity value 17 is Gravity.CENTER, CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL
        // (1).
        adNameText.setGravity(17);
        adNameText.setTextColor(textColors[imageVariant]);
        adNameText.setTextSize(1, adTitleTextSize);
        adNameText.setTypeface(Typeface.DEFAULT_BOLD);
        topBar.addView(adNameText);

        int nameTextHeight;
        RelativeLayout.LayoutParams adTitleParams;
        if (orientation == 1) {
            nameTextHeight = (int) (buttonHeightTop * 0.25F);
            adTitleParams = new RelativeLayout.LayoutParams(-1, nameTextHeight);
            adTitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            nameTextHeight = (int) (buttonHeightTop * 0.18F);
            adTitleParams = new RelativeLayout.LayoutParams(-1, nameTextHeight);
            adTitleParams.addRule(RelativeLayout.BELOW, 1);
        }
        TextView adTitle = AdViewFactory.newTextView(context, adTitleParams, 2);
        adTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        adTitle.setMaxLines(1);
        adTitle.setTextColor(-7960954);
        adTitle.setTextSize(1, descTextSize);
        topBar.addView(adTitle);

        // The button is slot 7 wide and slot 8 high, centered in the bottom bar; a 1080x1920 card
        // gives 724 x 167, a 1920x1080 card gives 706 x 174.
        int adWidth = sizes[7];
        int adHeight = sizes[8];
        RelativeLayout.LayoutParams adImageParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        adImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // On a wide card a bottom margin of 36% of the button height lifts the button above the
        // center: 62 px for a 174 px button.
        if (orientation == 2) {
            adImageParams.bottomMargin = (int) (adHeight * 0.36F);
        }
        RelativeLayout adImage = AdViewFactory.newRelativeLayout(context, adImageParams, 4);
        bottomBar.addView(adImage);

        // Two-tone button: the top view takes half the height (integer division) and carries id
        // 30, and the second view fills the rest below it. Both drawables are picked by
        // styleVariant.
        RelativeLayout.LayoutParams topRatingParams = new RelativeLayout.LayoutParams(-1, adHeight / 2);
        topRatingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        View topRating = AdViewFactory.newView(context, topRatingParams, 30);
        ViewUtils.setBackground(topRating, EndCardResources.getButtonTopDrawable(context, styleVariant));
        adImage.addView(topRating);

        RelativeLayout.LayoutParams bottomRatingParams = new RelativeLayout.LayoutParams(-1, -1);
        bottomRatingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomRatingParams.addRule(RelativeLayout.BELOW, 30);
        View bottomRating = AdViewFactory.newView(context, bottomRatingParams, -1);
        ViewUtils.setBackground(bottomRating, EndCardResources.getButtonBottomDrawable(context, styleVariant));
        adImage.addView(bottomRating);

        // A wrap_content horizontal row centered on the button holds the label text (id 11) and a
        // small icon (id 10), both updated by setLabel.
        RelativeLayout.LayoutParams textButtonParams = new RelativeLayout.LayoutParams(-2, -2);
        textButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout textButtonLayout = AdViewFactory.newLinearLayout(context, textButtonParams, -1);
        textButtonLayout.setOrientation(0);
        textButtonLayout.setGravity(17);
        adImage.addView(textButtonLayout);

        TextView ratingTextView = AdViewFactory.newTextView(context, new LinearLayout.LayoutParams(-2, -2), 11);
        ratingTextView.setLines(1);
        ratingTextView.setGravity(17);
        ratingTextView.setTextColor(-14474461);
        // Shadow with radius 2 and offset 3,3 in the styleVariant shadow color.
        ratingTextView.setShadowLayer(2.0F, 3.0F, 3.0F, shadowColors[styleVariant]);
        ratingTextView.setTextSize(1, adNameTextSize);
        ratingTextView.setTypeface(Typeface.DEFAULT_BOLD);
        textButtonLayout.addView(ratingTextView);

        // The icon is 28% of the button height, with a left margin of half its size: a 167 px
        // button gives a 46 px icon and a 23 px gap.
        int pubIconSize = (int) (adHeight * 0.28F);
        LinearLayout.LayoutParams pubIconParams = new LinearLayout.LayoutParams(pubIconSize, pubIconSize);
        pubIconParams.leftMargin = pubIconSize / 2;
        ImageView pubIcon = AdViewFactory.newImageView(context, pubIconParams, 10);
        pubIcon.setImageBitmap(EndCardResources.getButtonIconBitmap(styleVariant));
        pubIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        textButtonLayout.addView(pubIcon);

        // The logo is 20% of the button height, and its width keeps a 114:24 ratio: 167 gives 33
        // px high and 114 * 33 / 24 = 156 px wide.
        int starHeight = (int) (adHeight * 0.2F);
        int starWidth = (int) (114.0F * starHeight / 24.0F);
        RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(starWidth, starHeight);
        starParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        starParams.addRule(RelativeLayout.BELOW, 4);
        starParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        starParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The logo is created directly and given no id, so none of the id lookups below reach it.
        ImageView starImage = new ImageView(context);
        starImage.setLayoutParams(starParams);
        starImage.setImageBitmap(EndCardResources.getLogoBitmap());
        bottomBar.addView(starImage);

        // Star size is 30% of the button height on a tall card and 34% on a wide one, with gaps of
        // 16% of a star: 167 px gives 50 px stars, 8 px gaps and a 282 px row.
        int rateSize = (int) (adHeight * (orientation == 1 ? 0.3F : 0.34F));
        int rateMargin = (int) (0.16F * rateSize);
        RelativeLayout.LayoutParams rateContainerParams = new RelativeLayout.LayoutParams(-1, rateSize);
        rateContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        LinearLayout rateContainer = AdViewFactory.newLinearLayout(context, rateContainerParams, 19);
        rateContainer.setOrientation(0);
        rateContainer.setGravity(17);
        bottomBar.addView(rateContainer);

        // The stars get consecutive ids 20 to 24, which setStarRateImage addresses as 20 plus an
        // index. Only the first four get a right margin, so the centered row has no trailing gap.
        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams rateImageParams = new LinearLayout.LayoutParams(rateSize, rateSize);
            if (i < 4) {
                rateImageParams.rightMargin = rateMargin;
            }
            ImageView rateImage = new ImageView(context);
            rateImage.setId(20 + i);
            rateImage.setLayoutParams(rateImageParams);
            // The initial bitmap is chosen by position; setStarRateImage replaces all five once a
            // rating is set.
            Bitmap bitmap = EndCardResources.getStarBitmap(styleVariant, i);
            rateImage.setImageBitmap(bitmap);
            rateContainer.addView(rateImage);
        }

        setupConnerButtons(sizes);
    }

    /**
     * Sizes for the alternate card in the same 20-slot scheme as computeStandardSizes, with the
     * parameters in (height, width) order. Slot 3 holds the image side, or -1 on a wide container.
     */
    private int[] computeAlternateSizes(float height, float width, float density) {
        int[] sizes = new int[20];
        float imageSide;
        float topBarHeight;
        float iconSize;
        float buttonWidth;
        float buttonHeight;
        float cornerSize;
        float cardHeight;
        int orientation;
        // Wide example, 1920x1080: square image 1080, top bar 604, icon 248, button 706 x 174,
        // corner base 69.12 giving slots 9, 10 and 11 as 23, 80 and 69.
        if (width > height) {
            if (ViewUtils.isLargeScreen(this.context)) {
                // A large wide screen gets a 9/16 height whatever the container height, so the
                // square image and card height follow the width.
                height = width * 9.0F / 16.0F;
            }
            imageSide = -1.0F;
            topBarHeight = 0.56F * height;
            iconSize = 0.23F * height;
            buttonWidth = (width - height) * 0.84F;
            buttonHeight = 0.7F * iconSize;
            cornerSize = 0.036F * width;
            cardHeight = height;
            orientation = 2;
        } else {
            // Tall: the image side equals the width, or 9/16 of the height on a large screen.
            // Example, 1080x1920 not large: image 1080, top bar 420, icon 270, button 724 x 167,
            // corner base 77.76.
            if (ViewUtils.isLargeScreen(this.context)) {
                imageSide = height * 9.0F / 16.0F;
            } else {
                imageSide = width;
            }
            topBarHeight = (height - imageSide) * 0.5F;
            iconSize = 0.25F * imageSide;
            buttonWidth = 0.67F * imageSide;
            buttonHeight = 0.62F * iconSize;
            cornerSize = 0.072F * width;
            cardHeight = height;
            // After this both variables hold the image side, so slots 0 to 2 describe a card
            // exactly as wide as the image; the container height survives only in cardHeight,
            // which becomes slot 17.
            height = imageSide;
            width = imageSide;
            orientation = 1;
        }
        sizes[0] = (int) (width + 0.5F);
        sizes[2] = sizes[1] = (int) (height + 0.5F);
        sizes[3] = (int) imageSide;
        // Slots 3 and 4 truncate instead of rounding like the other size slots.
        sizes[4] = (int) topBarHeight;
        sizes[6] = sizes[5] = (int) (iconSize + 0.5F);
        sizes[7] = (int) (buttonWidth + 0.5F);
        sizes[8] = (int) (buttonHeight + 0.5F);
        sizes[9] = (int) (0.333F * cornerSize);
        sizes[10] = (int) (1.167F * cornerSize);
        sizes[12] = sizes[11] = (int) (cornerSize + 0.5F);
        sizes[13] = 20;
        sizes[14] = 22;
        sizes[15] = 16;
        sizes[16] = orientation;
        sizes[17] = (int) (cardHeight + 0.5F);
        return sizes;
    }

    /**
     * Both buttons are w + pad + bigpad square: 78 + 25 + 90 = 193 px for a 1080x1920 standard
     * card, and FIT_XY scales each bitmap into the 78 px left inside the padding. The small
     * padding is on the outer sides and the large one on the inner sides, mirrored left to right,
     * so each icon sits near its corner while the touch area reaches inward.
     */
    private void setupConnerButtons(int[] sizes) {
        int pad = sizes[9];
        int bigpad = sizes[10];
        int w = sizes[11];
        int h = sizes[12];
        RelativeLayout.LayoutParams replayParams = new RelativeLayout.LayoutParams(w + pad + bigpad, h + pad + bigpad);
        replayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        replayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ImageButton replayButton = AdViewFactory.newImageButton(this.context, replayParams, 7);
        // Color 0 is fully transparent, so only the bitmap shows over the card.
        replayButton.setBackgroundColor(0);
        replayButton.setScaleType(ImageView.ScaleType.FIT_XY);
        replayButton.setPadding(pad, pad, bigpad, bigpad);
        addView(replayButton);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(w + pad + bigpad, h + pad + bigpad);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton closeButton = AdViewFactory.newImageButton(this.context, closeParams, 8);
        closeButton.setBackgroundColor(0);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setPadding(bigpad, pad, pad, bigpad);
        addView(closeButton);

        closeButton.setImageBitmap(EndCardResources.getCloseBitmap());
        replayButton.setImageBitmap(EndCardResources.getReplayBitmap());
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the icon stops taking space and the wrap_content
     * row recenters the text alone.
     */
    public void setLabel(String txt, boolean visible) {
        // Ids 10 and 11 exist only in the alternate layout.
        View topArea = findChildView(10);
        if (topArea != null) {
            topArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        TextView text = (TextView) findChildView(11);
        if (text != null) {
            text.setText(txt);
        }
    }

    /**
     * bgColor1 goes to the top bar (id 16) and bgColor2 to the bottom bar (id 17); only the
     * standard layout builds these.
     */
    public void setBackgroundColors(int bgColor1, int bgColor2) {
        View v = findChildView(16);
        if (v != null) {
            v.setBackgroundColor(bgColor1);
        }

        View v2 = findChildView(17);
        if (v2 != null) {
            v2.setBackgroundColor(bgColor2);
        }
    }

    /**
     * Ids 7 and 8 exist in both layouts because setupConnerButtons runs for each.
     */
    public ImageButton getCloseButton() {
        return (ImageButton) findChildView(8);
    }

    /**
     * Returns the two-tone button container, a RelativeLayout rather than a Button; only the
     * alternate layout builds id 4.
     */
    public View getGoButton() {
        return findChildView(4);
    }

    public ImageView getImageView() {
        return (ImageView) findChildView(6);
    }

    public ImageButton getReplayButton() {
        return (ImageButton) findChildView(7);
    }

    /**
     * Call only while attached: the parent is cast to ViewGroup and used without a null check.
     */
    @Override
    public void removeFromParent() {
        ViewGroup p = (ViewGroup) this.getParent();
        p.removeView(this);
    }

    public void setDescription(String desc) {
        TextView text = (TextView) findChildView(2);
        if (text != null) {
            text.setText(desc);
        }
    }

    /**
     * One listener goes to every ad part that should open the ad: button, main image, icon, name,
     * description and star row. The replay and close buttons keep their own handlers. In the
     * standard layout, the main image is the only one of these ids that exists.
     */
    public void setGoClickListener(OnClickListener onClickListener) {
        View goBtn = findChildView(4);
        if (goBtn != null) {
            goBtn.setOnClickListener(onClickListener);
        }
        View imgview = findChildView(6);
        if (imgview != null) {
            imgview.setOnClickListener(onClickListener);
        }
        View v = findChildView(3);
        if (v != null) {
            v.setOnClickListener(onClickListener);
        }
        v = findChildView(1);
        if (v != null) {
            v.setOnClickListener(onClickListener);
        }
        v = findChildView(2);
        if (v != null) {
            v.setOnClickListener(onClickListener);
        }
        v = findChildView(19);
        if (v != null) {
            v.setOnClickListener(onClickListener);
        }
    }

    public void setIconImage(Bitmap bitmap) {
        // A null bitmap returns early and leaves any icon already shown in place.
        if (bitmap == null) return;
        ImageView iv = (ImageView) findChildView(3);
        if (iv == null) return;
        iv.setImageDrawable(new RoundedImageDrawable(context, bitmap, 0.19F));
    }

    /**
     * The rate is in fifths of a star, clamped to 0 to 25. Example 17: three stars (ids 20 to 22)
     * get the index-5 bitmap, id 23 gets index 17 % 5 = 2, and id 24 gets index 0. At 25 all five
     * get index 5 and the partial step is skipped; 0 gives every star index 0.
     */
    public void setStarRateImage(int starRate) {
        int adjRate = starRate;
        if (adjRate < 0) {
            adjRate = 0;
        } else if (adjRate > 25) {
            adjRate = 25;
        }

        int fullStars = adjRate / 5;
        int partialStars = adjRate % 5;
        Bitmap bitmap1 = EndCardResources.getStarBitmap(styleVariant, 5);
        Bitmap bitmap2 = EndCardResources.getStarBitmap(styleVariant, 0);
        for (int k = 0; k < fullStars; k++) {
            ImageView view = (ImageView) findChildView(20 + k);
            if (view != null) {
                view.setImageBitmap(bitmap1);
            }
        }

        int most = 20 + fullStars;
        // With five full stars there is no partial star, and this check keeps the lookup from
        // reaching id 25.
        if (fullStars < 5) {
            ImageView mostView = (ImageView) findChildView(most);
            if (mostView != null) {
                mostView.setImageBitmap(EndCardResources.getStarBitmap(styleVariant, partialStars));
            }
        }

        // Starts one past the partial star, so the stars left after it get the index-0 bitmap.
        for (int n = fullStars + 1; n < 5; n++) {
            ImageView view = (ImageView) findChildView(n + 20);
            if (view != null) {
                view.setImageBitmap(bitmap2);
            }
        }
    }

    public void setTitle(String title) {
        TextView text = (TextView) findChildView(1);
        if (text != null) {
            text.setText(title);
        }
    }

    @Override
    public AdLayout parentLayout() {
        return null;
    }
}
