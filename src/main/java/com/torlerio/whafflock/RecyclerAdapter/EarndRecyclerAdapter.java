/*
 * Binds rows of an earnings history list, each showing a title, the saved amount formatted through
 * CurrencyConverter, a localised download date and an icon. convert reads every value from the
 * item's ContentValues. If IMG512_256THUMB is non-empty, its URL is loaded with Glide. If it is
 * empty, the icon and often the title come from fixed resources chosen by COMPANY_CODE, and by
 * PRICE_CODE when the company code is 0. The title taken from TITLE is set first and is only a
 * default that these branches may overwrite.
 */
package com.torlerio.whafflock.RecyclerAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.RecyclerData.EarnedRecyclerItem;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.UTCDateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EarndRecyclerAdapter extends BaseMultiItemQuickAdapter<EarnedRecyclerItem, BaseViewHolder> {

    TextView description;

    ImageView imageView;

    RecyclerView recyclerView;

    TextView title;

    Context context;

    RequestManager glideRequestManager;

    Map<Integer, AppnextAd> cashAd = new HashMap<Integer, AppnextAd>();

    public EarndRecyclerAdapter (Context context, List<EarnedRecyclerItem> data) {
        super(data);

        this.context = context;

        this.glideRequestManager = Glide.with(context);

        // Only item type 1 is registered, and it is mapped to the earned_item layout.
        addItemType(1, R.layout.earned_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, EarnedRecyclerItem item) {

        ContentValues contentValues = item.getContentValue();

        ImageView imgIcon = helper.getView(R.id.imgIcon);
        TextView txtTitle = helper.getView(R.id.txtTitle);
        TextView txtDay = helper.getView(R.id.txtDay);
        TextView txtEarnd = helper.getView(R.id.txtEarnd);

        imgIcon.setFocusable(Boolean.FALSE);
        txtTitle.setFocusable(Boolean.FALSE);

        // The boxed float is passed to CurrencyConverter.ConvertString as read. The converted text
        // then fills the earned_money format string.
        Float savePrice  = contentValues.getAsFloat("DOWNLOOD_SAVE_PRICE");

        // TITLE is the default title. The icon branches below replace it for most built-in codes.
        txtTitle.setText(contentValues.getAsString("TITLE"));
        txtEarnd.setText(String.format(context.getResources().getString(R.string.earned_money), CurrencyConverter.ConvertString(context, savePrice)));

        // A missing or non-numeric EPOCH_DOWNLOAD_DATE is caught and logged, and txtDay is cleared.
        try {

            // EPOCH_DOWNLOAD_DATE is stored as text and parsed to a long before UTCDateUtil
            // formats it for display.
            txtDay.setText(

                    UTCDateUtil.getLocalTimeExp(

                            context,
                            Long.parseLong(contentValues.getAsString("EPOCH_DOWNLOAD_DATE")),
                            2
                    )

            );
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            txtDay.setText("");
        }

        // without a thumbnail the icon and title come from the company and price codes
        if (contentValues.getAsString("IMG512_256THUMB").equals("")) {

            // IMG512_256THUMB must be present, because equals is called on it, and only the empty
            // string leads here. Glide.clear first cancels any thumbnail request still bound to
            // this recycled icon, so a late image cannot overwrite the resource set below.
            Glide.clear(imgIcon);

            // For company code 0, the row is chosen by PRICE_CODE, which is read and unboxed again
            // for each comparison, so it must be present. Codes 3, 4 and 17 all show the share
            // icon with the invite string, and 5 shows the same icon with invite_all. Codes 34 and
            // 48 both map to the lock-screen icon and string. Any code not listed shows whafficon
            // with app_name. For example, PRICE_CODE 37 shows the daily-check icon and the
            // attendance string.
            if (contentValues.getAsInteger("COMPANY_CODE") == 0) {

                if (contentValues.getAsInteger("PRICE_CODE") == 5) {

                    imgIcon.setImageResource(R.drawable.invite_icon_share);
                    txtTitle.setText(context.getResources().getString(R.string.invite_all));

                } else if (contentValues.getAsInteger("PRICE_CODE") == 4) {

                    imgIcon.setImageResource(R.drawable.invite_icon_share);
                    txtTitle.setText(context.getResources().getString(R.string.invite));

                } else if (contentValues.getAsInteger("PRICE_CODE") == 3) {

                    imgIcon.setImageResource(R.drawable.invite_icon_share);
                    txtTitle.setText(context.getResources().getString(R.string.invite));

                } else if (contentValues.getAsInteger("PRICE_CODE") == 17) {

                    imgIcon.setImageResource(R.drawable.invite_icon_share);
                    txtTitle.setText(context.getResources().getString(R.string.invite));

                } else if (contentValues.getAsInteger("PRICE_CODE") == 1) {

                    imgIcon.setImageResource(R.drawable.facebookicon);
                    txtTitle.setText(context.getResources().getString(R.string.like));

                } else if ((contentValues.getAsInteger("PRICE_CODE") == 21)) {

                    imgIcon.setImageResource(R.drawable.marketicon);
                    txtTitle.setText(context.getResources().getString(R.string.review));

                } else if (contentValues.getAsInteger("PRICE_CODE") == 22) {
                    imgIcon.setImageResource(R.drawable.googleicon);
                    txtTitle.setText(context.getResources().getString(R.string.googleplus));
                } else if (contentValues.getAsInteger("PRICE_CODE") == 29) {
                    imgIcon.setImageResource(R.drawable.whafficon);
                    txtTitle.setText(context.getResources().getString(R.string.luckypicks));
                } else if (contentValues.getAsInteger("PRICE_CODE") == 34) {
                    imgIcon.setImageResource(R.drawable.earned_lockscreen);
                    txtTitle.setText(context.getResources().getString(R.string.lockscreen_earn));
                } else if (contentValues.getAsInteger("PRICE_CODE") == 35) {
                    imgIcon.setImageResource(R.drawable.whafficon);
                    txtTitle.setText(context.getResources().getString(R.string.regist_earn));
                } else if (contentValues.getAsInteger("PRICE_CODE") == 37) {
                    imgIcon.setImageResource(R.drawable.earned_dailycheck);
                    txtTitle.setText(context.getResources().getString(R.string.attendance));
                } else if (contentValues.getAsInteger("PRICE_CODE") == 39) {
                    imgIcon.setImageResource(R.drawable.ic_torlerio_tuto);
                    txtTitle.setText(context.getResources().getString(R.string.tuto_earn));
                } else if (contentValues.getAsInteger("PRICE_CODE") == 44) {
                    imgIcon.setImageResource(R.drawable.welcome_earned);
                    txtTitle.setText(context.getResources().getString(R.string.welcome_earn));
                } else if (contentValues.getAsInteger("PRICE_CODE") == 48) {
                    imgIcon.setImageResource(R.drawable.earned_lockscreen);
                    txtTitle.setText(context.getResources().getString(R.string.lockscreen_earn));
                } else if (contentValues.getAsInteger("PRICE_CODE") == 49) {
                    imgIcon.setImageResource(R.drawable.whafficon);
                    txtTitle.setText(context.getResources().getString(R.string.video_reward));
                } else{
                    imgIcon.setImageResource(R.drawable.whafficon);
                    txtTitle.setText(context.getResources().getString(R.string.app_name));
                }
            }
            else {

                // Other company codes choose a company icon and usually a fixed name string. Code
                // 17 keeps TITLE as the title. Codes 55, 65 and 67, and any code not listed,
                // change only the icon, so the TITLE set earlier stays as the title. A code such
                // as 40 therefore shows whafficon next to the stored title.
                if (contentValues.getAsInteger("COMPANY_CODE") == 17) {
                    imgIcon.setImageResource(R.drawable.whafficon);
                    txtTitle.setText(contentValues.getAsString("TITLE"));
                }
                else if (contentValues.getAsInteger("COMPANY_CODE") == 9) {
                    imgIcon.setImageResource(R.drawable.whafficon);
                    txtTitle.setText(context.getResources().getString(R.string.torlerio_picks));
                }
                else if (contentValues.getAsInteger("COMPANY_CODE") == 19){
                    imgIcon.setImageResource(R.drawable.other_icon_metaps);
                    txtTitle.setText(context.getResources().getString(R.string.metaps));
                } else if (contentValues.getAsInteger("COMPANY_CODE") == 18){
                    imgIcon.setImageResource(R.drawable.whafficon);
                    txtTitle.setText(context.getResources().getString(R.string.vungle));
                } else if (contentValues.getAsInteger("COMPANY_CODE") == 12){
                    imgIcon.setImageResource(R.drawable.other_icon_sonic);
                    txtTitle.setText(context.getResources().getString(R.string.supersonicads));
                } else if (contentValues.getAsInteger("COMPANY_CODE") == 55){
                    imgIcon.setImageResource(R.drawable.other_adxmi);
                } else if (contentValues.getAsInteger("COMPANY_CODE") == 10){
                    imgIcon.setImageResource(R.drawable.other_tokkenads);
                    txtTitle.setText(context.getResources().getString(R.string.other_picks_three));
                } else if (contentValues.getAsInteger("COMPANY_CODE") == 54){
                    imgIcon.setImageResource(R.drawable.other_superrewards);
                    txtTitle.setText(context.getResources().getString(R.string.other_picks_four));
                } else if (contentValues.getAsInteger("COMPANY_CODE") == 11){
                    imgIcon.setImageResource(R.drawable.other_radium);
                    txtTitle.setText(context.getResources().getString(R.string.other_picks_five));
                } else if (contentValues.getAsInteger("COMPANY_CODE") == 13){
                    imgIcon.setImageResource(R.drawable.whafficon);
                    txtTitle.setText(context.getResources().getString(R.string.other_picks_six));
                } else if (contentValues.getAsInteger("COMPANY_CODE") == 56){
                    imgIcon.setImageResource(R.drawable.other_nativex);
                    txtTitle.setText(context.getResources().getString(R.string.nativex));
                } else if (contentValues.getAsInteger("COMPANY_CODE") == 61){
                    // Code 61 shows TITLE unless it is the empty string, in which case it falls
                    // back to a fixed resource string.
                    String title = contentValues.getAsString("TITLE");
                    if(title.equals("")){
                        txtTitle.setText(context.getResources().getString(R.string.adscend));
                    }else{
                        txtTitle.setText(title);
                    }
                    imgIcon.setImageResource(R.drawable.other_adscend);
                } else if(contentValues.getAsInteger("COMPANY_CODE") == 63){
                    txtTitle.setText(context.getResources().getString(R.string.kazoolink));
                    imgIcon.setImageResource(R.drawable.other_kazoolink);

                } else if(contentValues.getAsInteger("COMPANY_CODE") == 65){
                    imgIcon.setImageResource(R.drawable.other_fyber);
                } else if(contentValues.getAsInteger("COMPANY_CODE") == 67){
                    imgIcon.setImageResource(R.drawable.other_appnext);
                }
                else {
                    imgIcon.setImageResource(R.drawable.whafficon);
                }

            }
        } else {

            // Thumbnail rows keep TITLE as the title and show whafficon as a placeholder until the
            // image loads. This load uses a fresh Glide.with(context) call rather than the stored
            // request manager.
            Glide.with(context).load(contentValues.getAsString("IMG512_256THUMB")).placeholder(R.drawable.whafficon).into(imgIcon);

        }
    }
}
