/*
 * Runs the market research flow as one activity that swaps fragments from an ordered list of
 * fragment classes. The static builders put publisher, profile and sub ids into an intent, plus
 * optional params as JSON and a unity flag. onCreate copies these into static fields of AdscendAPI
 * and shows the last fragment in the list first. Fragments move the flow through the nextPage,
 * previousPage and showQuestions callbacks, and each fragment gets its index and the profile
 * question strings as arguments. When launched from the integrated wall with the flag "1",
 * finishing the profile returns RESULT_OK instead of opening the survey list.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.ui.fragment.CountryFragment;
import com.privinex.sdk.ui.fragment.CreateProfileFragment;
import com.privinex.sdk.ui.fragment.CurrentEmploymentFragment;
import com.privinex.sdk.ui.fragment.DevicesYouOwnFragment;
import com.privinex.sdk.ui.fragment.EthnicBackgroundFragment;
import com.privinex.sdk.ui.fragment.GetStartedProfileFragment;
import com.privinex.sdk.ui.fragment.HighestEducationFragment;
import com.privinex.sdk.ui.fragment.HispanicDescentFragment;
import com.privinex.sdk.ui.fragment.HowManyChildrenFragment;
import com.privinex.sdk.ui.fragment.MailingAddressFragment;
import com.privinex.sdk.ui.fragment.PreTaxIncomeFragment;
import com.privinex.sdk.ui.fragment.PrimaryOccupationFragment;
import com.privinex.sdk.ui.fragment.ProcessAnswersFragment;
import com.privinex.sdk.ui.fragment.ProfileSuccessFragment;
import com.privinex.sdk.ui.fragment.ResidenceFragment;
import com.privinex.sdk.ui.fragment.SurveyListFragment;
import com.privinex.sdk.ui.fragment.WhatDOBFragment;
import com.privinex.sdk.ui.fragment.WhatGenderFragment;
import com.privinex.sdk.ui.fragment.WhatPetFragment;
import com.privinex.sdk.ui.fragment.WhatRelationshipFragment;
import com.privinex.sdk.ui.fragment.YourEmailFragment;
import com.privinex.sdk.ui.fragment.YourNameFragment;
import com.privinex.sdk.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class MarketResearchActivity extends AppCompatActivity implements ProfileQuestionsInteractionListener, SurveyListInteractionListener {

    private final String TAG = Util.tag(this.getClass().getSimpleName());
    /**
     * Fragment classes in flow order; a class's index here is the index handed to its fragment and
     * later passed back to nextPage or previousPage.
     */
    private List fragments;
    /**
     * Question strings from the survey_profile_questions array, passed unchanged to every
     * fragment.
     */
    private ArrayList questionsList;
    /**
     * Non-null when the intent carried is_integrated_wall; it is forwarded to SurveyListFragment
     * and controls the product id and the early finish in nextPage.
     */
    public String isIntegratedOfferWall =null;

    private String optionalParamsString;

    public static String SUB_ID2 = "subid2";
    public static String SUB_ID3 = "subid3";
    public static String SUB_ID4 = "subid4";

    public static Intent getIntentForMarketResearch(Context context, String pubId, String profileId, String subId1) {
        Intent intent = new Intent(context, MarketResearchActivity.class);
        // These extra keys must match the ones onCreate reads.
        intent.putExtra("pub_Id", pubId);
        intent.putExtra("profile_Id", profileId);
        intent.putExtra("sub_id1", subId1);
        return intent;
    }

    public static Intent getIntentForMarketResearch(Context context, String pubId, String profileId,
                                                    String subId1, Hashtable<String, String> optionalParams ) {
        Intent intent = getIntentForMarketResearch(context, pubId, profileId, subId1);
        // The optional params are carried as a JSON string and are handed only to
        // SurveyListFragment.
        intent.putExtra("request_optional_params", new Gson().toJson(optionalParams));
        return intent;
    }

    public static Intent unityIntentForMarketResearch(Context context, String pubId, String profileId, String subId1) {
        Intent intent = getIntentForMarketResearch(context, pubId, profileId, subId1);
        // onCreate checks only that is_unity is present, not its value.
        intent.putExtra("is_unity", "1");
        return intent;
    }

    public static Intent unityIntentForMarketResearch(Context context, String pubId, String profileId,
                                                      String subId1, Hashtable<String, String> optionalParams) {
        Intent intent = getIntentForMarketResearch(context, pubId, profileId, subId1, optionalParams);
        intent.putExtra("is_unity", "1");
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_market_research);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.adscend_activity_market_research_toolbar);
        setSupportActionBar(myToolbar);

        Bundle extras = getIntent().getExtras();
        // These are static fields shared across the process, so each launch overwrites what an
        // earlier launch set.
        AdscendAPI.pubId = extras.getString("pub_Id");
        AdscendAPI.profileId = extras.getString("profile_Id");
        AdscendAPI.subId1 = extras.getString("sub_id1");
        optionalParamsString = extras.getString("request_optional_params");
        String isUnity = extras.getString("is_unity");
        if(isUnity!=null){
            AdscendAPI.isUnity = true;
        }
        // Defaults to "10" and becomes "4" for any non-null is_integrated_wall value, not only
        // "1".
        AdscendAPI.productIdMr = "10";
        isIntegratedOfferWall = extras.getString("is_integrated_wall");
        if(isIntegratedOfferWall!=null) {
            AdscendAPI.productIdMr = "4";
        }
        // Both lists must be built before loadFragment, which reads fragments and questionsList.
        initFragList();
        initAnswers();
        // Index 21, the last entry, so the flow opens on SurveyListFragment.
        loadFragment(fragments.size() - 1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initAnswers() {
        this.questionsList = new ArrayList<String> (Arrays.asList(getResources().getStringArray(R.array.survey_profile_questions)));
    }

    private void initFragList() {
        // Order matters: nextPage treats index 20 as the profile success step and index 21 as the
        // survey list.
        Class[] aryFragments = new Class[] {
            GetStartedProfileFragment.class,
            CreateProfileFragment.class,
            WhatGenderFragment.class,
            WhatDOBFragment.class,
            WhatRelationshipFragment.class,
            HowManyChildrenFragment.class,
            HispanicDescentFragment.class,
            EthnicBackgroundFragment.class,
            WhatPetFragment.class,
            CurrentEmploymentFragment.class,
            HighestEducationFragment.class,
            PreTaxIncomeFragment.class,
            ResidenceFragment.class,
            PrimaryOccupationFragment.class,
            DevicesYouOwnFragment.class,
            MailingAddressFragment.class,
            CountryFragment.class,
            YourNameFragment.class,
            YourEmailFragment.class,
            ProcessAnswersFragment.class,
            ProfileSuccessFragment.class,
            SurveyListFragment.class
        };

        fragments = new ArrayList<>(Arrays.asList(aryFragments));

    }

    private void loadFragment(int fragIndex, boolean animate) {
        // Indexes 0 and 1 are the intro steps; every later step is a profile question, except that
        // the survey list clears the title below.
        if (fragIndex <= 1) setTitle("Take Surveys - Earn Rewards");
        else setTitle("Fill Out Your Survey Profile");

        try {
            // newInstance needs a public no-argument constructor; any failure here is caught
            // below, leaving the current fragment in place.
            Fragment frag = (Fragment) ((Class)this.fragments.get(fragIndex)).newInstance();

            Bundle args = new Bundle();
            args.putInt("index", fragIndex);
            args.putStringArrayList("questions_list", questionsList);
            // Only the survey list needs the integrated flag and the optional params.
            if (frag instanceof SurveyListFragment) {
                ((SurveyListFragment) frag).setIsFromIntegrated(isIntegratedOfferWall);
                setTitle("");
                args.putString("request_optional_params", optionalParamsString);
            }
            frag.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animate) transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

            // The per-index tag lets a fragment for one step be told apart in the fragment
            // manager.
            transaction.replace(R.id.adscend_activity_market_research_frag_holder, frag, "Fragment_" + fragIndex);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nextPage(int fragmentIndex) {
        int nextPage = fragmentIndex + 1;
        // From index 21 the next value would be 22, which is out of range, so the flow stays on
        // the survey list.
        if (nextPage == this.fragments.size()) nextPage = this.fragments.size() -1;
        // if we're coming from profile success frag, get rid of the profile and show surveylist frag
        else if (nextPage == this.fragments.size() - 1) {
            AdscendAPI.setProfileNull();
            if(isIntegratedOfferWall!=null && isIntegratedOfferWall.equalsIgnoreCase("1")){
                Intent returnIntent = getIntent();
                returnIntent.putExtra("data", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }

        // Without this check an integrated launch that just called finish would still commit a
        // fragment transaction.
        if (!this.isFinishing()){
            loadFragment(nextPage, true);
        }

    }

    @Override
    public void previousPage(int fragmentIndex) {
        // Clamped so going back from index 0 reloads index 0 instead of failing at -1.
        int prevPage = fragmentIndex -1 < 0 ? 0 : fragmentIndex - 1;
        loadFragment(prevPage, true);
    }

    @Override
    public void showQuestions() {
        // Resumes at the index returned by the shared profile's getLastFilledViewIndex(1).
        loadFragment(AdscendAPI.sharedProfile().getLastFilledViewIndex(1), true);
    }
}
