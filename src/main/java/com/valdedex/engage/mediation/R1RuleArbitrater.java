package com.valdedex.engage.mediation;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to parse the mediation rules and set the rules in the adProxy object
 * And hence this is the crux of the mediation module
 */
class R1RuleArbitrater {
    /**
     * Tag for debugging
     */
    private static final String TAG = "Mediation R1RuleArbitrater";
    /**
     * Singleton instance for R1RuleArbitrater
     */
    private static R1RuleArbitrater sInstance;
    /**
     * This is used to hold the Adtype
     */
    private static ArrayList<String> R1AdTypeList = new ArrayList<String>();

    protected static String RULE_WATERFALL = "waterfall";

    /**
     * ArrayList used to hold the set of ordered ad items
     */
    private ArrayList<String> adOrderList;

    /**
     * Singleton method implementation
     *
     * @return the R1RuleArbitrater singleton
     */
    public synchronized static R1RuleArbitrater getInstance() {
        if (sInstance == null) {
            sInstance = new R1RuleArbitrater();
        }
        return sInstance;
    }

    /**
     * Private Constructor
     */
    private R1RuleArbitrater() {
        //Init the list of rule objects here
        adOrderList = new ArrayList<String>();
        R1AdTypeList.clear();
        R1AdTypeList.add("offerwall");
        R1AdTypeList.add("interstitial");
        R1AdTypeList.add("banner");
        R1AdTypeList.add("video");
    }

    /**
     * This is used to parse the rule object and set the proper rules
     *
     * @param response is the data parsed into the JSON object
     */
    void parseRuleObject(JSONObject response) throws JSONException {
        // The list order is offerwall, interstitial, banner, video. A type missing from "rules"
        // keeps its previous proxy order. A missing "rules" key throws JSONException.
        for (int k = 0; k < R1AdTypeList.size(); k++) {
            JSONObject rulesObject = (JSONObject) response.get("rules");
            JSONObject offerWallObj = (JSONObject) rulesObject.opt(R1AdTypeList.get(k));
            // One shared list is reused for every type. This works only because initWithRules
            // copies the entries into the proxy rather than keeping the list.
            adOrderList.clear();
            if (offerWallObj != null) {
                //Fetch classification type(Ad waterfall, priorities etc.)
                String ruleType = offerWallObj.get("type").toString();

                JSONArray order = offerWallObj.getJSONArray("order");
                for (int i = 0; i < order.length(); i++) {
                    JSONObject orderId = (JSONObject) order.get(i);
                    String id = ((JSONObject) orderId).get("id").toString();
                    // Ids are added in array order, which becomes the waterfall order. Duplicates
                    // are kept as they are.
                    adOrderList.add(id);
                }
                // A rule type other than waterfall leaves this ad type's proxy order unchanged.
                initWithRules(R1AdTypeList.get(k), ruleType, adOrderList);
            }
        }
    }

    /**
     * Copies the ordered adapter list into the AdProxy order list of the given ad type
     */
    void initWithRules(String adType, String ruleType, ArrayList<String> adOrderList) {
        // The comparison ignores case, so "Waterfall" also matches.
        if (ruleType.equalsIgnoreCase(RULE_WATERFALL)) {
            //Depending on the adType set the correct order
            if (adType.equals("offerwall")) {
                //Clear all rules from the old list if any
                R1AdProxy.getInstance().getOfferwallAdOrder().clear();
                //Load the new list
                for (String s : adOrderList) {
                    R1AdProxy.getInstance().getOfferwallAdOrder().add(s);
                }
            } else if (adType.equals("interstitial")) {
                //Clear all rules from the old list if any
                R1AdProxy.getInstance().getInterstitialAdOrder().clear();
                //Load the new list
                for (String s : adOrderList) {
                    R1AdProxy.getInstance().getInterstitialAdOrder().add(s);
                }
                Log.i(TAG, "Setting Rules for interstitial " + R1AdProxy.getInstance().getInterstitialAdOrder().toString());
            } else if (adType.equals("video")) {
                //Clear all rules from the old list if any
                R1AdProxy.getInstance().getVideoAdOrder().clear();
                //Load the new list
                for (String s : adOrderList) {
                    R1AdProxy.getInstance().getVideoAdOrder().add(s);
                }
                Log.i(TAG, "Setting Rules for Video  " + R1AdProxy.getInstance().getVideoAdOrder().toString());
            } else {
                //Clear all rules from the old list if any
                R1AdProxy.getInstance().getBannerAdOrder().clear();
                //Load the new list
                for (String s : adOrderList) {
                    R1AdProxy.getInstance().getBannerAdOrder().add(s);
                }
                Log.i(TAG, "Setting Rules for Banner" + R1AdProxy.getInstance().getBannerAdOrder().toString());
            }
        }
    }
}
