/*
 * Shows available surveys in a grid. They are loaded from the survey API after the device
 * advertising ID has been read on a background task. onCreateView starts DeviceIDTask. When the
 * task finishes, it either tells the host to show questions (when the flag is "1") or runs
 * getSurveys, which sends the ID plus optional parameters taken from the fragment arguments.
 * Tapping a survey's credits button opens its click URL; on return, completed transactions are
 * fetched and shown as toasts, and the list is cleared and reloaded. The host must implement
 * SurveyListInteractionListener; a 404 from the survey request also hands control to it through
 * showQuestions.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.ui.PriviNexWrapper;
import com.privinex.sdk.ui.MarketResearchActivity;
import com.privinex.sdk.ui.SurveyListInteractionListener;
import com.privinex.sdk.ui.SurveyView;
import com.privinex.sdk.util.CompletedOfferRequestListener;
import com.privinex.sdk.util.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SurveyListFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDetach, so callbacks that arrive later check it before use.
     */
    protected SurveyListInteractionListener mListener;
    private final String TAG = Util.tag(getClass().getSimpleName());
    private ArrayList<Survey> datasource;
    private SurveysAdapter mAdapter;
    private ProgressBar mProgressBar;
    private Button mRetryBtn;
    private TextView mNoSurveysAvailable, mRequestFailedText;
    private ImageView mWhoopsIcon;

    /**
     * A flag string; "1", compared ignoring case, makes the ID task open the questions in the host
     * instead of loading surveys.
     */
    private String activity;

    /**
     * Must be set before DeviceIDTask finishes, since only onPostExecute reads the flag.
     */
    public void setIsFromIntegrated(String isFromIntegrated) {
        this.activity = isFromIntegrated;
    }

    public SurveyListFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not provide the listener interface this fragment
        // calls back.
        if (context instanceof SurveyListInteractionListener) {
            mListener = (SurveyListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SurveyListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancels the pending ID lookup. A cancelled AsyncTask delivers to onCancelled instead of
        // onPostExecute, so no survey load or questions call starts after detach.
        idTask.cancel(true);
    }

    /**
     * Optional request parameters; stays empty unless the arguments carry a
     * request_optional_params JSON object.
     */
    private Hashtable<String, String> paramsDictionary = new Hashtable<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String paramsDictionaryJSON = getArguments().getString("request_optional_params");
            if (paramsDictionaryJSON != null) {
                // The JSON object in the arguments is parsed by Gson into the table that
                // getSurveys adds to every request.
                paramsDictionary = new Gson().fromJson(paramsDictionaryJSON, Hashtable.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_survey_list, container, false);

        GridView collectionView = (GridView) view.findViewById(R.id.adscend_fragment_survey_list_collectionview);
        mNoSurveysAvailable = (TextView) view.findViewById(R.id.adscend_fragment_survey_list_not_available);
        mProgressBar = (ProgressBar) view.findViewById(R.id.adscend_fragment_survey_list_progressbar);
        mRetryBtn = (Button) view.findViewById(R.id.adscend_fragment_survey_list_retrybtn);
        mRequestFailedText = (TextView) view.findViewById(R.id.adscend_fragment_survey_list_failed);
        mWhoopsIcon = (ImageView) view.findViewById(R.id.adscend_fragment_survey_list_whoops);

        ViewGroup logoRoot = (ViewGroup) view.findViewById(R.id.adscend_logo_root);
        // Opens the publisher page in whatever app handles ACTION_VIEW for the web address.
        logoRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent internetIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://publisher-network.example/publishers"));
                startActivity(internetIntent);
            }
        });

        // Backing list shared with the adapter. getSurveys appends to it, so a reload must clear
        // it first, as onActivityResult does.
        datasource = new ArrayList<Survey>();
        mAdapter = new SurveysAdapter(getContext(), 0, datasource);
        collectionView.setAdapter(mAdapter);

        // The survey request waits for the ID lookup; getSurveys is first called from
        // onPostExecute, after adID has been set.
        idTask = new DeviceIDTask();
        idTask.execute();

        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSurveys();
            }
        });

        return view;
    }

    /**
     * True while a survey request is in flight; credits taps are ignored meanwhile.
     */
    private boolean loadingSurvey;

    private void getSurveys() {
        loadingSurvey = true;
        Hashtable<String, String> paramsDictionary2 = new Hashtable<String, String>();
        // The device parameter is sent only when an ID was found; the task stores an empty string
        // when the lookup fails.
        if (adID.length() > 0) {
            paramsDictionary2.put("device", adID);
        }

        // Added after the device entry, so a "device" key in the optional parameters replaces the
        // advertising ID.
        paramsDictionary2.putAll(paramsDictionary);
        mProgressBar.setVisibility(View.VISIBLE);
        mRetryBtn.setVisibility(View.GONE);
        mRequestFailedText.setVisibility(View.GONE);
        mWhoopsIcon.setVisibility(View.GONE);
        AdscendAPI.getAdscendAPI().getSurveys(getContext(), AdscendAPI.pubId, AdscendAPI.profileId, AdscendAPI.subId1, paramsDictionary2, new ADRequestListener() {
            @Override
            public void onSuccess(int statusCode, Object responseObject) {
                // A 404 delivered to onSuccess does not fill the list; it hands the user to the
                // host's questions screen.
                if (statusCode == 404) {
                    loadingSurvey = false;
                    if (mListener != null) mListener.showQuestions();
                }
                else {
                    // The response is treated as a list of Survey and appended to the list the
                    // grid shows.
                    datasource.addAll((List)responseObject);
                    mAdapter.notifyDataSetChanged();
                    // An empty result shows the no-surveys message; otherwise the activity title
                    // is changed when it is still attached.
                    if(datasource.size() == 0) mNoSurveysAvailable.setVisibility(View.VISIBLE);
                    else {
                        mNoSurveysAvailable.setVisibility(View.GONE);
                        if(getActivity() != null) getActivity().setTitle("Choose From Available Surveys");
                    }
                }

                loadingSurvey = false;
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Object responseObject) {
                // Any failure hides the spinner and shows the retry button, icon and failure text;
                // retry calls getSurveys again.
                loadingSurvey = false;
                mProgressBar.setVisibility(View.GONE);
                mRetryBtn.setVisibility(View.VISIBLE);
                mRequestFailedText.setVisibility(View.VISIBLE);
                mWhoopsIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Request code that marks a return from a survey in onActivityResult.
     */
    private static final int SURVEY_COMPLETE_CALLBACK = 1;

    /**
     * The resource id passed in is 0 and not used for layout, because getView inflates the survey
     * item layout itself.
     */
    private class SurveysAdapter extends ArrayAdapter<Survey> {

        public SurveysAdapter(Context context, int resourceId, List<Survey> surveys) {
            super(context, resourceId, surveys);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SurveyView surveyView =
                    (SurveyView) convertView;

            // Reuses a recycled SurveyView when the grid offers one and inflates a new item only
            // when there is none.
            if (surveyView == null) {
                LayoutInflater layoutInflator = LayoutInflater.from(getContext());
                surveyView = (SurveyView) layoutInflator.inflate(R.layout.adscend_surveys_list_item, null);
            }

            surveyView.setModel(getItem(position));

            // The listener is set on every call because a recycled view may now show a different
            // position.
            surveyView.creditsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored during a load, while the list is about to change under the
                    // stored position.
                    if (loadingSurvey) return;
                    final Survey currentSurvey = getItem(position);
                    Log.d("clicked url: ", currentSurvey.clickURL);
                    Intent surveyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentSurvey.clickURL));
                    // The result code and data are not read; any return with this request code
                    // triggers the completion check.
                    startActivityForResult(surveyIntent, SURVEY_COMPLETE_CALLBACK);
                }
            });

            return surveyView;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SURVEY_COMPLETE_CALLBACK:
                CompletedOfferRequestListener offerCompleteListener = new CompletedOfferRequestListener() {
                    @Override
                    public void onSuccess(ArrayList<Map<String, String>> titles) {
                        // titles may be null; otherwise each map gives one toast built from its
                        // OfferName and CurrencyAdjustment entries.
                        if (titles != null) {
                            //Display all completed offer names in a Toast.
                            for (Map<String, String> title : titles) {
                                // One toast per completed survey, showing its name and its
                                // currency.
                                Toast.makeText(getContext(), title.get("OfferName") + " has been completed with currency " + title.get("CurrencyAdjustment"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The list is emptied before reloading because getSurveys appends rather
                        // than replaces.
                        datasource.clear();
                        mAdapter.notifyDataSetChanged();
                        getSurveys();
                    }

                    @Override
                    public void onFailure(Object error) {
                        // On failure the list is left as it was and not reloaded.
                        Log.d("PriviNexWrapper", "getCompletedSurveys onFailure()");
                    }
                };

                PriviNexWrapper.getCompletedTransactions(getContext(), AdscendAPI.pubId, AdscendAPI.profileId, AdscendAPI.subId1, offerCompleteListener);
                break;
            default: break;
        }
    }

    /**
     * Written on the background thread in doInBackground and read on the main thread by getSurveys
     * after onPostExecute.
     */
    private String adID;

    private DeviceIDTask idTask;

    private class DeviceIDTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The advertising ID lookup blocks, so it runs off the main thread. Any exception,
                // for example when Google Play services is unavailable, leaves an empty ID.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                adID = adInfo.getId();
            } catch (Exception e) {
                Log.d(TAG, "Could not retrieve Google Services AdID");
                adID = "";
            }
            return adID;
        }

        @Override
        protected void onPostExecute(String msg) {
            // With the flag "1", the host is cast to MarketResearchActivity and shows its
            // questions, and no survey request is made.
            if (activity != null && activity.equalsIgnoreCase("1")) {
                ((MarketResearchActivity) getActivity()).showQuestions();
            } else if (!isCancelled()) {
                getSurveys();
            }
        }
    }
}
