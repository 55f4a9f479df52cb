/*
 * Long-running service that places the app's lock panel over other windows and tracks device state
 * for it. onStartCommand forwards an optional "error" extra to the server in the same way as
 * ErrorService. It then listens for call state, resets the static WindowManager and block view,
 * reads whether the screen is on, looks up the accelerometer and magnetometer, registers the
 * screen on/off receiver, disables the system keyguard and schedules a repeating
 * ScreenDataReceiver alarm. When the screen turns off for a logged-in user with the phone idle,
 * the receiver adds lock_sling_panel as a full-screen system window; a ringing call that returns
 * to idle re-adds it if pattern lock is on. Bound clients switch orientation sensing through
 * IRemoteLockService, which updates sLastMoveTime.
 */
package com.torlerio.whafflock.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.torlerio.whafflock.Activity.TorlerioLockActivity;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.receiver.ScreenDataReceiver;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.view.BlockView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LockscreenService extends Service {
    private final String TAG = LockscreenService.class.getSimpleName();

    private int mServiceStartId = 0;
    private static TelephonyManager sTelephonyManager = null;
    private Context mContext = null;
    public static final boolean IS_WINDOWMANAGER = true;
    public static final long NONE_ACTION_LIMIT_TIME = 10 * 1000;

    /**
     * Public and static, so any class can read it without a service reference; set by the screen
     * receiver and, on each start, from PowerManager.
     */
    public static boolean sIsScreenOn;
    public static long sActivityScreenDstoryedTime;
    AlarmManager mAlarmManager;

    /**
     * Wall-clock time of the last orientation change larger than the thresholds in
     * calculateOrientation; it stays 0 until the sensors are registered and such a change arrives.
     */
    public static long sLastMoveTime = 0;

    /**
     * Acts only for a logged-in user with no call ringing or in progress (CALL_STATE_IDLE), so a
     * call screen is never covered by the panel.
     */
    private BroadcastReceiver mLockscreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (context != null) {
                boolean _isLogin = LoginInfo.checkLogin(context);
                if (_isLogin == true) {
                    boolean _isPhoneIdle = LockscreenService.getTelephonyManager(context).getCallState() == TelephonyManager.CALL_STATE_IDLE;
                    if (_isPhoneIdle) {
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                            sIsScreenOn = false;

                            // Below API 23 the overlay permission comes with install; from 23 on,
                            // adding a system-type window without Settings.canDrawOverlays fails,
                            // so the panel is skipped while sIsScreenOn is still updated.
                            if(Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(mContext)) {
                                // Inflated with a null parent, so the layout's root parameters are
                                // ignored and getWindowLayoutParams supplies the window size and
                                // flags.
                                View _lockScreenView = getLayoutInflater(mContext).inflate(R.layout.lock_sling_panel, null);
                                ScreenDataReceiver.dataDbInsertFromServer(context, 11);
                                getWindowmanager(mContext.getApplicationContext()).addView(_lockScreenView, getWindowLayoutParams());
                            }
                        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                            sIsScreenOn = true;
                        }
                    }
                }
            }
        }
    };


    private static WindowManager sWindowManager;

    /**
     * Looks up the application-context WindowManager once and caches it; onStartCommand overwrites
     * sWindowManager, and after that this returns the service's instance.
     */
    public static WindowManager getWindowmanager(Context context) {
        if (sWindowManager == null) {
            sWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        return sWindowManager;
    }

    private static LayoutInflater sLayoutInflater;

    /**
     * One inflater from the application context is cached and shared by every caller.
     */
    public static LayoutInflater getLayoutInflater(Context context) {
        if (sLayoutInflater == null) {
            sLayoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        return sLayoutInflater;
    }


    private static WindowManager.LayoutParams sWindowManagerParams;

    /**
     * Built once and reused for every panel window, so the SDK check runs only on the first call.
     * From API 19 the navigation bar is translucent and immersive-sticky flags hide the system
     * bars; on 18 and below only low profile is set. NOT_TOUCH_MODAL lets touches outside the
     * window reach windows behind it.
     */
    public static WindowManager.LayoutParams getWindowLayoutParams() {
        if (sWindowManagerParams == null) {

            int windowFlag = 0;
            if(Build.VERSION.SDK_INT > 18) {
                windowFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                // TYPE_SYSTEM_ERROR puts the panel above ordinary app windows, and MATCH_PARENT
                // with LAYOUT_IN_SCREEN and LAYOUT_NO_LIMITS lets it cover the whole display,
                // including the status bar area.
                sWindowManagerParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        windowFlag,
                        PixelFormat.TRANSLUCENT);
                sWindowManagerParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            else {
                sWindowManagerParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                sWindowManagerParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }

            // Both branches fix the panel window to portrait.
            sWindowManagerParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        return sWindowManagerParams;
    }

    /**
     * Cached on first use from whatever context is passed; the screen receiver calls it on every
     * broadcast.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        if (sTelephonyManager == null) {
            sTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        return sTelephonyManager;
    }

    /**
     * true registers mLockscreenReceiver for screen off and on at high priority; false unregisters
     * it, and the exception from unregistering a receiver that was never registered is swallowed.
     */
    private void stateRecever(boolean isStartRecever) {
        if (isStartRecever == true) {
            IntentFilter _lockscreenFilter = new IntentFilter();
            _lockscreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            _lockscreenFilter.addAction(Intent.ACTION_SCREEN_ON);
            _lockscreenFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            registerReceiver(mLockscreenReceiver, _lockscreenFilter);
        } else if (mLockscreenReceiver != null) {
            try {
                unregisterReceiver(mLockscreenReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any onStartCommand; the receiver, the listeners and the helpers read it.
        mContext = this;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if(intent != null) {
            try {
                Bundle bundle = intent.getExtras();
                // Any exception while building or sending the report is caught, so the rest of
                // startup still runs.
                if (bundle != null && bundle.containsKey("error")) {
                    String errorMessage = bundle.getString("error");
                    String country = getResources().getConfiguration().locale.getCountry();

                    Map<String, Object> params = new HashMap<>();
                    params.put("manufacturer", Build.MANUFACTURER);
                    params.put("_model", Build.MODEL);
                    params.put("fingerprint", Build.FINGERPRINT);
                    params.put("product", Build.PRODUCT);
                    params.put("brand", Build.BRAND);
                    params.put("hardware", Build.HARDWARE);
                    params.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
                    params.put("error_message", errorMessage);
                    params.put("app_type", "2");
                    params.put("version_name", "93");
                    params.put("country", country);

                    String urlStr = getString(R.string.host) + "User/ErrorLog";
                    HttpUtil.getHttpJson(urlStr, params, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                        @Override
                        public void onResult(JSONObject json, int code) {

                        }
                    });
                }
            }
            catch (Exception e) {}
        }

        // Replaced with an empty list on every start.
        USED_INCENT_GUID = new ArrayList();
        TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Starts the call-state callbacks handled by phoneStateListener; onDestroy turns them off
        // with LISTEN_NONE.
        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mServiceStartId = startId;
        mAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        // On a repeated start the block view from before is first removed through the old
        // WindowManager, since once the references are replaced removeBlock could no longer reach
        // it.
        if (sWindowManager != null) {
            removeBlock();
            sWindowManager = null;
            sBlockView = null;
            sLayoutParams = null;
        }

        // From here on getWindowmanager returns this service's WindowManager instead of looking
        // one up.
        sWindowManager = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);

        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);

        // isInteractive exists from API 20; older releases use isScreenOn.
        if(Build.VERSION.SDK_INT >= 20) {
            sIsScreenOn = pm.isInteractive();
        }
        else {
            sIsScreenOn = pm.isScreenOn();
        }

        // The sensors are only looked up here; listening starts when a bound client calls
        // sensorControll(true).
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


        // Unregister first, then register, so repeated starts leave one registration of the
        // receiver instead of several.
        stateRecever(false);
        stateRecever(true);
        this.setLockGuard();

        // periodic screen data broadcast
        Intent alarmIntent = new Intent(getApplicationContext(), ScreenDataReceiver.class);
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling the matching PendingIntent (request code 0, same Intent) first means each
        // start leaves one alarm. The first broadcast comes one second later and then every
        // SCREEN_DATA_TIME_PERIOD ms. RTC does not wake the device, so an alarm due during sleep
        // is delivered at the next wake.
        alarmMgr.cancel(pendingAlarmIntent);
        alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000, SCREEN_DATA_TIME_PERIOD, pendingAlarmIntent);

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // Intent, which the null check above handles.
        return START_STICKY;
    }

    private void unRegisterSensor() {
        // One call removes the listener from both sensors.
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    private void registerSensor() {
        // Both sensors feed the same listener, and every event from either one triggers a full
        // orientation recompute.
        mSensorManager.registerListener(mSensorEventListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public static WindowManager.LayoutParams sLayoutParams;
    public static View sBlockView;

    float[] accelerometerValues = new float[3];    //加速度传感器数据
    float[] magneticFieldValues = new float[3];    //地磁场传感器数据
    private Sensor aSensor;
    private Sensor mSensor;
    SensorManager mSensorManager;

    /**
     * Previous azimuth in degrees and pitch and roll in radians, compared against each new sample.
     */
    float[] preValues = new float[3];

    final SensorEventListener mSensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Only the array for the sensor that fired is replaced; the other keeps its last
                // reading for the recompute.
                magneticFieldValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }

            calculateOrientation();
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * getRotationMatrix combines the gravity and magnetic readings, and getOrientation turns the
     * matrix into azimuth, pitch and roll in radians. Only azimuth is converted to degrees, so its
     * threshold of 1 means one degree, while pitch and roll use 0.09 rad, about 5.2 degrees. For
     * example, an azimuth going from 10.0 to 11.5 degrees differs by 1.5 > 1 and stamps
     * sLastMoveTime.
     */
    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        values[0] = (float) Math.toDegrees(values[0]);

        if (Math.abs(preValues[0] - values[0]) > 1 || Math.abs(preValues[1] - values[1]) > 0.09F || Math.abs(preValues[2] - values[2]) > 0.09F) {
            sLastMoveTime = System.currentTimeMillis();
        }

        // Stored after every event, so the thresholds compare consecutive samples; a slow drift
        // under the thresholds never counts as movement.
        preValues[0] = values[0];
        preValues[1] = values[1];
        preValues[2] = values[2];
    }

    /**
     * Removes any existing block first, so only one is tracked at a time. sWindowManager must
     * already be set by onStartCommand for addView to work. The black full-screen view removes
     * itself when clicked, and FLAG_NOT_FOCUSABLE leaves key input to the windows behind it.
     */
    public static void addBlock(Context context) {
        removeBlock();
        sBlockView = new BlockView(context);
        sBlockView.setBackgroundColor(Color.BLACK);
        sBlockView.setClickable(true);
        sBlockView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeBlock();
            }
        });

        sLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        sBlockView.setLayoutParams(sLayoutParams);

        sWindowManager.addView(sBlockView, sLayoutParams);
    }

    /**
     * Does nothing when no block is shown; if removeView throws, the exception is swallowed and
     * sBlockView keeps its reference.
     */
    public static void removeBlock() {
        try {
            if (sWindowManager != null && sBlockView != null) {
                sWindowManager.removeView(sBlockView);
                sBlockView = null;
            }

        } catch (Exception e) {
        }
    }



    public static TorlerioLockActivity sTorlerioLockActivity;
    public static ArrayList<String> USED_INCENT_GUID;
    /**
     * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10 800 000.
     */
    public static final int SCREEN_DATA_TIME_PERIOD = 10800000;

    /**
     * disableKeyguard hides the system keyguard while this lock is held, and onDestroy reenables
     * it; any exception, including mKeyLock being null when no KeyguardManager was returned, is
     * swallowed.
     */
    private void setLockGuard() {
        this.initKeyguardService();

        try {
            mKeyLock.disableKeyguard();
        } catch (Exception e) {
        }
    }

    private KeyguardManager mKeyManager = null;
    private KeyguardManager.KeyguardLock mKeyLock = null;

    /**
     * Each call fetches a fresh KeyguardManager and replaces mKeyLock with a new lock tagged
     * "keyguard".
     */
    private void initKeyguardService() {

        if (this.mKeyManager != null) {

            this.mKeyManager = null;
        }

        Context ctx = this.mContext;
        this.mKeyManager = (KeyguardManager) getSystemService("keyguard");

        if (this.mKeyManager != null) {

            if (this.mKeyLock != null) {

                this.mKeyLock = null;
            }

            this.mKeyLock = this.mKeyManager.newKeyguardLock("keyguard");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive the Stub, so their sensorControll calls reach this service's
        // sensors.
        return this.iRemoteLockService;
    }

    IRemoteLockService.Stub iRemoteLockService = new IRemoteLockService.Stub() {
        @Override
        public void sensorControll(boolean response) throws RemoteException {
            // true starts orientation tracking and false stops it; remote calls arrive on a binder
            // thread.
            if(response) {
                registerSensor();
            }
            else {
                unRegisterSensor();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the receiver registration, the call-state listening and the keyguard change made
        // during start.
        this.stateRecever(false);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        try {
            mKeyLock.reenableKeyguard();
        } catch (Exception e) {
        }
    }

    private void startLockscreenActivity() {
        Intent startLockscreenActIntent = new Intent(mContext, TorlerioLockActivity.class);

        // NEW_TASK is required to start an activity from a service context; SINGLE_TOP reuses an
        // instance that is already on top instead of stacking another.
        startLockscreenActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startLockscreenActIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startLockscreenActIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(startLockscreenActIntent);
    }


    /**
     * Records that the phone rang, so the return to idle after a call can be told apart from other
     * idle callbacks.
     */
    boolean isPreRinging = false;

    public PhoneStateListener phoneStateListener = new PhoneStateListener() {

        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // After a call that rang (incoming, answered or not), the panel is added again
                    // if the isPatternLock preference is true; an outgoing call goes from idle to
                    // off-hook without ringing, so it never re-adds the panel.
                    if (isPreRinging) {
                        boolean isPatternLock = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("isPatternLock", false);
                        if (isPatternLock) {
                            View _lockScreenView = getLayoutInflater(mContext).inflate(R.layout.lock_sling_panel, null);
                            getWindowmanager(mContext.getApplicationContext()).addView(_lockScreenView, getWindowLayoutParams());
                        }
                    }
                    // Cleared on every idle, so a later idle without a ring is ignored.
                    isPreRinging = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isPreRinging = true;
                    break;
            }

        }
    };


}
