/*
 * Process-wide entry point that starts, drives and shuts down geofencing. initGeofenceSDK stores
 * the context and app id and creates receivers. Once Google Play services report success,
 * checkGooglePlayServicesAndInit initializes cache, network manager, location client and geofence
 * manager in that order, resolves a device identifier and registers the receivers. onStart retries
 * init from an Activity, may prompt for Bluetooth, restarts location updates older than ten
 * minutes and switches beacon scanning to the foreground. onStop switches scanning back.
 * disableGeofencing undoes setup and blocks further init.
 */
package com.valdedex.geofence_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.geofence_sdk.geofence.R1BeaconManager;
import com.valdedex.geofence_sdk.geofence.R1GeofenceManager;
import com.valdedex.geofence_sdk.geofence.R1LocationAlarmReceiver;
import com.valdedex.geofence_sdk.geofence.R1LocationClient;
import com.valdedex.geofence_sdk.geofence.ReceiveTransitionsIntentReceiver;
import com.valdedex.geofence_sdk.log.OutputLogger;
import com.valdedex.geofence_sdk.log.R1EventLogListener;
import com.valdedex.geofence_sdk.log.R1EventLogger;
import com.valdedex.geofence_sdk.log.R1LogEvent;
import com.valdedex.geofence_sdk.network.R1NetworkManager;

@SuppressLint("SimpleDateFormat")
public class R1GeofenceSDKManager {

	private static OutputLogger logger = new OutputLogger(R1GeofenceSDKManager.class.getName());
	private static R1GeofenceSDKManager sInstance;
	private Context mApplicationContext;
	private R1EventLogListener mEventListener;
	/**
	 * This flag is static, so init state is shared by the whole process. It is set only after
	 * every init step succeeds and is cleared by disableGeofencing.
	 */
	private static boolean isInitCalled;
	/**
	 * Set during init from the app's package name, and read by setLogEventListener.
	 */
	private static boolean isDevApp;
	/**
	 * Becomes true only when the recorded installer is the Play Store package.
	 */
	private boolean isSdkLive;
	private int resultCode;
	private String gUUID;
	private boolean geofencingDisabled;
	private R1LowBatteryReceiver receiver;
	/**
	 * Holds the time in millis of the last periodic-update start triggered by onStart. Because it
	 * starts at 0, the first onStart sees a difference above ten minutes and starts updates.
	 */
	public static volatile long sLast_location_update;
	private boolean isBeaconFenceAvailable;
	private Dialog gpsDialog;
	private ReceiveTransitionsIntentReceiver geofenceReceiver;
	private R1LocationAlarmReceiver locationAlarmReceiver;
	/**
	 * getDemoMode compares mSecretKey with this value.
	 */
	private static final String SECRET_KEY = "GeofencingAddedValdeDex";
	private R1GeofenceListener mR1GeofenceListener;
	public static final String ACTION_GEOFENCE = "com.valdedex.geofence_sdk.geofence.ACTION_RECEIVE_GEOFENCE";
	public static final String ACTION_LOCATION = "com.valdedex.geofence_sdk.geofence.ACTION_RECEIVE_LOCATION";
	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final int LOCATION_UPDATE_ON_START = 10*60*1000;

	private boolean isBluetoothDialogShown;

	public R1GeofenceSDKManager(){
		mEventListener = R1EventLogger.getInstance();
	}

	/**
	 * Lazily creates the shared manager. The method is synchronized so that concurrent first calls
	 * get the same instance.
	 */
	public static synchronized R1GeofenceSDKManager getInstance(){
		if(sInstance == null){
			sInstance = new R1GeofenceSDKManager();
		}
		return sInstance;
	}

	/**
	 * Enabling beacons initializes the beacon service with the stored application context, which
	 * is set only during init. Call this after initGeofenceSDK.
	 */
	public void setBeaconFenceAvailable(boolean isBeaconFenceAvailable) {
		this.isBeaconFenceAvailable = isBeaconFenceAvailable;
		if(this.isBeaconFenceAvailable){
			R1BeaconManager.getInstance().initR1BeaconService(mApplicationContext);
		}
	}

	public Context getApplicationContext(){
		return mApplicationContext;
	}

	private String mApplicationId;
	
	public String getAppId(){
		return mApplicationId;
	}
	
	private String mSecretKey = "";

	/**
	 * mSecretKey starts as an empty string, so demo mode stays off until setSecretKey supplies the
	 * matching key.
	 */
	public boolean getDemoMode() {
		return mSecretKey.equals(SECRET_KEY);
	}

	public String getGUUID() {
		return gUUID;
	}


	public R1EventLogListener getLogEventListener() {
		// When the field is null, this restores the default listener from R1EventLogger.
		if(mEventListener == null){
			mEventListener = R1EventLogger.getInstance();
		}
		return mEventListener;
	}

	public R1LocationAlarmReceiver getGeofenceReceiver(){
		return this.locationAlarmReceiver;
	}

	public R1GeofenceListener getR1GeofenceListener(){
		return this.mR1GeofenceListener;
	}

	public boolean isGeofencingSDKInitialized(){
		return isInitCalled;
	}

	/**
	 * Runs the setup only when Google Play services report SUCCESS. Otherwise, for an Activity, it
	 * shows the Play services error dialog with request code 10 and keeps it in gpsDialog so
	 * onStart and onStop can check or cancel it. Any Throwable is caught and dropped. Since
	 * isInitCalled is set last, a failure at any step leaves the SDK uninitialized.
	 */
	public void checkGooglePlayServicesAndInit(Context context){
		try{
			resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if(resultCode==ConnectionResult.SUCCESS){
				if(gpsDialog!=null){
					// A successful retry dismisses any error dialog left from an earlier failed
					// check.
					gpsDialog.cancel();
				}
				// An application context already stored by initGeofenceSDK is kept; only when none
				// is stored is one taken from the given context.
				if(mApplicationContext == null&&context!=null) mApplicationContext =  context.getApplicationContext();
				// The cache must be initialized first, because getGuuid and storeAppCredentials
				// below read and write it.
				R1LocalCache.getInstance().init(mApplicationContext);
				R1NetworkManager.getInstance().initNetworkManager(mApplicationContext, mApplicationId);
				R1LocationClient.getInstance().initLocationClient(mApplicationContext);
				R1GeofenceManager.getInstance().initGeofenceManager(mApplicationContext);

				gUUID = R1LocalCache.getInstance().getGuuid();
				// On first run, the identifier comes from the push config and is stored with the
				// app id, so later inits reuse it.
				if(gUUID == null){
					gUUID = R1PushConfig.getInstance(mApplicationContext).getIdentifier();
					R1LocalCache.getInstance().storeAppCredentials(gUUID,mApplicationId);
				}
				// Determine context's installer
				PackageManager pm = context.getPackageManager();
				String installerName = pm.getInstallerPackageName(context.getPackageName());
				isDevApp =  context.getPackageName().equals("com.valdedex.r1geofencedev");
				// The installer name is null when none is recorded, and any installer other than
				// the Play Store leaves isSdkLive false.
				if(installerName != null){
					if(installerName.equals("com.android.vending")){
						isSdkLive = true;
					}
				}
				IntentFilter geofenceFilter = new IntentFilter();
				geofenceFilter.addAction(ACTION_LOCATION);
				geofenceFilter.addAction(ACTION_GEOFENCE);
				// These receivers were created in initGeofenceSDK, and disableGeofencing
				// unregisters them.
				mApplicationContext.registerReceiver(geofenceReceiver, geofenceFilter);
				mApplicationContext.registerReceiver(locationAlarmReceiver,
						R1LocationAlarmReceiver.LOCATION_INTENT_FILTER);
				isInitCalled=true;

			}else if (context instanceof Activity){
				gpsDialog=GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context, 10);
				gpsDialog.show();   
			}
		}catch(Throwable t){
		}

	}

	public void initGeofenceSDK(
			final Context context,
			final String appId) {
		// Both arguments are required. Setup runs only once and never after disableGeofencing, and
		// both of those repeat cases log the same "Init called twice" message.
		if(context!=null&&appId!=null){
			if(!isInitCalled && isGeofencingEnabled()){
				mApplicationContext = context.getApplicationContext();
				mApplicationId = appId;
				// The receivers are created before the Play services check because that check
				// registers them.
				geofenceReceiver = new ReceiveTransitionsIntentReceiver();
				locationAlarmReceiver = new R1LocationAlarmReceiver();
				receiver = new R1LowBatteryReceiver();
				checkGooglePlayServicesAndInit(context);
			}else{
				logger.info("Init called twice");
			}
		}else{
			logger.error("Please pass in approprate params as mentioned in R1GeofenceSDK docs to activate geofences");
		}
	}

	public boolean isSDKLive() {
		return isSdkLive;
	}

	public boolean isGeofencingEnabled(){
		return !this.geofencingDisabled;
	}

	/**
	 * Called with the host's context when it comes to the front. A context that implements
	 * R1GeofenceListener becomes the listener. Nothing else runs while the Play services error
	 * dialog is showing.
	 */
	public void onStart(Context listener){
		if(isGeofencingEnabled()){
			if(listener instanceof R1GeofenceListener){
				mR1GeofenceListener = (R1GeofenceListener)listener;
			}
			if(gpsDialog==null||!gpsDialog.isShowing()){
				Activity activityListener = null;
				if( listener instanceof Activity){
					activityListener = (Activity)listener;
					// If an Activity arrives before init, init is retried only when
					// initGeofenceSDK already stored the app id. The method returns either way, so
					// the Bluetooth prompt, location refresh and beacon scan wait for a later
					// onStart.
					if(!isInitCalled){
						if(mApplicationId!=null)
							checkGooglePlayServicesAndInit(activityListener);
						return;
					}				
				}
				if(activityListener != null)
					enableBluetoothDialog(activityListener);
				final long startTime = System.currentTimeMillis();
				final long diff = startTime-sLast_location_update;
				logger.info("Diff "+diff+"Location update time "+sLast_location_update);
				// Updates restart only after more than ten minutes. A last update at 0 gives a
				// difference equal to the current time, so updates restart. One five minutes ago
				// gives 300000, which is below 600000, so they are skipped.
				if(sLast_location_update>=0&&diff>0&&diff>LOCATION_UPDATE_ON_START){
					R1LocationClient.getInstance().startPeriodicUpdates();
					sLast_location_update=System.currentTimeMillis();
				}
				if(isBeaconFenceAvailable)
					R1BeaconManager.getInstance().scanInForegroundMode();
			}
		}
	}

	private void enableBluetoothDialog(final Activity context) {
		// The prompt is shown at most once per manager, since the flag is set and never cleared.
		// It appears only when beacons are enabled, the device supports them and Bluetooth is off.
		if (!isBluetoothDialogShown && !R1BeaconManager.getInstance().isBluetoothOn() && R1BeaconManager.getInstance().isDeviceSupportingBeacon()  && isBeaconFenceAvailable) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.create();
			isBluetoothDialogShown = true;
			dialog.setTitle(bluetooth_msg_title);
			dialog.setMessage(bluetooth_msg_body);

			dialog.setPositiveButton("Settings",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Opens the system Bluetooth settings so the user can switch it on.
					Intent settingsIntent  = new Intent(
							Settings.ACTION_BLUETOOTH_SETTINGS);
					context.startActivity(settingsIntent);
				}
			});
			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});


			dialog.show();
		}	
	}

	/**
	 * Cancels a showing Play services dialog. After a successful init with beacons enabled, it
	 * also moves beacon scanning to background mode.
	 */
	public void onStop(Context listener){
		if(gpsDialog!=null&&gpsDialog.isShowing()){
			gpsDialog.cancel();
		}
		if(isBeaconFenceAvailable&&isInitCalled)
			R1BeaconManager.getInstance().scanInBackgroundMode();
	}



	public void setLogEventListener(R1EventLogListener eventListener) {
		// A custom listener is accepted only when init recognized the dev app. Before init, in any
		// other app, or for a null listener, the default R1EventLogger is used.
		if(isDevApp&&eventListener!=null)
			mEventListener = eventListener;
		else
			mEventListener = R1EventLogger.getInstance();
	}

	public void setSecretKey(String secretKey){
		mSecretKey = secretKey;
	}

	/**
	 * Disables all the geofencing related tasks and sends back a log event for invalid credentials
	 */
	public void disableGeofencing(){
		// The invalid-credentials event is sent only when a listener exists and the SDK holds an
		// application context.
		if(mEventListener!=null&&getApplicationContext()!=null)
			mEventListener.onLogEventReceived(new R1LogEvent("Error","Invalid Credentials",null));
		// Once this flag is set, isGeofencingEnabled returns false, so initGeofenceSDK and onStart
		// do nothing. Nothing here sets it back.
		this.geofencingDisabled = true;
		R1LocalCache.getInstance().clearAppCredentials();
		if(getGeofenceReceiver()!=null){
			getGeofenceReceiver().cancelLocationAlarm();
		}
		gUUID = null;
		if(isInitCalled && mApplicationContext!=null){
			try{
				// unregisterReceiver throws IllegalArgumentException for a receiver that isn't
				// registered; it is caught so teardown continues.
				if(geofenceReceiver!=null)
					mApplicationContext.unregisterReceiver(geofenceReceiver);
				if(locationAlarmReceiver!=null)
					mApplicationContext.unregisterReceiver(locationAlarmReceiver);
			}catch(IllegalArgumentException e){
			}
		}
		isInitCalled = false;
		// Location client errors are swallowed so the manager cleanups below still run.
		try{
			R1LocationClient.getInstance().stopPeriodicUpdates();
			R1LocationClient.getInstance().disconnectLocationClient();
		}catch(Throwable t){

		}
		R1GeofenceManager.getInstance().cleanup();
		R1BeaconManager.getInstance().cleanup();
		R1NetworkManager.getInstance().cleanup();
	}

	//to have a default emphasis title for enabling bluetooth popup 
	private String bluetooth_msg_title = "Location Accuracy";

	//to have a default message body for enabling bluetooth
	private String bluetooth_msg_body = "Please turn on the bluetooth to improve location accuracy";

	public String getBluetooth_msg_title() {
		return bluetooth_msg_title;
	}

	/**
	 * Set the bluetooth popup dialog's title, if not set then default title is set ie "Location Accuracy"
	 * @param bluetooth_msg_title
	 */
	public void setBluetooth_msg_title(String bluetooth_msg_title) {
		// enableBluetoothDialog reads this field when it builds the prompt, so the new title takes
		// effect on the next prompt shown.
		this.bluetooth_msg_title = bluetooth_msg_title;
	}

	public String getBluetooth_msg_body() {
		return bluetooth_msg_body;
	}

	/**
	 * Set the bluetooth popup dialog's message body,if not set then default title is set ie "Please turn on the bluetooth to improve location accuracy"
	 * @param bluetooth_msg_body
	 */
	public void setBluetooth_msg_body(String bluetooth_msg_body) {
		this.bluetooth_msg_body = bluetooth_msg_body;
	}

	final String DUMMY_ID = "dummy";
}
