/*
 * Holds a parsed recommendations response: placements in a string-keyed map plus a session string.
 * Package code sets both, and the public getter returns the live map.
 */
package com.cyratra.android.api;

import java.util.HashMap;
import java.util.Map;

public class TBRecommendationsResponse implements PublicApi.PublicTBRecommendationsResponse {
    private Map<String, TBPlacement> mPlacementsMap = new HashMap<>();
    private String session;

    @Override
    public Map<String, TBPlacement> getPlacementsMap() {
        return mPlacementsMap;
    }

    void setPlacementsMap(Map<String, TBPlacement> mPlacementsMap) {
        this.mPlacementsMap = mPlacementsMap;
    }

    String getSession() {
        return session;
    }

    void setSession(String session) {
        this.session = session;
    }
}
