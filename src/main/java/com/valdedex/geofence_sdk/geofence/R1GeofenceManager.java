package com.valdedex.geofence_sdk.geofence;

import android.content.Context;

/**
 * The app's geofences. They come from the geofence service, whose protocol is not known here, so
 * this app registers none: the manager keeps the context it was started with until cleanup.
 * Transitions of registered fences arrive as ACTION_GEOFENCE broadcasts
 * (ReceiveTransitionsIntentReceiver).
 */
public class R1GeofenceManager {

    private static R1GeofenceManager sInstance;
    private Context mContext;

    private R1GeofenceManager() {
    }

    public static synchronized R1GeofenceManager getInstance() {
        if (sInstance == null) {
            sInstance = new R1GeofenceManager();
        }
        return sInstance;
    }

    public void initGeofenceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void cleanup() {
        mContext = null;
    }
}
