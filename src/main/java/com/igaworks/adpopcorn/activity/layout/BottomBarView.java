/*
 * Builds a white vertical strip pinned to the bottom of a FrameLayout parent and raised by a
 * bottom margin equal to the BOTTOM_BAR_HEIGHT style value, converted from dp to pixels. The
 * constructor sets these layout parameters and then calls buildViews. buildViews adds a 1 px row
 * and a gray bar that holds a small spinner and a message text. The bar starts GONE, so only the
 * thin row takes space until the bar is made visible.
 */
package com.igaworks.adpopcorn.activity.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ScreenScale;
import com.igaworks.adpopcorn.style.StyleConfig;

public class BottomBarView extends LinearLayout{

    private Context context;
    private double widthRatio;
    private double heightRatio;


    public BottomBarView(Context context, double widthRatio, double heightRatio){
        super(context);
        this.context = context;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = (int)ScreenScale.dpToPx(context, Float.valueOf(StyleConfig.getInstance().getInt("BOTTOM_BAR_HEIGHT")));
        this.setLayoutParams(layoutParams);

        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.parseColor("#ffffff"));

        buildViews();
    }

    private void buildViews(){

        TextView topLine = new TextView(context);
        // A row 1 px tall that sits above the bar.
        LinearLayout.LayoutParams topLineLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
        topLine.setLayoutParams(topLineLayoutParams);
        this.addView(topLine);

        LinearLayout bar = new LinearLayout(context);
        // The bar is 54 * heightRatio px high, for example 81 px at a ratio of 1.5, and it keeps
        // that height when shown.
        AbsListView.LayoutParams barLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)(54 * heightRatio));
        bar.setLayoutParams(barLayoutParams);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(Color.parseColor("#585757"));
        // Ids 0 for the bar and 1 for the message let both be found with findViewById, to show the
        // bar and set its text.
        bar.setId(0);

        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LayoutParams progLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progress.setLayoutParams(progLayoutParams);

        TextView msg = new TextView(context, null, android.R.attr.textAppearanceMedium);
        LayoutParams msgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The message sits 20 * widthRatio px right of the spinner, and its text size is 30 *
        // heightRatio in raw pixels rather than scaled units.
        msgLayoutParams.leftMargin = (int)(20 * widthRatio);
        msg.setLayoutParams(msgLayoutParams);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * heightRatio));
        msg.setTypeface(Typeface.DEFAULT);
        msg.setTextColor(Color.parseColor("#ffffff"));
        msg.setId(1);

        bar.addView(progress);
        bar.addView(msg);
        bar.setVisibility(View.GONE);

        this.addView(bar);

    }

}
