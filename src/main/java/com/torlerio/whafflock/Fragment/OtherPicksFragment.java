/*
 * Lists reward sources (Appnext video, Fyber video, Adscend offer wall and, when enabled,
 * Kazoolink) and starts the chosen one after a login check. The list stays hidden behind a spinner
 * until setData supplies the Kazoolink flag and per-network video limits. Video rows first ask the
 * server how many videos the user has already watched and open the ad only while that count is
 * below the limit. Each resume starts an IGAW session and rebuilds and preloads the Appnext
 * rewarded ad; the isShowClick flag links a tap made before loading finishes to the later load
 * callback. Clicks are routed by comparing the row's text with string resources.
 */
package com.torlerio.whafflock.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.privinex.sdk.ui.OffersActivity;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnVideoEnded;
import com.fyber.requesters.RequestCallback;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.torlerio.whafflock.Activity.KazoolinkActivity;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Adapter.OtherPicksAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class OtherPicksFragment extends BaseFragment {
    View mainView;
    ListView listView;
    OtherPicksAdapter listAdapter;
    ArrayList<String> listData;
    private ProgressBar progressBar;
    SharedPreferences myPrefs;

    /**
     * Set from each adLoaded callback and reused as the rewards transaction id once a video ends.
     */
    String appnext_ad_id ;
    /**
     * Latest server video counts, overwritten on every check before being compared with the
     * limits.
     */
    int appnext_ad_total_count;
    int fyber_ad_total_count;
    /**
     * True while a tap is waiting for an Appnext ad to finish loading.
     */
    boolean isShowClick = false;

    protected static final int REWARDED_VIDEO_REQUEST_CODE = 5678;

    RequestCallback videoRequester;
    /**
     * A value of 1 adds the Kazoolink row; any other value leaves it out.
     */
    private int isKazoolink;
    /**
     * Per-network limits from setData; a video is offered only while the server count is strictly
     * below them.
     */
    int fyberCnt;
    int appnextCnt;

    // Appnext variables
    RewardedVideo rewarded_ad;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the IGAW session that onResume starts, keeping the two calls paired.
        IgawCommon.endSession();
    }
    @Override
    public void onResume() {
        IgawCommon.startSession(getActivity());
        // Builds a fresh RewardedVideo on every resume; it relies on myPrefs, which onCreateView
        // sets before the first resume.
        appnextSetting();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.otherpicks,container,false);
        // The same preferences supply the user id read in appnextSetting and showIgaw under key
        // "id".
        myPrefs = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        initUI();
        // The base class is called with a null container and bundle after initUI, and its returned
        // view is discarded.
        super.onCreateView(inflater, null, null);
        return mainView;
    }

    private void initUI(){
        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        listView = (ListView) mainView.findViewById(R.id.listView);
        listView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called after onCreateView, since setAdapter uses listView and progressBar. For
     * example, (1, 5, 3) gives four rows, a Fyber limit of 5 and an Appnext limit of 3.
     */
    public void setData(int isKazoolink, int fyberCnt, int appnextCnt){
        this.isKazoolink = isKazoolink;
        this.fyberCnt = fyberCnt;
        this.appnextCnt = appnextCnt;
        setListData();
        setAdapter();
    }

    private void showFyberVideo(){
        // Depends on a static intent held by MainActivity; when it is null the user just gets a
        // toast.
        if (MainActivity.rewardedVideoIntent != null) {
            // because we have an intent we can start the UI to display the ad
            startActivity(MainActivity.rewardedVideoIntent);
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fyber_error_toast), Toast.LENGTH_SHORT).show();
        }
    }

    private void showKazooLink(){
        Intent intent = new Intent(getActivity(), KazoolinkActivity.class);
        startActivity(intent);
    }


    private void setListData(){
        // Rows appear in a fixed order: Appnext, Fyber, Adscend, then Kazoolink when enabled.
        listData =new ArrayList<>();
        listData.add(getResources().getString(R.string.appnext_video));
        listData.add(getResources().getString(R.string.fyber_video));
        listData.add(getResources().getString(R.string.adscend));
        if(isKazoolink == 1){
            listData.add(getResources().getString(R.string.kazoolink));
        }
    }
    private void setAdapter(){

        listAdapter = new OtherPicksAdapter(getActivity(),R.layout.otherpicks_item,listData,this.fyberCnt,appnextCnt);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops here whenever LoginPopup.checkLoginForPopUp returns false, before any
                // network call or ad is started.
                if(!LoginPopup.checkLoginForPopUp(getActivity())){
                    return;
                }
                // Routing uses the row's displayed text rather than its position, so reordering
                // rows needs no change to this chain; if two labels share the same text, the first
                // matching branch wins.
                String itemName = listData.get(position);
                if(itemName.equals(getResources().getString(R.string.igaw_other))){
                    showIgaw();
                }else if(itemName.equals(getResources().getString(R.string.adscend))){
                    showAdscend();
                }else if(itemName.equals(getResources().getString(R.string.kazoolink))){
                    showKazooLink();
                }else if(itemName.equals(getActivity().getResources().getString(R.string.fyber_video))){
                    checkFyber();
                }else if(itemName.equals(getResources().getString(R.string.appnext_video))){
                    checkAppnext();
                }

            }
        });
    }
    private void checkAppnext(){
        // Asks the server how many Appnext videos this user has already watched before showing
        // one.
        String serverUrl = getString(R.string.host)+"user/getAppnextVideoCount";
        HashMap<String,Object> param = new HashMap<>();
        LoginInfo.AutoAuth(getActivity().getApplicationContext(), param);
        HttpUtil.getHttpJson(serverUrl, param, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int errorCode) {

                // A null result is ignored without feedback. Success is decided by the body's own
                // errorCode field (0 means success), not by the listener's errorCode argument.
                if(result != null){
                    try {
                        if(result.getInt("errorCode") == 0){
                            try{
                                JSONObject data = result.getJSONObject("data");

                                // The count arrives as a string. With videoCnt "2" and a limit of
                                // 3, 2 < 3 and the video is shown; with "3" the toast is shown.
                                // Non-numeric text throws, is caught below, and shows nothing.
                                appnext_ad_total_count = Integer.parseInt(data.getString("videoCnt"));
                                if (appnext_ad_total_count < appnextCnt) {
                                    showAppnextVideo();
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fyber_error_toast), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }else{
                            ReslutCode.showErrorMSG(getActivity(),result.getInt("errorCode"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Mirrors checkAppnext with the Fyber count endpoint, comparing the result with fyberCnt.
     */
    private void checkFyber(){
        String serverUrl = getString(R.string.host)+"user/getFyberVideoCount";
        HashMap<String,Object> param = new HashMap<>();
        LoginInfo.AutoAuth(getActivity().getApplicationContext(), param);
        HttpUtil.getHttpJson(serverUrl, param, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int errorCode) {

                if(result != null){
                    try {
                        if(result.getInt("errorCode") == 0){
                            try{
                                JSONObject data = result.getJSONObject("data");

                                fyber_ad_total_count = Integer.parseInt(data.getString("videoCnt"));
                                if (fyber_ad_total_count < fyberCnt) {
                                    showFyberVideo();
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fyber_error_toast), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }else{
                            ReslutCode.showErrorMSG(getActivity(),result.getInt("errorCode"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    private void appnextSetting(){
        // Cleared so that a load finishing for this new ad does not auto-show it without a fresh
        // tap.
        isShowClick = false;
        Appnext.init(getActivity().getApplicationContext());
        // Falls back to "-1" when no id has been saved.
        final String userId = myPrefs.getString("id","-1");
        rewarded_ad = new RewardedVideo(getActivity().getApplicationContext(), "YOUR_APPNEXT_PLACEMENT_ID");
        rewarded_ad.setMode("default");
        rewarded_ad.setCategories("category1,category2");
        rewarded_ad.setMultiTimerLength(7);
        rewarded_ad.setPostback("postback");
        rewarded_ad.setMute(false);
        rewarded_ad.setRollCaptionTime(3);
        rewarded_ad.setVideoLength("30");
        rewarded_ad.setOrientation("not_set");
        rewarded_ad.setRewardsTransactionId("test");
        rewarded_ad.setRewardsUserId(userId);
        rewarded_ad.setRewardsRewardTypeCurrency("points");
        rewarded_ad.setRewardsAmountRewarded("Amount");
        rewarded_ad.setOnVideoEndedCallback(new OnVideoEnded() {
            @Override
            public void videoEnded() {
                // After playback the transaction id is replaced with the value from the last
                // adLoaded callback, and the user id and reward fields are set again.
                rewarded_ad.setRewardsTransactionId(appnext_ad_id);
                rewarded_ad.setRewardsUserId(userId);
                rewarded_ad.setRewardsRewardTypeCurrency("points");
                rewarded_ad.setRewardsAmountRewarded("Amount");
            }
        });
        rewarded_ad.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String check) {
                appnext_ad_id = check;
                // Shows the ad as soon as it loads if the user tapped while it was still loading,
                // then clears the flag so later loads do not show on their own.
                if(isShowClick){
                    isShowClick = false;
                    rewarded_ad.showAd();
                }

            }
        });

        rewarded_ad.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                // Errors are only logged, split into three groups by the SDK's error text; the
                // user sees no message.
                switch (error) {
                    case "No Ads":
                        Log.v("appnext", "no ads");
                        break;

                    case "Connection Error":
                        Log.v("appnext", "connection problem");
                        break;

                    default:
                        Log.v("appnext", "other error");
                }
            }
        });
        // Loading starts on resume so the ad is usually ready by the time the user taps.
        rewarded_ad.loadAd();
    }
    /**
     * Shows the Appnext rewarded video if it has already loaded
     */
    private void showAppnextVideo() {
        // Set before the check: if the ad is not loaded yet, the toast appears but the flag stays
        // true, so the adLoaded callback will still show the ad once it arrives.
        isShowClick = true;
        if (rewarded_ad.isAdLoaded()) {
            rewarded_ad.showAd();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Loading Failed", Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Responsible to show advertisement for Igaw User
     */
    // *使用用戶ID
    private void showIgaw(){
        // Sets the cash reward flag and the IGAW user id from preferences (default "-1") before
        // the offer wall opens.
        IgawAdpopcornExtension.setCashRewardAppFlag(getActivity().getApplicationContext(), true);
        // Input your app's user id

        IgawCommon.setUserId(getActivity(), myPrefs.getString("id","-1"));
        IgawAdpopcorn.setSensorLandscapeEnable(getActivity(), false);
        IgawAdpopcorn.openOfferWall(getActivity());
        // The listener is registered after the wall is opened, and its close handler does nothing.
        IgawAdpopcorn.setEventListener(getActivity(),new IAdPOPcornEventListener(){
            public void OnClosedOfferWallPage(){
            }
        });
    }
    /**
     * Responsible to show advertisement to Adscend user
     */
    private void showAdscend(){
        String ADSCEND_MEDIA_ID = "YOUR_ADSCEND_PUBLISHER_ID";
        String ADSCEND_WALL_ID = "YOUR_ADSCEND_WALL_ID";
        // Reads the same saved id as elsewhere, but falls back to an empty string rather than
        // "-1".
        String myUserId = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE).getString("id","");
        // Extra sub ids are passed to the offer wall through these keys from OffersActivity.
        Hashtable<String, String> extraKey =new Hashtable<String, String>();
        extraKey.put(OffersActivity.SUB_ID2, "demo_subid2"); //Your custom sub id
        extraKey.put(OffersActivity.SUB_ID3, "demo_subid3"); //Your custom sub id
        extraKey.put(OffersActivity.SUB_ID4, "demo_subid4"); //Your custom sub id
        Intent offerWall = null;
        // Builds the offer wall intent from the publisher id, wall id, user id and sub ids, then
        // starts it from this fragment.
        offerWall = OffersActivity.getIntentForOfferWall(getActivity().getApplicationContext(), ADSCEND_MEDIA_ID, ADSCEND_WALL_ID, myUserId, extraKey);
        this.startActivity(offerWall);
    }
}
