package com.valdedex.geofence_sdk.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.valdedex.geofence_sdk.R1GeofenceSDKManager;
import com.valdedex.geofence_sdk.log.OutputLogger;

/**
 * The device's location, from Android's LocationManager. Periodic updates are one fix now and one
 * each time R1LocationAlarmReceiver's alarm goes off (inexact, about every 15 minutes); every fix
 * arrives as an ACTION_LOCATION broadcast (ReceiveTransitionsIntentReceiver). The network provider
 * is asked first, GPS when it is off.
 */
public class R1LocationClient {

    static final long UPDATE_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    private static R1LocationClient sInstance;
    private final OutputLogger logger = new OutputLogger(R1LocationClient.class.getName());
    private Context mContext;
    private LocationManager mLocationManager;
    private PendingIntent mLocationIntent;

    private R1LocationClient() {
    }

    public static synchronized R1LocationClient getInstance() {
        if (sInstance == null) {
            sInstance = new R1LocationClient();
        }
        return sInstance;
    }

    public void initLocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Intent intent = new Intent(R1GeofenceSDKManager.ACTION_LOCATION).setPackage(mContext.getPackageName());
        // The location manager adds the fix to the intent, so it must stay mutable.
        int mutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        mLocationIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | mutable);
    }

    public void startPeriodicUpdates() {
        if (mContext == null) {
            return;
        }
        requestLocationUpdate();
        R1LocationAlarmReceiver.setAlarm(mContext, UPDATE_INTERVAL);
    }

    /**
     * Asks for one fix; without an enabled provider or the location permission nothing is asked.
     */
    void requestLocationUpdate() {
        if (mLocationManager == null) {
            return;
        }
        String provider;
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            logger.error("No location provider is enabled");
            return;
        }
        try {
            mLocationManager.requestSingleUpdate(provider, mLocationIntent);
            logger.info("Location update requested from " + provider);
        } catch (SecurityException e) {
            logger.error("No location permission: " + e.getMessage());
        }
    }

    public void stopPeriodicUpdates() {
        if (mContext == null) {
            return;
        }
        R1LocationAlarmReceiver.cancelAlarm(mContext);
        mLocationManager.removeUpdates(mLocationIntent);
    }

    public void disconnectLocationClient() {
        mLocationManager = null;
        mLocationIntent = null;
        mContext = null;
    }
}
