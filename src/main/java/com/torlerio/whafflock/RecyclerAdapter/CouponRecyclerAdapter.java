/*
 * Binds coupon rows in a multi-type quick adapter whose constructor registers only item type 1,
 * with the coupon_item layout. convert reads the item's ContentValues and shows EXTRA_DATA1 in one
 * of two ways: as an underlined link that opens in a Custom Tab, or as selectable plain text. It
 * then passes the views and values to setIcon, which sets the colour art, the text colour, the
 * logo and the region flag. Rows are recycled, so each of the two EXTRA_DATA1 branches sets the
 * selectable state, the text and the click listener.
 */
package com.torlerio.whafflock.RecyclerAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.RecyclerData.CouponRecyclerItem;

import java.util.List;

public class CouponRecyclerAdapter extends BaseMultiItemQuickAdapter<CouponRecyclerItem, BaseViewHolder> {

    Context context;

    /**
     * A single Glide request manager, created from the adapter's context, is reused for every logo
     * load in setIcon.
     */
    RequestManager requestManager;

    public CouponRecyclerAdapter(Context context,List<CouponRecyclerItem> data){
        super(data);
        this.context = context;
        requestManager = Glide.with(context);
        // Items must report type 1 to be inflated with coupon_item, because this constructor
        // registers no other type.
        addItemType(1,R.layout.coupon_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponRecyclerItem item) {
        ContentValues contentValues = item.getContentValue();
        ImageView imgCoupon = helper.getView(R.id.img_coupon_color);
        ImageView imgCouponLogo = helper.getView(R.id.img_coupon_logo);
        TextView txtCoupon = helper.getView(R.id.txt_coupon);
        TextView txtFlag = helper.getView(R.id.txt_flag);
        int prop = contentValues.getAsInteger("type");

            // EXTRA_DATA1 must be present, since toLowerCase is called on it directly. The check
            // lowercases the text first, so an uppercase HTTP prefix also counts as a link.
            String extraData = contentValues.getAsString("EXTRA_DATA1");
            // links are underlined and opened in a custom tab, other codes stay selectable
            if(extraData.toLowerCase().startsWith("http")){
                SpannableString spanString = new SpannableString(extraData);
                // The span runs from 0 to the string's length, so the whole code is underlined.
                spanString.setSpan(new UnderlineSpan(),0,spanString.length(),0);
                txtCoupon.setTextIsSelectable(false);
                txtCoupon.setText(spanString);
                txtCoupon.setOnClickListener(v->{
                    Uri uri =  Uri.parse(extraData);
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(context,R.color.colorPrimary));
                    CustomTabsIntent intent = builder.build();
                    // launchUrl is given the adapter's context, which need not be an Activity.
                    // Adding FLAG_ACTIVITY_NEW_TASK lets the tab start from such a context.
                    intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.launchUrl(context,uri);
                });
            }else{
                txtCoupon.setTextIsSelectable(true);
                txtCoupon.setText(extraData);
                // Clearing the listener stops a recycled row that earlier showed a link from still
                // opening that old URL.
                txtCoupon.setOnClickListener(null);
            }
        setIcon(imgCouponLogo,imgCoupon,txtCoupon,txtFlag,contentValues);
    }

    /**
     * Defaults 2 and 1 apply when any of coupon_color, coupon_text_color or is_flag is missing.
     * getAsInteger then returns null and unboxing throws, so both colours reset together. For
     * example, coupon_color 4, coupon_text_color 2 and no is_flag gives the yellow colour, text
     * colour 1 and a hidden flag.
     */
    private void setIcon(ImageView imgCouponLogo, ImageView imgCoupon,TextView txtCoupon, TextView txtFlag ,ContentValues contentValues){
        int coupon_color = 2;
        int coupon_txt_color = 1;

        int isFlag = 0;
        try{
            coupon_color = contentValues.getAsInteger("coupon_color");
            coupon_txt_color = contentValues.getAsInteger("coupon_text_color") ;
            isFlag = contentValues.getAsInteger("is_flag");

        }catch(NullPointerException e){
            coupon_color = 2;
            coupon_txt_color = 1;
        }

        String url =  contentValues.getAsString("coupon_url");
        String description = contentValues.getAsString("description");
        // REFUND_TYPE is unboxed outside the try block, so it gets no default and must be present.
        int refundType = contentValues.getAsInteger("REFUND_TYPE");
        // Colour codes outside 1 to 5 set no image, so the colour view keeps whatever it showed
        // before.
        switch (coupon_color){
            case 1:  imgCoupon.setImageResource(R.drawable.coupon_white_low);
                break;
            case 2: imgCoupon.setImageResource(R.drawable.coupon_yellow_low);
                break;
            case 3: imgCoupon.setImageResource(R.drawable.coupon_black_high);
                break;
            case 4: imgCoupon.setImageResource(R.drawable.coupon_blue_middle);
                break;
            case 5: imgCoupon.setImageResource(R.drawable.coupon_green_middle);
            break;
        }
        // Text colour codes other than 1 and 2 set nothing, so a recycled view keeps its previous
        // text colour.
        switch (coupon_txt_color){
            case 1: txtCoupon.setTextColor(ContextCompat.getColor(context, R.color.coupon_one));
                break;
            case 2: txtCoupon.setTextColor(ContextCompat.getColor(context, R.color.coupon_two));
                break;
        }

        // Loading into the same ImageView replaces Glide's earlier request for that view, so a
        // recycled row does not end up with the previous row's logo.
        requestManager.load(url).into(imgCouponLogo);


        //categories flag set
        if(isFlag == 0){
            txtFlag.setVisibility(View.GONE);
        } else{
            txtFlag.setVisibility(View.VISIBLE);
            if(refundType == 18|| refundType == 19){
                txtFlag.setText(context.getResources().getString(R.string.eu));
            }else if(refundType == 20){
                txtFlag.setText(context.getResources().getString(R.string.australia));
            }else if(refundType == 21){
                txtFlag.setText(context.getResources().getString(R.string.brazil));
            }else if(refundType == 22){
                txtFlag.setText(context.getResources().getString(R.string.japan));
            }else if(refundType == 23){
                txtFlag.setText(context.getResources().getString(R.string.hongkong));
            }else if(refundType == 24) {
                txtFlag.setText(context.getResources().getString(R.string.england));
             } else {
                txtFlag.setText(description);
            }
        }
    }
}
