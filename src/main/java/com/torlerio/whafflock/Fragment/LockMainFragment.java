/*
 * Main lock-screen tab showing the user's balance and a list of content cards from the server.
 * onCreateView inflates the layout, binds views, makes the payout button open ExchageActivity, and
 * calls getLockData. getLockData posts to LockScreen/ScreenList with viewType 1 and, when
 * errorCode is 0, inflates one card per entry into mainContainer. Each card has a share button and
 * opens WebviewActivity when tapped. setData, which shows the stored balance, is public and is not
 * called from within this class.
 */
package com.torlerio.whafflock.Fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerio.whafflock.Activity.ExchageActivity;
import com.torlerio.whafflock.Activity.WebviewActivity;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LockMainFragment extends Fragment {
    View mainView;

    LinearLayout mainContainer;

    Button btnPayout;
    /**
     * Static, so it points at the TextView of the most recently created view and is shared by all
     * instances.
     */
    public static TextView txtEarn;
    /**
     * Static, shared by all instances and replaced by each successful screen list reply.
     */
    public static ArrayList<ContentValues> listData;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView  = inflater.inflate(R.layout.main_lockfragment,container,false);
        initUI();
        setListener();
        getLockData();
        return mainView;

    }
    private void initUI() {
        txtEarn = (TextView)mainView.findViewById(R.id.txtEarn);
        btnPayout = (Button)mainView.findViewById(R.id.btnPayout);
        mainContainer = (LinearLayout)mainView.findViewById(R.id.mainContainer);
        progressBar = (ProgressBar)mainView.findViewById(R.id.progressBar);
    }
    /**
     * Reads the float CURRENT_USER_RESERVE from the "myPrifle" preferences, using 0 when it is
     * absent, and shows it formatted by CurrencyConverter. It requires an attached activity and a
     * prior initUI.
     */
    public void setData() {
        Activity activity = getActivity();
        SharedPreferences prefs = activity.getSharedPreferences("myPrifle",activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Float reserve = prefs.getFloat("CURRENT_USER_RESERVE",0);
        String imgProfile = prefs.getString("profile_url","");

        txtEarn.setText(CurrencyConverter.ConvertString(activity, reserve));

    }

    private void setListener() {
        btnPayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ExchageActivity.class);
                // CLEAR_TOP removes any activities above an existing ExchageActivity in the task,
                // and NO_ANIMATION suppresses the transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
    }
    /**
     * The request carries the AutoAuth parameters plus viewType 1. Cards are built in the order of
     * the screenList array.
     */
    private void getLockData(){
        Activity activity = getActivity();
        String url = activity.getString(R.string.host)+"LockScreen/ScreenList";

        Map<String, Object> params = new HashMap<>();
        LoginInfo.AutoAuth(activity, params);
        params.put("viewType",1);

        HttpUtil.getHttpJson(url, params, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int resCode) {
                // The reply may come after the fragment is detached. In that case nothing is
                // touched, not even the progress bar.
                if (!isAdded()) {
                    return;
                }
                // A null body skips parsing without any error message, but the progress bar is
                // still hidden below.
                if (result != null) {
                    CommonUtil.longLog("screenlist",result.toString());
                    try {
                        // A non-zero errorCode is passed to ReslutCode.showErrorMSG, and no cards
                        // are built.
                        if (result.getInt("errorCode") == 0) {
                        listData = CommonUtil.getListDic(result.getJSONObject("data"), "screenList");

                        LayoutInflater mInflater = getActivity().getLayoutInflater();

                        // Converts 5dp to pixels. At density 2.0 that is 10px; at density 1.5 it
                        // is 7.5, which the int cast below truncates to 7.
                        float dp = 5;
                        Resources r = getResources();
                        float px = dp * r.getDisplayMetrics().density;

						// Counts the cards added so far, so the first card keeps its default top
						// margin.
						int cnt = 0;
                        for(final ContentValues value : listData) {
                            // The card is inflated without a parent and attached later by addView.
                            View item_view = mInflater.inflate(R.layout.main_lock_item,null,false);
                            ImageView imgIcon = (ImageView) item_view.findViewById(R.id.imgIcon);
                            TextView txtTitle = (TextView) item_view.findViewById(R.id.txtTitle);
                            TextView txtDesc = (TextView) item_view.findViewById(R.id.txtDesc);
                            Button btnShare = (Button) item_view.findViewById(R.id.btnShare);

                            // every item after the first gets a top margin
                            if(cnt!=0) {
                                // The icon's existing params are changed in place, and the cast
                                // requires them to be RelativeLayout.LayoutParams.
                                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
                                imgParams.topMargin = (int) px;
                            }

                            // Declared final so the share listener can capture it.
                            final String strUrl = value.getAsString("URL");
                            String title = value.getAsString("TITLE");
                            String desc = value.getAsString("DESCRIPTION");

                            txtTitle.setText(title);
                            txtDesc.setText(desc);

                            btnShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The share text is the share_news template filled with this
                                    // card's URL and the market_url string.
                                    String chooser_msg = String.format(getActivity().getString(R.string.share_news),strUrl,getActivity().getString(R.string.market_url));


                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, chooser_msg);

                                    // createChooser always shows a picker titled "Share" instead
                                    // of using a default app.
                                    Intent Chooser = Intent.createChooser(shareIntent, "Share");
                                    startActivity(Chooser);
                                }
                            });


                            String img_url = value.getAsString("IMG1_URL");
                            CommonUtil.LoadImage(getContext(),imgIcon,img_url);

                            item_view.setClickable(true);
                            // Tapping a card opens WebviewActivity with the LINKURL, DESCRIPTION
                            // and TITLE extras taken from the same entry.
                            item_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //여기서 값을 넘겨주면된다.

                                    Intent intent = new Intent(getActivity(),WebviewActivity.class);
                                    intent.putExtra("LINKURL",value.getAsString("URL"));
                                    intent.putExtra("DESCRIPTION",value.getAsString("DESCRIPTION"));
                                    intent.putExtra("TITLE",value.getAsString("TITLE"));

                                    startActivity(intent);
                                }
                            });

                            // Cards are added after any existing children. Each onCreateView
                            // inflates a fresh container, so a single call per view does not
                            // duplicate them.
                            mainContainer.addView(item_view);
							cnt++;
                        }
                        } else
                            ReslutCode.showErrorMSG(activity, result.getInt("errorCode"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Reached on every callback made while attached, whether the request succeeded or
                // not.
                progressBar.setVisibility(View.GONE);
            }
        });

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
