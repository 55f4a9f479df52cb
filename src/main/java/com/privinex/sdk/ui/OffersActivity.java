/*
 * Runs an offer-wall screen that lists surveys and paged offers in a grid and reacts when the user
 * returns from an offer, survey, video or profile flow. A caller builds the launch intent with one
 * of the static factory methods; onCreate copies its ids into static fields of AdscendAPI and
 * starts DeviceIDTask. That task reads the advertising ID, fetches the profile, calls loadSurveys,
 * and loadSurveys calls loadMoreOffers, so each load runs in that order. Rows live in the static
 * datasource list that OffersAdapter wraps; every change to it is followed by
 * notifyDataSetChanged, and the adapter asks for the next page when the last row is drawn.
 * onActivityResult matches the request codes below to reload or update the list, while
 * loadingOffers blocks overlapping page requests and row taps.
 */
package com.privinex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Category;
import com.privinex.sdk.rest.model.Data;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.model.Sort;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.rest.video.ADRequestListenerOffer;
import com.privinex.sdk.rest.video.AdscendVideoAPI;
import com.privinex.sdk.util.CompletedOfferRequestListener;
import com.privinex.sdk.util.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OffersActivity extends AppCompatActivity {

    /**
     * Built from the runtime class's simple name through Util.tag and used by most Log.d calls
     * here; the completed-transaction callbacks log under their own fixed tag instead.
     */
    private final String TAG = Util.tag(getClass().getSimpleName());

    /**
     * Key names for entries a caller may put in the optional params Hashtable; those entries are
     * merged last into every offer request. The fields are static but not final.
     */
    public static String
            SUB_ID2 = "subid2",
            SUB_ID3 = "subid3",
            SUB_ID4 = "subid4";

    /**
     * Key for the age range entry of the optional params; its values are the strings below, mapped
     * as the next comment states.
     */
    public static String AGE_RANGE = "age_range_id";
    // 1 = 18 to 35, 2 = 35 to 45, 3 = 45 to 55, 4 = 55 to 65, 5 = 65+
    public static String
            AGE_18_TO_35 = "1",
            AGE_35_TO_45 = "2",
            AGE_45_TO_55 = "3",
            AGE_55_TO_65 = "4",
            AGE_65 = "5";

    /**
     * Key for the gender entry of the optional params, taking GENDER_MALE or GENDER_FEMALE as its
     * value.
     */
    public static String GENDER = "gender";

    public static String GENDER_MALE = "m", GENDER_FEMALE = "f";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the flows apart only by
     * these values, so they must stay distinct.
     */
    private static final int FILTERS_ACTIVITY_CALLBACK = 1;
    private static final int OFFER_COMPLETE_CALLBACK = 2;
    private static final int PLAY_REWARDED_VIDEO = 3;
    private static final int REWARD_VIDEO_OFFER_INSTALL = 4;
    public static final int SURVEY_COMPLETE_CALLBACK = 5;
    public static final int CREATE_PROFILE_FROM_OFFER_WALL_CALLBACK = 6;
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private TextView mNoOffersAvailable;
    /**
     * Running total of returnCount from successful offer pages, sent as the paging offset; every
     * reload sets it back to 0 and clears datasource with it.
     */
    private int offset;
    /**
     * Set while an offer request is in flight. It makes loadMoreOffers return at once and makes
     * every row button ignore taps, so the list is not edited in the middle of a load.
     */
    private boolean loadingOffers;
    /**
     * Becomes true after any non-204 page and false after a 204; the adapter only asks for the
     * next page while it is true, so nothing pages before the first response.
     */
    private boolean moreOffersAvailable;
    /**
     * True only when the profile returned at least one survey; the adapter uses it to draw a
     * Survey-type row either as a survey or as a create-profile row.
     */
    private boolean surveysAvailable;

    /**
     * Set to true from the fetched profile and never set back to false here; it controls whether a
     * placeholder Survey is added and whether create-profile rows are drawn.
     */
    private boolean isProfileSurveysOn;
    /**
     * True whenever the survey request answered with anything other than 404; loadMoreOffers then
     * drops a Survey left at index 0 when no surveys were found.
     */
    private boolean isSurveyProfileExist;

    private OffersAdapter mAdapter;

    /**
     * Static, so a sort or category picked in FiltersActivity carries over to later launches in
     * the same process; onCreate applies the defaults only when these are null.
     */
    private static Category selectedCategory;
    private static Sort selectedSort;
    /**
     * Filled by DeviceIDTask, with empty strings when the ID cannot be read. loadMoreOffers calls
     * length() on both, so they must be set before the first page is requested, which the onCreate
     * load order ensures.
     */
    private static String adID, limitTracking;
    /**
     * Recreated in each onCreate and handed to the adapter as its backing list, so clear, add and
     * remove here followed by notifyDataSetChanged redraw the grid.
     */
    private static List<Data> datasource;

    public static List<Category> categories;

    /**
     * Empty unless the intent carried the optional params JSON; its entries are put into every
     * offer request after the built-in parameters.
     */
    private Hashtable<String, String> optionalParams = new Hashtable<>();

    /**
     * Offer id reported by the rewarded-video player on return; the matching offer's credits
     * button then opens its app click URL instead of playing the video again.
     */
    private String videoWatchedOfferId =null;
    /**
     * Copied from the offer with specialOfferId when a page contains it, and shown on the
     * create-profile row.
     */
    private String currencyCount = "";

    /**
     * The offer with this id is taken out of the list after every page; only its currency count is
     * kept, for the create-profile row.
     */
    private String specialOfferId = "115518";
    /**
     * Public static flag that each onCreate resets to false.
     */
    public static boolean isWatch;

    /**
     * Packs the three ids under the extra keys that onCreate reads back; the other factory methods
     * all start from this one.
     */
    public static Intent getIntentForOfferWall(Context source, String inPubId, String inAdWallId, String inSubId1){
        Intent i = new Intent(source, OffersActivity.class);
        i.putExtra("pub_Id",inPubId);
        i.putExtra("adwall_Id",inAdWallId);
        i.putExtra("sub_id1",inSubId1);
        return i;
    }

    /**
     * Intent extras here carry strings, so the Hashtable travels as JSON; for example {gender=f,
     * age_range_id=2} becomes a JSON object string that onCreate parses back into a Hashtable.
     */
    public static Intent getIntentForOfferWall(Context source, String inPubId, String inAdWallId, String inSubId1, Hashtable<String, String> optionalParams){
        Intent i = getIntentForOfferWall(source, inPubId, inAdWallId, inSubId1);
        Gson gson = new Gson();
        String optionalJson = gson.toJson(optionalParams);
        i.putExtra("optional_params",optionalJson);
        return i;
    }

    /**
     * Adds the is_unity extra; onCreate only checks that it is present, so any value sets
     * AdscendAPI.isUnity to true.
     */
    public static Intent unityIntentForOfferWall(Context source, String inPubId, String inAdWallId, String inSubId1){
        Intent i = getIntentForOfferWall(source, inPubId, inAdWallId, inSubId1);
        i.putExtra("is_unity","1");
        return i;
    }

    public static Intent unityIntentForOfferWall(Context source, String inPubId, String inAdWallId, String inSubId1,
                                                 Hashtable<String, String> optionalParams){
        Intent i = getIntentForOfferWall(source, inPubId, inAdWallId, inSubId1, optionalParams);
        i.putExtra("is_unity","1");
        return i;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_offers);

        mGridView = (GridView)findViewById(R.id.activity_offers_collectionview);
        mNoOffersAvailable = (TextView)findViewById(R.id.activity_offers_not_available);
        mProgressBar = (ProgressBar)findViewById(R.id.activity_offers_progressbar);

        Toolbar mToolbar = (Toolbar)findViewById(R.id.activity_offers_toolbar);
        setSupportActionBar(mToolbar);
        setTitle("");

        ViewGroup adscendLogo = (ViewGroup) findViewById(R.id.adscend_logo_root);
        adscendLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browser = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://offerwall.example/publishers"));
                startActivity(browser);
            }
        });

        // Paging state is reset and a new list created before the adapter is built, so the adapter
        // is bound to the fresh list and not to one left from an earlier instance.
        offset = 0;
        datasource = new ArrayList<Data>();
        isWatch = false;

        // Resource 0 is enough because getView inflates its own layouts for each row type.
        mAdapter = new OffersAdapter(this, 0, datasource);
        mGridView.setAdapter(mAdapter);

        // Default sort by is Popularity
        if (selectedSort == null) {
            selectedSort = new Sort("Popularity", "popularity");
        }

        // Default category is All_CATEGORIES
        if (selectedCategory == null) {
            selectedCategory = new Category(FiltersActivity.All_CATEGORIES);
        }

        // Expects the extras put by the factory methods above; the ids are stored in static fields
        // of AdscendAPI, which every request and child activity below reads.
        Bundle extras = getIntent().getExtras();
        AdscendAPI.pubId = extras.getString("pub_Id");
        AdscendAPI.adwallId = extras.getString("adwall_Id");
        AdscendAPI.subId1 = extras.getString("sub_id1");

        String optionalJson = extras.getString("optional_params");
        if(optionalJson != null){
            Gson gson = new Gson();
            // Parsed with the raw Hashtable.class; JSON string values come back as Java Strings,
            // as the request parameters need.
            optionalParams = gson.fromJson(optionalJson, Hashtable.class);
        }

        if(extras.getString("is_unity")!=null){
            AdscendAPI.isUnity = true;
        }
        //hardcoded product id for market research
        AdscendAPI.productIdMr = "4";
        // Starts the load chain: advertising ID, then profile, then surveys, then the first offer
        // page.
        new DeviceIDTask().execute();
    }

    /**
     * Shows a no-connection dialog whose OK button only dismisses it. The isFinishing check keeps
     * a late network callback from showing a dialog on an activity that is closing.
     */
    private void showFailureAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.check_internet)
                .setTitle(R.string.no_connection);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.adscend_menu_offers, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows when the screen comes back to the front, so changes made to offers
        // while away, such as setVideoWatch, appear.
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The current sort and category go out as JSON; FiltersActivity sends the chosen pair back
        // under the same keys, which onActivityResult reads.
        if (id == R.id.action_sort) {
            Intent i = new Intent(this, FiltersActivity.class);
            i.putExtra(FiltersActivity.selected_sort, new Gson().toJson(selectedSort));
            i.putExtra(FiltersActivity.selected_category, new Gson().toJson(selectedCategory));
            startActivityForResult(i, FILTERS_ACTIVITY_CALLBACK);
            return true;
        }

        // Opens the support screen without waiting for a result.
        if(id == R.id.action_support){
            Intent i = new Intent(this, SupportActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the filters replaces the static sort and category; the list is
        // then rebuilt from surveys onward so survey rows stay first.
        if(requestCode == FILTERS_ACTIVITY_CALLBACK && resultCode == Activity.RESULT_OK){
            Bundle extras = data.getExtras();
            Gson gson = new Gson();
            String sortJson = extras.getString(FiltersActivity.selected_sort);
            String categoryJson = extras.getString(FiltersActivity.selected_category);

            selectedSort = gson.fromJson(sortJson, Sort.class);
            selectedCategory = gson.fromJson(categoryJson, Category.class);

            // refresh
            datasource.clear();
            offset = 0;
            mAdapter.notifyDataSetChanged();
            loadSurveys();
        }



        // There is no resultCode check, so any return from an offer's click URL asks the wrapper
        // for completed transactions, shows a toast for each, then reloads.
        if (requestCode == OFFER_COMPLETE_CALLBACK ) {

            CompletedOfferRequestListener callback = new CompletedOfferRequestListener() {
                @Override
                public void onSuccess(ArrayList<Map<String, String>> maps) {

                    if (maps != null) {
                        for (Map<String, String> map : maps) {

                            // Each entry is removed as it is read, so the maps are emptied. A map
                            // with values 50 and Coins gives a toast such as "Completed offer with
                            // currency: 50 Coins ", in the map's iteration order.
                            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                            StringBuilder stringBuilder = new StringBuilder();
                            // the toast shows only the map values

                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                stringBuilder.append(entry.getValue());
                                stringBuilder.append(" ");
                                iter.remove();
                            }

                            Toast.makeText(OffersActivity.this,"Completed offer with currency: " + stringBuilder.toString(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    // Only offers are fetched again from offset 0; survey rows removed by the
                    // clear return only on a full reload through loadSurveys.
                    offset = 0;
                    datasource.clear();
                    mAdapter.notifyDataSetChanged();
                    loadMoreOffers();

                }

                @Override
                public void onFailure(Object maps) {
                    Log.d("PriviNexWrapper", "getCompletedOffers onFailure()");
                }
            };

            PriviNexWrapper.getCompletedTransactions(getApplicationContext(), AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, callback);
        }


        // Only an OK result counts. fromBrowser true means the user was sent on from the player,
        // so the whole list reloads; otherwise the offer with the returned id, compared without
        // case, is marked watched and completion toasts are shown without reloading.
        if (requestCode == PLAY_REWARDED_VIDEO ) {

            if ( resultCode == Activity.RESULT_OK ) {

                Bundle extras1 = data.getExtras();
                boolean openTheBrowser = extras1.getBoolean("fromBrowser", false);

                if(openTheBrowser){
                    refreshOffers();
                }else{
                    videoWatchedOfferId = extras1.getString("OfferId");

                    for(Data offer : datasource){
                        if(offer instanceof Offer){
                            Offer offerObj = (Offer) offer;
                            if (videoWatchedOfferId != null && videoWatchedOfferId.equalsIgnoreCase(offerObj.getOfferId())) {
                                ((Offer) offer).setVideoWatch( true );
                            }
                        }
                    }

                    showCompletedRVOffersMessage();
                }
            }
        }



        // The same completion check as for offers, run on return from a survey's click URL,
        // followed by the same offer-only reload.
        if (requestCode == SURVEY_COMPLETE_CALLBACK ) {

            CompletedOfferRequestListener callback = new CompletedOfferRequestListener() {
                @Override
                public void onSuccess(ArrayList<Map<String, String>> maps) {

                    if (maps != null) {
                        for (Map<String, String> map : maps) {

                            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                            StringBuilder stringBuilder = new StringBuilder();
                            // the toast shows only the map values
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                stringBuilder.append(entry.getValue());
                                stringBuilder.append(" ");
                                iter.remove();
                            }
                            Toast.makeText(OffersActivity.this,"Completed offer with currency: " + stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    datasource.clear();
                    offset = 0;
                    mAdapter.notifyDataSetChanged();
                    loadMoreOffers();

                }

                @Override
                public void onFailure(Object maps) {
                    Log.d("PriviNexWrapper", "getCompletedOffers onFailure()");
                }
            };
            PriviNexWrapper.getCompletedTransactions(getApplicationContext(), AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, callback);
        }


        // After the profile flow, the list is rebuilt from DeviceIDTask so that the profile flag
        // and the surveys match the new profile; resultCode is not checked.
        if(requestCode == CREATE_PROFILE_FROM_OFFER_WALL_CALLBACK){
            datasource.clear();
            offset = 0;
            mAdapter.notifyDataSetChanged();
            new DeviceIDTask().execute();

        }
        // Return from a watched offer's app click URL triggers a full reload, surveys included.
        if(requestCode == REWARD_VIDEO_OFFER_INSTALL){
            refreshOffers();
        }

    }

    /**
     * Loads the surveys, then the offers.
     */
    private void loadSurveys() {

        // The survey request sends an empty Hashtable, so optionalParams never reach it. Each
        // outcome, including failure, ends in loadMoreOffers, so offers load even when surveys
        // fail.
        mProgressBar.setVisibility(View.VISIBLE);

        AdscendAPI.getAdscendAPI().getSurveys(
                getApplicationContext(),
                AdscendAPI.pubId,
                AdscendAPI.adwallId,
                AdscendAPI.subId1,
                new Hashtable<String, String>(),
                new ADRequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        // A 404 means no user profile. A placeholder Survey is added only when
                        // profile surveys are on, and since surveysAvailable is false the adapter
                        // draws it as a create-profile row.
                        if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            Log.d(TAG, "user profile doesn't exists");
                            surveysAvailable = false;
                            isSurveyProfileExist = false;
                            mProgressBar.setVisibility(View.INVISIBLE);
                            Survey temp  = new Survey();
                            if(isProfileSurveysOn){
                                datasource.add(temp);
                            }
                        }else{
                            isSurveyProfileExist = true;
                            mProgressBar.setVisibility(View.INVISIBLE);
                            // The success response is cast to a list of Data; entries taken from
                            // it are removed, so it is consumed.
                            List<Data> surveyList = (List<Data>)response;

                            // If the profile exists but has no surveys, a placeholder Survey takes
                            // the first slot when profile surveys are on, and is drawn as a
                            // create-profile row. surveysAvailable is false in that case.
                            if(surveyList.size() > 0){
                                surveysAvailable = true;
                            }else{
                                // no surveys for the profile to show
                                // create a dummy survey object and add it .
                                surveysAvailable = false;
                                Survey temp  = new Survey();
                                if(isProfileSurveysOn){
                                    datasource.add(temp);
                                }
                            }
                            // show at most two surveys
                            if(surveyList.size() > 0){
                                Data temp = surveyList.remove(0);
                                datasource.add(temp);
                            }
                            if(surveyList.size() > 0){
                                Data temp = surveyList.remove(0);
                                datasource.add(temp);
                            }
                        }

                        loadMoreOffers();
                    }

                    @Override
                    public void onFailure(int statusCode, Object response) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        loadMoreOffers();
                    }
                });
    }

    public void loadMoreOffers() {

        // Returns at once while a page is loading, so the last-row trigger firing again during a
        // load does not send a duplicate request.
        if (loadingOffers) {
            return;
        }
        loadingOffers = true;
        mProgressBar.setVisibility(View.VISIBLE);
        ADRequestListenerOffer callback = new ADRequestListenerOffer() {
            @Override
            public void onSuccess(int statusCode, Object response, int returnCount) {
                // 204 means the server has no more offers; paging stops, and the empty message
                // shows only if no rows at all were loaded.
                if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    moreOffersAvailable = false;
                    loadingOffers = false;
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Log.d(TAG, "204 Received, Offers Complete");
                    if (datasource.size() == 0) {
                        mNoOffersAvailable.setVisibility(View.VISIBLE);
                    }
                } else {
                    moreOffersAvailable = true;
                    // The offset grows by the server's returnCount, not by the rows added. From
                    // offset 0, a page with returnCount 20 that holds the special offer adds 19
                    // rows but moves offset to 20.
                    offset = offset + returnCount;
                    // When a profile exists but has no surveys, a Survey at index 0 is removed
                    // before each page is added.
                    if(isSurveyProfileExist){
                        if(!surveysAvailable){
                            if(datasource != null && datasource.size() > 0 && datasource.get(0) instanceof Survey){
                                datasource.remove(0);
                            }
                        }
                    }
                    datasource.addAll((List<Offer>)response);
                    Offer specialOffer = null;

                    // Scans the whole list, not just the new page, and stops at the first offer
                    // whose id matches specialOfferId without regard to case.
                    for (Data data : datasource) {
                        if (!(data instanceof Offer)) {
                            continue;
                        }

                        Offer offer = (Offer) data;
                        if (offer.getOfferId().equalsIgnoreCase(specialOfferId)) {
                            specialOffer = offer;
                            currencyCount = offer.getCurrencyCount();
                            break;
                        }
                    }

                    // remove(Object) drops the first element equal to the match, and the list has
                    // to be redrawn afterwards.
                    if (specialOffer != null) {
                        datasource.remove(specialOffer);
                    }

                    mAdapter.notifyDataSetChanged();

                    loadingOffers = false;
                    mProgressBar.setVisibility(View.INVISIBLE);

                    // Hides or shows the no-offers message according to whether any rows remain
                    // after the special offer is removed.
                    if (datasource.size() == 0) {
                        mNoOffersAvailable.setVisibility(View.VISIBLE);
                    } else {
                        mNoOffersAvailable.setVisibility(View.INVISIBLE);
                    }


                }
            }

            @Override
            public void onFailure(int statusCode, Object response) {
                Log.d(TAG, "loadMoreOffers onFailure()");
                loadingOffers = false;
                mProgressBar.setVisibility(View.INVISIBLE);
                showFailureAlert();
            }
        };

        Hashtable<String, String> requestParams = new Hashtable<String, String>();

        // The parameters are rebuilt on every call from the current sort, category and device
        // values.
        requestParams.put("sort_by", selectedSort.value);
        // Device and limit_tracking are sent only when DeviceIDTask managed to read them; its
        // fallback leaves both empty, so both are then left out.
        if(adID.length() > 0){
            requestParams.put("device", adID);
        }
        if(limitTracking.length() > 0){
            requestParams.put("limit_tracking", limitTracking);
        }
        // Featured sends featured_only=1 with no category, All categories sends no filter, and any
        // other category sends its category_id.
        if (selectedCategory.categoryName.equals(FiltersActivity.FEATURED)){
            requestParams.put("featured_only", "1");
        }else if (!selectedCategory.categoryName.equals(FiltersActivity.All_CATEGORIES)) {
            requestParams.put("category_id", selectedCategory.categoryId);
        }

        // putAll the optionalParams needs to be last because we want them to override
        // anything we've set in the requestParams  (example, age_range_id, gender )
        requestParams.putAll(optionalParams);

        // The offset goes as a string, e.g. "40" after two pages that each had returnCount 20.
        AdscendAPI.getAdscendAPI().getOffers(
                getApplicationContext(),
                AdscendAPI.pubId,
                AdscendAPI.adwallId,
                AdscendAPI.subId1,
                ""+offset,
                requestParams,
                callback);
    }

    /**
     * Full reload used after the video and install flows: clears rows and offset, then loads
     * surveys and offers in order.
     */
    public void refreshOffers() {

        datasource.clear();
        offset = 0;

        mAdapter.notifyDataSetChanged();
        loadSurveys();
    }

    /**
     * Draws Survey entries and Offer entries with separate layouts; a Survey entry is drawn as a
     * survey or as a create-profile row depending on the activity's flags.
     */
    private class OffersAdapter extends ArrayAdapter<Data> {

        private static final int ITEM_TYPE_SURVEY = 0;
        private static final int ITEM_TYPE_OFFER = 1;

        public OffersAdapter(Context context, int resource, List<Data> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the shared datasource directly; on an empty list it returns -1, which getView
            // sends to its final branch.
            if(datasource.size()>0){
                return datasource.get(position) instanceof Survey ? ITEM_TYPE_SURVEY : ITEM_TYPE_OFFER;
            }
            else{
                return -1;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v;
            // Offer rows always inflate a new view instead of reusing convertView, and each click
            // listener keeps the position it was built for.
            final int type = getItemViewType(position);
            if(type == ITEM_TYPE_OFFER){
                Data item = getItem(position);
                OfferView view = (OfferView) LayoutInflater.from(getContext()).inflate(R.layout.adscend_offers_list_item, null);
                view.setModel((Offer) item);
                view.creditsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Taps are ignored while a page loads, because the list may change under
                        // the captured position.
                        if (loadingOffers) {
                            return;
                        }


                        final Offer offer = (Offer)(getItem(position));

                        // A video watched in this session sends the user to its app click URL,
                        // with REWARD_VIDEO_OFFER_INSTALL so the return triggers a full reload.
                        if(offer !=null && offer.getRewardedVideo()!= null && videoWatchedOfferId != null && videoWatchedOfferId.equalsIgnoreCase(offer.getOfferId())){
                            Intent browser = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(offer.getRewardedVideo().app_click_url));
                            startActivityForResult(browser, REWARD_VIDEO_OFFER_INSTALL);
                        }

                        else // rewarded video not watched yet
                        if(offer !=null && offer.getRewardedVideo()!= null && !offer.is_watch)
                        {
                            if(offer.clickURL!=null){
                                AdscendVideoAPI.getAdscendAPI().makePOST(offer.clickURL, new ADRequestListener() {
                                    @Override
                                    public void onSuccess(int statusCode, Object response) {
                                        Log.d(TAG,"postback onSuccess()");
                                        // On a successful postback, sets this activity's result
                                        // for whatever started it.
                                        setResult(Activity.RESULT_OK);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Object response) {
                                        Log.d(TAG,"postback onFailure()");
                                    }
                                });
                            }
                            Intent intent = RewardedVideoPlayActivity.getIntentForRewardedVideo(OffersActivity.this,
                                    AdscendAPI.pubId,
                                    AdscendAPI.adwallId,
                                    AdscendAPI.subId1);
                            RewardedVideoPlayActivity.setRewardVideo(offer);
                            startActivityForResult(intent, PLAY_REWARDED_VIDEO);



                        }else{

                            // Plain offers open their click URL in a browser;
                            // OFFER_COMPLETE_CALLBACK makes the return check for completed
                            // transactions.
                            Intent browser = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(offer.clickURL));
                            startActivityForResult(browser, OFFER_COMPLETE_CALLBACK);
                        }

                    }
                });

                // The play button always opens the player, posting the click URL first when
                // present, and unlike the credits button it does not check whether the video was
                // watched.
                view.rewardVideoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {


                        if (loadingOffers) {
                            return;
                        }
                        final Offer offer = (Offer)(getItem(position));

                        if(offer !=null && offer.clickURL!=null){
                            Log.d(TAG, "click url: " + offer.clickURL);
                            AdscendVideoAPI.getAdscendAPI().makePOST(offer.clickURL, new ADRequestListener() {
                                @Override
                                public void onSuccess(int statusCode, Object response) {
                                    Log.d(TAG,"postback onSuccess()");
                                    setResult(Activity.RESULT_OK);
                                }

                                @Override
                                public void onFailure(int statusCode, Object response) {
                                    Log.d(TAG,"postback onFailure()");
                                }
                            });
                        }

                        Intent intent = RewardedVideoPlayActivity.getIntentForRewardedVideo(OffersActivity.this,
                                AdscendAPI.pubId,
                                AdscendAPI.adwallId,
                                AdscendAPI.subId1);
                        RewardedVideoPlayActivity.setRewardVideo(offer);
                        startActivityForResult(intent, PLAY_REWARDED_VIDEO);

                    }
                });
                // Removes the row at its captured position from the shared list and redraws;
                // nothing is sent to the server.
                view.closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingOffers) {
                            return;
                        }
                        datasource.remove(position);
                        notifyDataSetChanged();
                    }
                });


                v = view;
            }else if(type == ITEM_TYPE_SURVEY) {
                // When surveys were found, Survey rows are drawn as surveys whose credits button
                // opens the survey URL with SURVEY_COMPLETE_CALLBACK.
                if(OffersActivity.this.surveysAvailable ){
                    try{
                        Data item = getItem(position);
                        Map<String,String> optional_params = new HashMap<>();

                        // Survey rows and create-profile rows both report ITEM_TYPE_SURVEY, so a
                        // recycled convertView is only reused when it is of this row's class.
                        SurveyView view = (SurveyView) (convertView instanceof SurveyView ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.adscend_surveys_list_item, null));
                        final Survey survey = (Survey)item;
                        view.setModel(survey);
                        view.creditsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (loadingOffers) {
                                    return;
                                }
                                Log.d("clicked url: ",survey.clickURL);
                                Intent browser = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(survey.clickURL));
                                startActivityForResult(browser, SURVEY_COMPLETE_CALLBACK);
                            }
                        });
                        v = view;

                    }catch(ClassCastException e){
                        // If the cast fails, convertView is returned as the row view.
                        Log.d("surveyView:ClassCast ",""+e);
                        v = convertView;
                    }
                }else{

                    try{

                        // When profile surveys are on but none were found, the Survey placeholder
                        // is drawn as a create-profile row that shows currencyCount and opens
                        // MarketResearchActivity flagged as launched from the wall.
                        if(OffersActivity.this.isProfileSurveysOn){
                            CreateProfileView view = (CreateProfileView) (convertView instanceof CreateProfileView ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.adscend_list_item_createprofile, null));
                            view.setCurrencyCount(currencyCount);

                            view.creditsBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    if (loadingOffers) {
                                        return;
                                    }
                                    Intent i = MarketResearchActivity.getIntentForMarketResearch(OffersActivity.this, AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1);
                                    i.putExtra("is_integrated_wall","1");
                                    // Its return is handled by
                                    // CREATE_PROFILE_FROM_OFFER_WALL_CALLBACK, which restarts the
                                    // whole load chain.
                                    startActivityForResult(i,CREATE_PROFILE_FROM_OFFER_WALL_CALLBACK);
                                }
                            });


                            v = view;

                        }else{
                            v = convertView;
                        }
                    }catch(ClassCastException e){
                        Log.d("ClassCast ",""+e);
                        v = convertView;
                    }

                }
            }else{
                v = convertView;
            }

            // Paging trigger. Drawing the last row requests the page at offset, the running total
            // of returnCount; rows can be fewer than offset, as dropped offers count there. Once a
            // 204 clears moreOffersAvailable, it stops.
            if (position == getCount() - 1 && moreOffersAvailable) {
                loadMoreOffers();
            }
            return v;
        }
    }



    /**
     * Reads the advertising ID on a background thread, since getAdvertisingIdInfo blocks and must
     * not run on the main thread, then continues the load chain in onPostExecute on the UI thread.
     */
    private class DeviceIDTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // use the Google Advertising ID; fall back to empty values if it can't be read
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());

                adID = adInfo.getId();

                // check if user enabled the tracking opt out system
                boolean isLAT = adInfo.isLimitAdTrackingEnabled();

                // Limit-ad-tracking on gives "1", off gives "0", and that string is sent as
                // limit_tracking.
                if(isLAT){
                    limitTracking = "1";
                }else{
                    limitTracking = "0";
                }

            }catch (Exception e)
            {
                Log.d(TAG,"Could not retrieve Google Services AdID");
                adID = "";
                limitTracking = "";
            }
            return adID;
        }

        @Override
        protected void onPostExecute(String deviceID) {
            // Fetches the profile to set the title, for example "Earn Coins" when currencyName is
            // Coins, and the profile-surveys flag. Surveys load on failure as well, so the screen
            // still fills.
            mProgressBar.setVisibility(View.VISIBLE);
            AdscendAPI.getAdscendAPI().fetchProfile(
                    AdscendAPI.pubId,
                    AdscendAPI.adwallId,
                    new ADRequestListener() {
                        @Override
                        public void onSuccess(int statusCode, Object response) {


                            ADProfileResponse data = (ADProfileResponse)response;

                            OffersActivity.this.setTitle("Earn " + data.currencyName);

                            if(data.isProfileSurveys){
                                OffersActivity.this.isProfileSurveysOn =true;
                            }
                            loadSurveys();

                        }

                        @Override
                        public void onFailure(int statusCode, Object response) {
                            Log.d(TAG,"Failed fetchProfile");
                            loadSurveys();

                        }
                    });

        }
    }

    /**
     *  shows the completed rewarded videos messages.
     *
     */
    private void showCompletedRVOffersMessage(){

        // Only shows one toast per completed transaction; unlike the offer and survey flows, it
        // does not reload the list.
        CompletedOfferRequestListener callback = new CompletedOfferRequestListener() {
            @Override
            public void onSuccess(ArrayList<Map<String, String>> maps) {

                if (maps != null) {
                    for (Map<String, String> map : maps) {

                        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                        StringBuilder stringBuilder = new StringBuilder();
                        // the toast shows only the map values

                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            stringBuilder.append(entry.getValue());
                            stringBuilder.append(" ");
                            iter.remove();
                        }

                        Toast.makeText(OffersActivity.this,"Completed offer with currency: " + stringBuilder.toString(), Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onFailure(Object maps) {
                Log.d("PriviNexWrapper", "getCompletedOffers onFailure()");
            }
        };

        PriviNexWrapper.getCompletedTransactions(getApplicationContext(), AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, callback);

    }


}
