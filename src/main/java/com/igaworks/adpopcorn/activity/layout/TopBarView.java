/*
 * Builds a top bar as a RelativeLayout with a centered title, a right-aligned close button and an
 * empty right-aligned container, all sized and colored from StyleConfig keys. The constructor sets
 * the bar height from TOP_BAR_HEIGHT in dp and then calls buildViews. buildViews picks the title
 * from a configured drawable resource first, then the configured title text, then a bundled asset
 * logo. When loading fails it falls back to text with the language's default title. The close
 * button and the container carry ids 0 and 1, so they can be found with findViewById.
 */
package com.igaworks.adpopcorn.activity.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.AssetImageLoader;
import com.igaworks.adpopcorn.cores.common.LanguageResource;
import com.igaworks.adpopcorn.cores.common.ScreenScale;
import com.igaworks.adpopcorn.style.StyleConfig;

public class TopBarView extends RelativeLayout{

    private Context context;
    private double widthRatio;
    private double heightRatio;

    /**
     * Kept in dp so that buildViews can give the right-hand container the same pixel height as the
     * bar.
     */
    private float barHeight;

    public TopBarView(Context context, double widthRatio, double heightRatio){
        super(context);
        this.context = context;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;

        // get top_bar_height from StyleConfig
        // this value is dp size.
        barHeight = StyleConfig.getInstance().getInt("TOP_BAR_HEIGHT");

        // layout params take pixels, so convert with dpToPx
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)ScreenScale.dpToPx(context, Float.valueOf(barHeight))));

        // get top_bar_bg_color value from StyleConfig
        this.setBackgroundColor(StyleConfig.getInstance().getInt("TOP_BAR_BG_COLOR"));

        buildViews();

    }

    private void buildViews(){

        //====================================
        // read string values
        //====================================
        LanguageResource language = LanguageResource.getInstance(context);

        TextView msg = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // TOP_BAR_TEXT_SIZE_DP is applied in dp, unlike the ratio-scaled pixel sizes used for the
        // logo and close button.
        int textSize = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_SIZE_DP");

        msg.setLayoutParams(layoutParams);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        msg.setTypeface(Typeface.DEFAULT);
        msg.setGravity(Gravity.CENTER);
        msg.setBackgroundColor(Color.TRANSPARENT);
        // set bold
        if(StyleConfig.getInstance().getBoolean("TOP_BAR_TEXT_BOLD")) {
            // Bold is faked through the paint flag, so the default typeface is kept.
            msg.setPaintFlags(msg.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }


        int titleLogoResourceId = StyleConfig.getInstance().getInt("OFFERWALL_TITLE_LOGO_RESOURCE_ID");
        String titleText =  StyleConfig.getInstance().getString("OFFERWALL_TITLE_TEXT");
        int titleTextColor = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_COLOR");

        // This stays null whenever the text view is to be shown instead; the add logic below
        // depends on that.
        ImageView titleLogo = null;
        // Any value other than -100 is treated as an app drawable id.
        if(titleLogoResourceId != -100){
            // check resource id is valid
            try{
                // getDrawable throws for an unknown id before titleLogo is assigned, which sends
                // control to the catch with titleLogo still null. A valid logo keeps the
                // drawable's intrinsic width and height.
                Drawable logo = getResources().getDrawable(titleLogoResourceId);
                int width = logo.getIntrinsicWidth();
                int height = logo.getIntrinsicHeight();

                titleLogo = new ImageView(context);
                RelativeLayout.LayoutParams logoLayoutParams = new LayoutParams((int)width, (int)height);

                logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                titleLogo.setLayoutParams(logoLayoutParams);
                titleLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                titleLogo.setImageResource(titleLogoResourceId);

            }catch(Exception e){
                // in case of invalid title logo resource id

                if(titleText != null && titleText.length() > 0){
                    msg.setText(titleText);
                }else{
                    msg.setText(language.defaultTitle);
                }

                msg.setTextColor(titleTextColor);
            }

        }else{

            if(titleText != null && titleText.length() > 0){
                msg.setText(titleText);
            }else{

                try{
                    titleLogo = new ImageView(context);
                    // The bundled logo is 197 by 35 scaled by the ratios, for example 295 by 52 px
                    // at 1.5.
                    int titleLogoWidth = (int)(197 * widthRatio);
                    int titleLogoHeight = (int)(35 * heightRatio);

                    RelativeLayout.LayoutParams logoLayoutParams = new LayoutParams((int)titleLogoWidth, (int)titleLogoHeight);
                    logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                    titleLogo.setLayoutParams(logoLayoutParams);
                    titleLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                    AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/main_logo_android.png", titleLogo, false);
                }catch (Exception e){
                    // Cleared so that the add logic below falls back to the text view.
                    titleLogo = null;

                    if(titleText != null && titleText.length() > 0){
                        msg.setText(titleText);
                    }else{
                        msg.setText(language.defaultTitle);
                    }

                    msg.setTextColor(titleTextColor);

                }
            }

            // The text color is set on this path whether the logo or the text ends up shown.
            msg.setTextColor(titleTextColor);

        }

        ImageView closeBtn = new ImageView(context);
        int closeBtnResourceId = StyleConfig.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_ID");
        RelativeLayout.LayoutParams closeBtnLayoutParams;
        // With -100 the bundled icon is drawn as a square of 28 * widthRatio on both sides.
        // Otherwise the configured width and height, given in dp, are converted to pixels.
        if( closeBtnResourceId == -100){
            int closeBtnWidth = (int)(28 * widthRatio);
            int closeBtnHeight = (int)(28 * widthRatio);
            closeBtnLayoutParams = new LayoutParams(closeBtnWidth, closeBtnHeight);
            AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/ic_close.png", closeBtn, false);
        }else{
            // get close button width size
            float width = StyleConfig.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_WIDTH");
            float height = StyleConfig.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_HEIGHT");

            // convert dp to px
            int convertedWidth = (int)ScreenScale.dpToPx(context, Float.valueOf(width));
            int convertedHeight = (int)ScreenScale.dpToPx(context, Float.valueOf(height));

            closeBtnLayoutParams = new RelativeLayout.LayoutParams(convertedWidth, convertedHeight);
            closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
            closeBtn.setImageResource(StyleConfig.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_ID"));
        }

        // Both cases share the 20 * widthRatio right margin, vertical centering and right
        // alignment.
        closeBtnLayoutParams.rightMargin = (int)(20 * widthRatio);
        closeBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtn.setLayoutParams(closeBtnLayoutParams);
        closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        closeBtn.setId(0);


        // Exactly one title view is added: the logo whenever one was created, otherwise the text
        // view. With id -100 and a non-empty title text, no logo is ever created.
        if(titleLogoResourceId != -100){
            if(titleLogo != null){
                this.addView(titleLogo);
            }else{
                this.addView(msg);
            }
        }else{
            if(titleText == null || titleText.length() <= 0){
                if(titleLogo != null){
                    this.addView(titleLogo);
                }else{
                    this.addView(msg);
                }
            }else{
                this.addView(msg);
            }
        }
        this.addView(closeBtn);




        // An empty container 84 * widthRatio wide and as tall as the bar, right-aligned like the
        // close button. It covers the button, which spans from 20 to 20 + 28 * widthRatio px in
        // from the right edge with the bundled icon. Because it is added last, it is drawn above
        // the button.
        LinearLayout notice = new LinearLayout(context);
        RelativeLayout.LayoutParams noticeLayoutParams = new LayoutParams((int)(84 * widthRatio), (int)ScreenScale.dpToPx(context, Float.valueOf(barHeight)));
        noticeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        noticeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        notice.setLayoutParams(noticeLayoutParams);
        notice.setId(1);

        this.addView(notice);

    }

}
