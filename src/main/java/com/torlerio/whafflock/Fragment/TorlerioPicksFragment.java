/*
 * Builds a ranked list of offers from four offer-network endpoints and shows it as rows in a
 * scrolling layout. createTorlerioPicks resets the list and the hidden-title filter, and
 * generateParams gathers device and profile values into a shared request map. Each fetch goes
 * through getApiOffer, whose callback turns the response into TorlerioPicksData, scales prices and
 * calls makeView. makeView reranks the whole accumulated list after every response, adds rows not
 * yet shown and drops rows whose simple title repeats. Taps open the offer link in
 * LinkWebViewActivity, except type 9 (TNK) offers, which first resolve a tracking URL through the
 * host server; type 1 clicks are stored in preferences so a support button can appear later.
 */
package com.torlerio.whafflock.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sponsorpay.utils.SignatureTools;
import com.torlerio.whafflock.Activity.LinkWebViewActivity;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.data.ProductData;
import com.torlerio.whafflock.data.TNKDto;
import com.torlerio.whafflock.data.TorlerioPicksData;
import com.torlerio.whafflock.db.TnkTempListDao;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.SalesPoint;
import com.torlerio.whafflock.util.TnkEncryption;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorlerioPicksFragment extends BaseFragment {

    public static final String TAG = "whaffpicks";

    public static final boolean SHOW_MEDIA_STRING = false;

    RequestManager glideRequestManager;

    ProgressBar mProgressBar;
    LinearLayout mScrollWrapper;

    View mMainView;

    MainActivity mMainActivity;

    ArrayList<TorlerioPicksData> mOfferDatas;   // 목록

    /**
     * Filled by createTorlerioPicks with the simple titles of ProductData.listAbandonOffer;
     * makeView hides any offer whose simple title contains one of them.
     */
    List<String> mAbandonOffer;             // 미노출 오퍼

    Button btnPayout;
    TextView txtEarn;

    AppnextAPI mAppnextAPI;
    AppnextAd mAd;

    int[] mAppnextRange;

    /**
     * Opened in an external viewer by the button that setNativeXSupportLInk reveals.
     */
    public static String NATIVEX_SUPPORT_URL = "http://support.example/AfppApi/FAQ.aspx?SessionID=";

    /**
     * Name fragments checked only for type 9 offers: getPayoutWeight gives a TNK offer whose
     * app_nm contains any of them a ranking weight of 0.002 instead of 0.02. The displayed price
     * is not changed.
     */
    List<String> mBadAdvertise = new ArrayList<String>(){{
        add("신한");
        add("티클라우드");
        add("비씨");
        add("삼성카드");
        add("모카 월렛");
        add("LG 멤버십");
        add("보험");
        add("한화");
        add("롯데");
        add("유심칩");
    }};

    boolean isShowClick = false;

    public TorlerioPicksFragment() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tied to this fragment's lifecycle; makeView loads every row icon through it.
        glideRequestManager = Glide.with(this);
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainActivity = (MainActivity) super.getActivity();
        mMainView = inflater.inflate(R.layout.whaffpicks, container, false);

        // The list and mScrollWrapper (set in initUI) exist only once this view is built, so
        // createTorlerioPicks must not be called before onCreateView.
        mOfferDatas = new ArrayList<>();

        initUI();

        // The value returned by the base class is discarded; this fragment's own inflated layout
        // is what gets returned.
        super.onCreateView(inflater,null,null);
        return mMainView;
    }

    /**
     * Entry point for a full refresh: clears earlier offers and rows, rebuilds the hidden-title
     * list, then starts all fetches through generateParams.
     */
    public void createTorlerioPicks(int[] appnextRange) {
        mAppnextRange = appnextRange;

        mOfferDatas.clear();
        mScrollWrapper.removeAllViews();

        int lenght = ProductData.listAbandonOffer.length();

        mAbandonOffer = new ArrayList<>();
        for(int i = 0 ; i < lenght ; i ++) {
            // Titles are reduced with the same getOfferSimpleTitle that makeView applies to
            // offers, so the containment check compares like with like.
            String title = CommonUtil.getOfferSimpleTitle(ProductData.listAbandonOffer.optString(i));
            mAbandonOffer.add(title);
        }
        generateParams();
    }

    Map<String, Object> mParamMap;
    String mGoogleAdid;

    /**
     * Builds mParamMap, which is shared by every fetch except type 1, then starts the four
     * requests. It reads getActivity(), so it needs the fragment to be attached.
     */
    private void generateParams() {
        SharedPreferences prifle = getActivity().getSharedPreferences("myPrifle", 0);
        mGoogleAdid = prifle.getString("googleplay_adid", "");

        Activity main = getActivity();

        String encImei = "";
        String deviceId = "";

        try {
            deviceId = CommonUtil.getImei(main);

            // Without a device id, a fixed marker string is encrypted instead, so tnkEncImei is
            // still filled.
            if(deviceId == null || deviceId.equals("")) {
                encImei = TnkEncryption.encryptAES("wf");
            }
            else {

                encImei = TnkEncryption.encryptAES(deviceId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        mParamMap = new HashMap<>();
        mParamMap.put("category", -1);
        mParamMap.put("tnkEncImei", encImei);
        mParamMap.put("isTstore", CommonUtil.isInstallTstore(main) ? "Y" : "N");
        mParamMap.put("isOllehMarket", CommonUtil.isInstallOllehStore(main) ? "Y" : "N");
        mParamMap.put("isOzStore", CommonUtil.isInstallOZStore(main) ? "Y" : "N");
        mParamMap.put("googlePlayADID", mGoogleAdid);
        mParamMap.put("os_version", Build.VERSION.RELEASE);
        mParamMap.put("device_id", deviceId);
        mParamMap.put("packagename", main.getPackageName());
        mParamMap.put("screenWidth", Resources.getSystem().getDisplayMetrics().widthPixels);
        mParamMap.put("wifiMacAdress", "");

        // Gender is sent as a key, "M" or "F", with value -1; any stored value other than "male"
        // maps to "F", and no key is added when nothing is stored.
        String gender = prifle.getString("gender", null);
        if(gender != null) {
            if (gender.equals("male")) {
                mParamMap.put("M", -1);
            }
            else {
                mParamMap.put("F", -1);
            }
        }

        String birthday = prifle.getString("age", null);

        // The stored age is split on "/", and the third, first and second pieces are passed to
        // getAge. A missing value or fewer than three pieces throws, which is caught, so userAge
        // is simply left out.
        try {
            String[] birth = birthday.split("/");
            if(birth != null) {
                mParamMap.put("userAge", CommonUtil.getAge(birth[2], birth[0], birth[1]));
            }
        }
        catch (Exception e){}

        // Called before any request so that whatever it adds to the shared map is sent with every
        // fetch.
        LoginInfo.AutoAuth(getActivity(), mParamMap);
        // Reset before the fetches; every response path in getApiOffer lowers it once through
        // callEnd.
        mAtomicInteger.set(5);
        getOfferAdxmi();
        getOfferAdgate();
        getOfferTnk();
        getOfferSponsorpay();
    }

    AtomicInteger mAtomicInteger = new AtomicInteger(0);

    /**
     * Convenience form that sends the shared mParamMap as request parameters.
     */
    private void getApiOffer(final int offerType, final float weight, final String apiUrl, final String valueData, final String valueTitle, final String valueDesc, final String valuePrice, final String valueIcon, final String valueUrl) {
        getApiOffer(offerType, weight, apiUrl, valueData, valueTitle, valueDesc, valuePrice, valueIcon, valueUrl, null);
    }

    private void getApiOffer(final int offerType, final float weight, final String apiUrl, final String valueData, final String valueTitle, final String valueDesc, final String valuePrice, final String valueIcon, final String valueUrl, Map<String, Object> param) {

        // Type 1 requests carry their signed query in apiUrl, so no parameter map is sent for
        // them.
        Map<String, Object> map = param == null ? mParamMap : param;
        if(offerType == 1)
            map = null;


        // Runs once per response. Every exit path calls callEnd exactly once: null response,
        // missing list, failed add, caught exception, or normal end.
        HttpUtil.OnResultListener listener = (res, max) -> {

            if(res == null) {
                callEnd();
                return;
            }

            try{
                JSONObject offerData = ((JSONObject) res);

                JSONArray listOffers =  null;

                // Type 1 responses keep the support URL under "information" and the offer array at
                // top level; the other networks wrap their payload as a JSON string in "data",
                // which is parsed a second time.
                if(1 == offerType) {
                    offerData = offerData.optJSONObject("information");
                    MainActivity.FyberSupportUrl = offerData.optString("support_url");
                    listOffers = ((JSONObject) res).optJSONArray(valueData);
                }
                else {
                    offerData = new JSONObject(offerData.optString("data"));
                    listOffers = offerData.optJSONArray(valueData);
                }

                if (listOffers == null) {
                    callEnd();
                    return;
                }

                JSONObject all;
                for (int i = 0; i < listOffers.length(); i++) {
                    all = listOffers.optJSONObject(i);
                    TorlerioPicksData data = new TorlerioPicksData(all, offerType, valueTitle, valueDesc, valuePrice, valueIcon,  valueUrl);
                    // Network amounts are scaled by the SalesPoint weight for that network, e.g.
                    // 200 points at weight 0.5 become 100 before display and ranking.
                    data.price = data.price * weight;

                    // Per-network fixes: type 1 icons come from thumbnail.hires, type 21 appends
                    // "s2=" plus the icon value to the link, and type 9 icon fields (read from
                    // app_id) are joined to the TNK image base URL.
                    switch (offerType) {
                        case 1:
                            JSONObject thumbnail = all.optJSONObject("thumbnail");
                            data.iconUrl = thumbnail.optString("hires");
                            break;
                        case 21:
                            data.linkUrl += "s2=" + data.iconUrl;
                            break;
                        case 9:
                            data.iconUrl = getActivity().getString(R.string.tnk_Image_url) + data.iconUrl;
                            break;
                    }

                    // An offer with a missing field can throw in the switch above; that ends this
                    // response's loop in the outer catch, and makeView is not called for it.
                    try {
                        mOfferDatas.add(data);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        callEnd();
                        return;
                    }
                }
                // Called per response, so rows appear as each network answers rather than after
                // all four.
                makeView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            callEnd();
        };

        HttpUtil.getHttpJson(apiUrl, map, JSONObject.class, listener);
    }

    /**
     * Synchronized so that concurrent response callbacks each lower the counter.
     */
    private synchronized void callEnd() {
        mAtomicInteger.decrementAndGet();
    }

    /**
     * Type 55; the strings name the array key followed by the title, description, price, icon and
     * link fields of each offer.
     */
    private void getOfferAdxmi() {
        getApiOffer(55, SalesPoint.getInstance(getActivity()).getValue("adxmi_point"),
                getString(R.string.host)+"Offer/offerAdxmi", "offers", "name", "task", "point", "icon_url", "trackinglink");
    }

    private void getOfferAdgate() {
        getApiOffer(21, SalesPoint.getInstance(getActivity()).getValue("adgate_point"),
                getString(R.string.host) + "Offer/offerAdgate", "data", "anchor", "requirements", "points", "icon_url", "click_url");
    }

    /**
     * Type 9 has no link field; tapping such an offer goes through tnkEvent instead of a URL.
     */
    private void getOfferTnk() {
        getApiOffer(9, SalesPoint.getInstance(getActivity()).getValue("tnk_point"),
                getString(R.string.host) + "Offer/offerTnk", "list", "app_nm", "actn_desc", "pnt_amt", "app_id", null);
    }

    /**
     * Builds a signed query for type 1. The user id is the login id when logged in, otherwise the
     * Android secure key, which is also used if the login lookup throws NullPointerException.
     */
    private void getOfferSponsorpay() {

        Activity context = (Activity)getActivity();
        String androidId = CommonUtil.getAndroidSecureKey(context);
        String uid;
        try {
            if(LoginInfo.checkLogin(context)) {
                uid = LoginInfo.getIdForCallBack(context);
            }
            else {
                uid = androidId;
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            uid = androidId;
        }

        // With no active network, isWiFi stays false and the mobile key and second app id are
        // used.
        boolean isWiFi = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info != null)
            isWiFi = info.getType() == ConnectivityManager.TYPE_WIFI;

        String apiKey = isWiFi ? "YOUR_FYBER_SECURITY_TOKEN_WIFI" : "YOUR_FYBER_SECURITY_TOKEN_MOBILE";

        Map<String, String> data = new HashMap<>();
        data.put("android_id", androidId);
        data.put("appid", getString(isWiFi ? R.string.fyber_advertiser_appid : R.string.fyber_advertiser_appid2));
        data.put("device_id", CommonUtil.getImei(context));
        data.put("google_ad_id", mGoogleAdid);
        data.put("locale", Locale.getDefault().getLanguage());
        data.put("mac_address", "02:00:00:00:00:00");
        data.put("offer_types", "100,101,102,103,104,105,106,107,108,109,110,111,112,113");
        // Unix time in seconds.
        data.put("timestamp", String.valueOf(new Long(new Date().getTime()/1000)));
        data.put("uid", uid);
        data.put("os_version", Build.VERSION.RELEASE);

        // Parameters are sorted by key and joined as key=value pairs with "&"; the same string is
        // then signed, so order and content must match exactly.
        String utfStr = Stream.of(data).sortBy(entry -> entry.getKey())
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));

        // Example: for "appid=7&uid=u" and key K, hashkey is the SHA-1 of "appid=7&uid=u&K".
        String sponserUrl = utfStr + "&hashkey=" + SignatureTools.generateSHA1ForString(utfStr + "&" + apiKey);

        getApiOffer(1, SalesPoint.getInstance(getActivity()).getValue("sponsorbay_point"), getResources().getString(R.string.sponser_url) + "?" + sponserUrl,
                "offers", "title", "teaser", "payout", null, "link");
    }

    /**
     * Synchronized because each response calls it; returns early when the activity is gone or
     * finishing.
     */
    synchronized void makeView() {

        if(getActivity() == null || getActivity().isFinishing())
            return;

        Activity context = getActivity();
        LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();

        Stream.of(mOfferDatas).map(data->{
            // Ranking score is the weighted price times getPayoutWeight, e.g. a type 9 offer at
            // 1000 scores 20, while a type 55 offer at 30 scores 30 and ranks above it.
            data.sort = data.price * getPayoutWeight(data.type, data.orgData);
            data.simpleTitle = CommonUtil.getOfferSimpleTitle(data.title);
            return data;
        }).filter(data -> {
            // Types 65 and 67 skip the hidden-title check and are always kept.
            if(data.type == 65)
                return true;

            if(data.type == 67)
                return true;

            // 미노출 광고 필터링
            return Stream.of(mAbandonOffer).filter(title -> {
                return data.getSimpleTitle().contains(title);
            }).toList().size() == 0;
        })
        .sortBy(data->-data.sort).forEachIndexed((i, data) -> {
            // Rows built by an earlier call are not inflated again.
            if(data.isAdded)
                return;

                    View item = inflater.inflate(R.layout.whaffpicks_item, null);

                    ImageView imgIcon = (ImageView) item.findViewById(R.id.imgIcon);

                    TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
                    TextView txtDesc = (TextView) item.findViewById(R.id.txtDescription);
                    TextView txtEarn = (TextView) item.findViewById(R.id.txtEarnning);
                    Button linkBtn = (Button)item.findViewById(R.id.supportLink);

                    // Child views are made non-focusable so the row itself takes the click.
                    imgIcon.setFocusable(false);
                    txtTitle.setFocusable(false);
                    txtDesc.setFocusable(false);
                    txtEarn.setFocusable(false);

                    txtTitle.setText(data.title + "");

                    txtDesc.setText(data.description);
                    txtEarn.setText(context.getString(R.string.price_free_earned, CurrencyConverter.ConvertString(context, data.price)));

                    // Icon loading is posted to the main handler and skipped if the activity is
                    // finishing by then; empty or null URLs keep the layout's default icon.
                    MainActivity.handler.post(() -> {
                        if (!context.isFinishing()) {
                            if (data.iconUrl != null && !"".equals(data.iconUrl)) {
                                glideRequestManager.load(data.iconUrl).placeholder(R.drawable.default_icon).into(imgIcon);
                            }
                        }
                    });

                    // Type 1 and 56 rows may show a support button, depending on the stored click
                    // list.
                    if(data.type == 1){
                        setSponsorpaySupportLink(linkBtn, data.orgData.optString("offer_id"));
                    }
                    if(data.type == 56) {
                        setNativeXSupportLInk(linkBtn, data.orgData.optString("id"));
                    }
                    // Types 65 and 67 hide the earnings text and use a bundled icon.
                    if (data.type == 65) {
                        txtEarn.setVisibility(View.GONE);
                        imgIcon.setImageResource(R.drawable.other_fyber);
                    }
                    if (data.type == 67) {
                        txtEarn.setVisibility(View.GONE);
                        imgIcon.setImageResource(R.drawable.other_appnext);
                    }

                    // The tag carries the offer so itemClick and the duplicate pass below can read
                    // it back.
                    item.setTag(data);
                    item.setOnClickListener(itemClick);
                    mScrollWrapper.addView(item, i);
                    // The flag takes the fragment's allow-return-transition-overlap value; when
                    // true, later makeView calls skip this offer.
                    data.isAdded = getAllowReturnTransitionOverlap();
        });

        // Drop items whose simple title already appears earlier in the list
        int count = mScrollWrapper.getChildCount();
        List<String> titles = new ArrayList<>();
        List<View> removeItems = new ArrayList<>();
        // Rows are visited in layout order, so the first row with a given simple title stays, e.g.
        // matching titles at positions 2 and 5 lose the row at 5.
        for (int i=0; i < count; i++) {
            View removeView = mScrollWrapper.getChildAt(i);
            if(removeView == null || removeView.getTag() == null) {
                continue;
            }
            TorlerioPicksData data = (TorlerioPicksData) removeView.getTag();

            if (titles.contains(data.getSimpleTitle())) {
                removeItems.add(removeView);
                // The offer is also dropped from the list so later makeView calls do not rank it
                // again.
                mOfferDatas.remove(data);
            }
            else {

                 titles.add(data.getSimpleTitle());
            }
        }

        // Removal waits until the scan ends so the indexes used by getChildAt stay valid.
        for(View item : removeItems) {
            mScrollWrapper.removeView(item);
        }
    }

    /**
     * Shared by every row. Nothing happens unless the login check passes; type 9 goes through
     * tnkEvent, type 1 first records its offer_id, and all others open linkUrl in
     * LinkWebViewActivity.
     */
    View.OnClickListener itemClick = view -> {
        if(!LoginPopup.checkLoginForPopUp(getActivity()))
            return;

        TorlerioPicksData data = (TorlerioPicksData) view.getTag();
        String offerId;
        switch (data.type) {
            case 9:
                tnkEvent(data);
                return;
            case 1:
                offerId = data.orgData.optString("offer_id");
                setFyberClickData(getActivity(), offerId);
                break;
        }

        Intent intent = new Intent(getActivity(), LinkWebViewActivity.class);
        intent.putExtra("url", data.linkUrl);
        getActivity().startActivity(intent);
    };

    /**
     * Shows the button only if this offer_id is in the stored click list and a support URL was
     * received from a type 1 response.
     */
    void setSponsorpaySupportLink(Button supportLink, String offerId){
        Activity activity = getActivity();
        String[] clickIds = getFyberClickData(activity);
        long cnt = 0;
        boolean isClick = false;
        if(clickIds != null) {
            cnt = Stream.of(clickIds).filter(id -> id.equals(offerId)).count();
            isClick = cnt > 0 ? true : false;
        }

        if(isClick && MainActivity.FyberSupportUrl != null) {
            supportLink.setVisibility(View.VISIBLE);
            supportLink.setOnClickListener(v -> {
                Intent intent = new Intent(activity, LinkWebViewActivity.class);
                intent.putExtra("url", MainActivity.FyberSupportUrl);
                activity.startActivity(intent);
            });
        }
    }

    /**
     * Uses the same stored click list as type 1, matched against the offer's "id"; the page opens
     * via ACTION_VIEW rather than the in-app web view.
     */
    public void setNativeXSupportLInk(Button supportLink, String offerId) {
        Activity activity = getActivity();
        String[] clickIds = getFyberClickData(activity);
        long cnt = 0;
        boolean isClick = false;
        if(clickIds != null){
            cnt = Stream.of(clickIds).filter(id -> id.equals(offerId)).count();
            isClick = cnt > 0 ? true : false;
        }

        if(isClick) {
            supportLink.setVisibility(View.VISIBLE);
            supportLink.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(NATIVEX_SUPPORT_URL));
                activity.startActivity(i);
            });
        }
    }

    /**
     * Builds the TNK click request: an encrypted user id, then the client IP from the host server,
     * then a TNK URL wrapped in the host's result endpoint.
     */
    void tnkEvent(TorlerioPicksData data) {
        SharedPreferences pref = getActivity().getSharedPreferences("myPrifle", 0);
        String encImei = "";
        String mid = CommonUtil.getImei(getActivity());
        String macaddr = pref.getString("wifiMacAddr", "");
        try {
            // Without a device id, the marker plus the stored MAC value is encrypted instead; on
            // failure the user id stays empty.
            if(mid == null || mid.equals("")) {
                encImei = TnkEncryption.encryptAES("wf" + macaddr);
            }
            else {
                encImei = TnkEncryption.encryptAES(mid);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        final String uid = encImei;
        HttpUtil.getHttpJson(getString(R.string.host) + "product/ip", null, JSONObject.class, (res, max) -> {
            // Nothing happens if the IP lookup fails or the fragment has detached meanwhile.
            if(res != null && getActivity() != null) {
                String ip = ((JSONObject) res).optString("ip");
                String adid = pref.getString("googleplay_adid", "");
                String appId = data.orgData.optString("app_id");
                String actionId = data.orgData.optString("actn_id");
                String pkageName = data.orgData.optString("app_pkg");

                String url = getActivity().getString(R.string.tnk_request_url) + "pid=YOUR_TNK_PID&";
                url += "adid=" + adid + "&";
                url += "app_id=" + appId + "&";
                url += "user_id=" + uid + "&";
                url += "md_user_nm=" + LoginInfo.getIdForCallBack(getActivity()) + "&";
                url += "ip_addr=" + ip;
                // The whole TNK URL is URL-encoded into one query value of the host endpoint.
                url = getActivity().getString(R.string.host) + "tnk/GetTnkResultUrl?tnkUrl=" + CommonUtil.urlencode(url);

                // An actn_id of 0 stores the app id and package with status 0 in the local TNK
                // list before the link opens.
                int aId = Integer.parseInt(actionId);
                if (aId == 0) {
                    TnkTempListDao dao = new TnkTempListDao(getContext());
                    TNKDto dto = new TNKDto();
                    dto.setApp_id(appId);
                    dto.setPackgeName(pkageName);
                    dto.setStatus(0);
                    dao.insertAppItem(dto);
                    dao.close();
                }

                tnkLink(url);
            }
        });
    }

    /**
     * Asks the host to resolve the TNK URL; errorCode 0 opens RetUrl, any other code shows its
     * message through ReslutCode.
     */
    void tnkLink(String url) {

        HttpUtil.getHttpJson(url, null, JSONObject.class, (res, max) -> {
            if(res == null || getActivity() == null)
                return;

            JSONObject json = ((JSONObject) res);

            try {
                // Any status other than 200 is shown as an already-completed offer without reading
                // the body.
                if(max != 200) {
                    Toast.makeText(getActivity(), R.string.aleady_complete_offer, Toast.LENGTH_SHORT).show();
                    return;
                }
                int errorCode = json.getInt("errorCode");
                if (errorCode == 0) {
                    json = json.getJSONObject("data");
                    String link = json.getString("RetUrl");
                    Intent intent = new Intent(getActivity(), LinkWebViewActivity.class);
                    intent.putExtra("url", link);
                    getActivity().startActivity(intent);
                } else {
                    ReslutCode.showErrorMSG(getActivity(), json.getInt("errorCode"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Looks up the views that createTorlerioPicks and makeView use; the progress bar starts
     * hidden.
     */
    private void initUI() {
        mProgressBar = (ProgressBar) mMainView.findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        mScrollWrapper = (LinearLayout) mMainView.findViewById(R.id.scrollWrapper);

        btnPayout = mMainView.findViewById(R.id.btnPayout);
        txtEarn = mMainView.findViewById(R.id.txtEarn);
    }

    /**
     * Appends the id to a comma-separated list in preferences. Once the stored string reaches 1000
     * characters it is cleared first, so the list then holds only this id.
     */
    public void setFyberClickData(Activity activity, String offerId) {
        SharedPreferences pref = activity.getSharedPreferences("FyberClickCheck", 0);
        String clickIds = pref.getString("clickIds", "");
        int maxCnt = 1000;
        if(clickIds.length() >= maxCnt){
            pref.edit().remove("clickIds").apply();
            clickIds = "";
        }
        if(!clickIds.equals(""))
            clickIds += ",";
        clickIds += offerId;

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("clickIds", clickIds);
        // commit writes synchronously, so a support button built right after sees this click.
        editor.commit();
    }

    /**
     * Returns null when no clicks are stored, otherwise the ids split on commas.
     */
    public String[] getFyberClickData(Activity activity) {
        String strClickArr = activity.getSharedPreferences("FyberClickCheck", 0).getString("clickIds", "");
        if(strClickArr.equals(""))
            return null;

        String[] arrClick = strClickArr.split(",");
        return arrClick;
    }

    /**
     * Ranking multiplier: type 9 gets 0.001 for os_type "W", 0.002 for a flagged app name and 0.02
     * otherwise; types 21 and 17 get 0.02; all other types get 1.
     */
    private float getPayoutWeight(int type, JSONObject data){
        switch (type) {
            case 9:
            {
                if(data.optString("os_type").equals("W"))
                    return 1f * 0.001f;

                List<String> list = Stream.of(mBadAdvertise).filter(text -> {
                    return data.optString("app_nm").contains(text);
                }).toList();
                if(list.size() > 0)
                    return 1f * 0.002f;
            }
                break;
            case 21:
                return 0.02f;
            case 17:
                break;
            default:
                return 1f;
        }
        return 1f * 0.02f;
    }

    /**
     * Starts the rewarded video intent prepared in MainActivity, or shows an error toast if none
     * is set.
     */
    private void showFyberVideo(){
        if(MainActivity.rewardedVideoIntent != null) {
            startActivity(MainActivity.rewardedVideoIntent);
        }else{
            Toast.makeText(getActivity(), getActivity().getResources().getString( R.string.fyber_error_toast), Toast.LENGTH_SHORT).show();
        }
    }

}
