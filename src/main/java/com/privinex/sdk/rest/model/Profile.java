/*
 * Collects a user's survey-profile answers as dates, strings and index fields that default to -1,
 * then derives form progress and a request body from them. getLastFilledViewIndex counts answered
 * sections on top of a starting index to tell how far a stepped form has got. getProfileJSON maps
 * each index through an integer or string resource array to an answer id and builds the JSON
 * object. Each index is a position in its resource array, so the options shown and those arrays
 * must keep the same order.
 */
package com.privinex.sdk.rest.model;

import android.content.Context;
import android.util.Log;

import com.privinex.sdk.R;
import com.privinex.sdk.util.Util;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile {

    private final String TAG = Util.tag(getClass().getSimpleName());

    // gender
    public String gender;

    // date of birth
    public Date dob;

    /**
     * Nine flags, one per pet option; flag i maps to element i of survey_profile_pet_ids.
     */
    public boolean[] petIndices = {false, false, false, false, false, false, false, false, false};

    /**
     * A value of -1 means unanswered; any other value is a position in the matching resource id
     * array read by getProfileJSON, and the same holds for the other -1 index fields.
     */
    public int highestEducationIndex = -1;

    public int residenceIndex = -1;

    public int childrenAnswerIndex = -1;

    /**
     * Four slots, each counted as owned when it is 0 or more; slot i maps to element i of
     * survey_profile_device_ids, and slots 0 to 2 also drive the extra ids added in
     * getProfileJSON.
     */
    public int[] devicesOwnIndex = new int[] {-1, -1, -1, -1};

    public int currentEmploymentIndex = -1;

    public int occupationIndex = -1;

    // child's date of birth
    public Date childDob = null;

    // address
    public String address1 = "";
    public String address2 = "";
    public String city     = "";
    public String state    = "";
    public String zip      = "";
    /**
     * Position in survey_profile_countries_codes; getProfileJSON sends the code found there.
     */
    public int countryIndex = -1;

    public int preTaxIndex = -1;

    // email
    public String email = "";

    // name
    public String firstname = "";
    public String lastname  = "";

    public int hispanicIndex = -1;

    public int ethnicIndex = -1;

    public int maritalAnswerIndex = -1;

    /**
     * Returns 0 while gender is null, whatever else is set; otherwise it starts at lastViewIndex +
     * 1 and adds one per answered section. Pets and devices each add at most one however many are
     * chosen, the address needs address1, city and zip all non-blank, and the name needs both
     * parts; childDob, address2 and state never count. Example: lastViewIndex 2 with only gender
     * and dob set gives 3 + 1 = 4. The address, name and email strings must not be null, since
     * trim is called on them.
     */
    public int getLastFilledViewIndex(int lastViewIndex) {
        int lastFilledIndex = 0;

        if(gender == null) return lastFilledIndex;

        if(gender != null) {
            lastFilledIndex = lastViewIndex + 1;
        }

        if(dob != null) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(maritalAnswerIndex != -1) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(childrenAnswerIndex != -1) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(hispanicIndex != -1) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(ethnicIndex != -1) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        for(int i = 0; i < petIndices.length; i++) {
            if(petIndices[i]) {
                lastFilledIndex = lastFilledIndex + 1;
                break;
            }
        }

        if(currentEmploymentIndex != -1) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(highestEducationIndex != -1) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(preTaxIndex != -1) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(residenceIndex != -1) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(occupationIndex != -1) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        for(int i = 0; i < devicesOwnIndex.length; i++) {
            if(devicesOwnIndex[i] >= 0) {
                lastFilledIndex = lastFilledIndex + 1;
                break;
            }
        }

        if(address1.trim().length() > 0 && city.trim().length() > 0 && zip.trim().length() > 0) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(countryIndex >= 0) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(firstname.trim().length() > 0 && lastname.trim().length() > 0) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        if(email.trim().length() > 0) {
            lastFilledIndex = lastFilledIndex + 1;
        }

        Log.d(TAG, "last filled index: " + lastFilledIndex);

        return lastFilledIndex;
    }

    public JSONObject getProfileJSON(Context context) {
        JSONObject dataJson = new JSONObject();
        JSONObject answersJSON = new JSONObject();
        try {
            dataJson.put("gender", gender);
            dataJson.put("dob", Util.dateString("yyyy-MM-dd", dob));

            if(childDob != null) {
                dataJson.put("dob_child", Util.dateString("yyyy-MM-dd", childDob));
            } else {
                dataJson.put("dob_child", "");
            }

            // marital answer
            int answerId = context.getResources().getIntArray(R.array.survey_profile_marital_ids)[maritalAnswerIndex];
            // Each single-choice answer goes under a numeric question key as a one-element array.
            // An index still at -1 throws here, which is caught below and leaves out this key,
            // every later key and the whole "answers" object.
            answersJSON.put("1", new JSONArray().put(answerId));

            // children answer
            answerId = context.getResources().getIntArray(R.array.survey_profile_children_ids)[childrenAnswerIndex];
            answersJSON.put("9", new JSONArray().put(answerId));

            // hispanic answer
            answerId = context.getResources().getIntArray(R.array.survey_profile_hispanic_ids)[hispanicIndex];
            answersJSON.put("7", new JSONArray().put(answerId));

            // ethnicity answer
            answerId = context.getResources().getIntArray(R.array.survey_profile_ethnic_ids)[ethnicIndex];
            answersJSON.put("11", new JSONArray().put(answerId));

            // pet ownership
            int[] petAnswerIds = context.getResources().getIntArray(R.array.survey_profile_pet_ids);
            JSONArray petArray = new JSONArray();
            for(int i = 0; i < petIndices.length; i++) {
                if(petIndices[i]) {
                    petArray.put(petAnswerIds[i]);
                }
            }
            // Pets go under "8" as an array of every ticked id, which is empty when none is
            // ticked.
            answersJSON.put("8", petArray);

            // current employment
            answerId = context.getResources().getIntArray(R.array.survey_profile_current_employment_ids)[currentEmploymentIndex];
            answersJSON.put("5", new JSONArray().put(answerId));

            // highest education
            answerId = context.getResources().getIntArray(R.array.survey_profile_highest_education_ids)[highestEducationIndex];
            answersJSON.put("2", new JSONArray().put(answerId));

            // pre tax
            answerId = context.getResources().getIntArray(R.array.survey_profile_pretax_income_ids)[preTaxIndex];
            answersJSON.put("3", new JSONArray().put(answerId));

            // residence
            answerId = context.getResources().getIntArray(R.array.survey_profile_residence_ids)[residenceIndex];
            answersJSON.put("4", new JSONArray().put(answerId));

            // occupation
            answerId = context.getResources().getIntArray(R.array.survey_primary_occupation_ids)[occupationIndex];
            answersJSON.put("6", new JSONArray().put(answerId));

            // "answers" is only attached once every single-choice index above has resolved.
            dataJson.put("answers", answersJSON);

            int[] targetSystemIds = context.getResources().getIntArray(R.array.survey_profile_device_ids);
            JSONArray targetSystemsArray = new JSONArray();
            for(int i = 0; i < devicesOwnIndex.length; i++) {
                if(devicesOwnIndex[i] >= 0) {
                    // Device ids are sent as strings, unlike the numeric answer ids.
                    targetSystemsArray.put("" + targetSystemIds[i]);
                }
            }

            // When slots 0 and 1 are both chosen, "50" is also added, and "30" as well if slot 2
            // is chosen; so {0, 1, 2, -1} yields three resource ids followed by "50" and "30".
            if(devicesOwnIndex[0] >= 0 && devicesOwnIndex[1] >= 0) {
                targetSystemsArray.put("50");

                if(devicesOwnIndex[2] >= 0) {
                    targetSystemsArray.put("30");
                }
            }

            dataJson.put("target_system_selected", targetSystemsArray);

            // address and contact info
            dataJson.put("address1", address1);
            dataJson.put("address2", address2);
            dataJson.put("city", city);
            dataJson.put("state", state);
            dataJson.put("zip", zip);
            // A countryIndex of -1 throws here, after the answers and devices are already in, so
            // the name and email are left out.
            dataJson.put("country", context.getResources().getStringArray(R.array.survey_profile_countries_codes)[countryIndex]);
            dataJson.put("first_name", firstname);
            dataJson.put("last_name", lastname);
            dataJson.put("email", email);

            Log.d(TAG, dataJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception is only printed, so callers always get an object back, possibly partly
        // filled, with no sign that a step failed.
        return dataJson;
    }

}
