/*
 * Holds process-wide SDK settings in one lazily created instance and writes emitted events to the
 * SDK's log. Callers get the instance, set the application id and the engage and mediation flags,
 * and read them back elsewhere. The fields are plain, unsynchronized members, so until a setter
 * runs the id is null and both flags are false.
 */
package com.valdedex.emitter;

import com.valdedex.engage.utils.R1EngageLogEvent;
import com.valdedex.engage.utils.R1EngageLogger;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Process-wide SDK settings: the application id the publisher registered and whether engage and
 * mediation are switched on. Emitted events go to the SDK's event log.
 */
public class R1Emitter {

    private static final String TAG = "R1Emitter";
    private static R1Emitter sInstance;

    private String applicationId;
    private boolean engageEnabled;
    private boolean mediationEnabled;

    private R1Emitter() {
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot each create an
     * instance.
     */
    public static synchronized R1Emitter getInstance() {
        if (sInstance == null) {
            sInstance = new R1Emitter();
        }
        return sInstance;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public boolean getEngageEnabled() {
        return engageEnabled;
    }

    public void setEngageEnabled(boolean engageEnabled) {
        this.engageEnabled = engageEnabled;
    }

    public boolean getMediationEnabled() {
        return mediationEnabled;
    }

    public void setMediationEnabled(boolean mediationEnabled) {
        this.mediationEnabled = mediationEnabled;
    }

    /**
     * A null parameter map is logged as "{}"; for example, name "Login" with {user="a"} logs Event
     * Login {"user":"a"}.
     */
    public void emitEvent(String name, HashMap<String, Object> parameters) {
        String detail = parameters != null ? new JSONObject(parameters).toString() : "{}";
        R1EngageLogger.info(TAG, "Event " + name + " " + detail);
        new R1EngageLogEvent("Emitted Event", name, detail);
    }
}
