package com.valdedex.geofence_sdk.network;

import android.content.Context;

/**
 * The geofence SDK's link to its service: it keeps the application id and context the SDK was
 * started with until cleanup. The service's endpoints are not known here, so nothing is sent.
 */
public class R1NetworkManager {

    private static R1NetworkManager sInstance;
    private Context mContext;
    private String mApplicationId;

    private R1NetworkManager() {
    }

    public static synchronized R1NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new R1NetworkManager();
        }
        return sInstance;
    }

    public void initNetworkManager(Context context, String applicationId) {
        mContext = context.getApplicationContext();
        mApplicationId = applicationId;
    }

    public void cleanup() {
        mContext = null;
        mApplicationId = null;
    }
}
