/*
 * Scans for Bluetooth LE devices through one shared instance and reports each device address, with
 * its signal strength, to the SDK's event listener the first time it is seen. initR1BeaconService
 * stores the application context. scanInForegroundMode and scanInBackgroundMode each replace any
 * running scan with a new one, in low-latency or low-power mode. cleanup stops the scan, forgets
 * the seen addresses and drops the context. seenBeacons survives scan restarts, so an address is
 * reported again only after cleanup clears the set.
 */
package com.valdedex.geofence_sdk.geofence;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valdedex.geofence_sdk.R1GeofenceSDKManager;
import com.valdedex.geofence_sdk.log.OutputLogger;
import com.valdedex.geofence_sdk.log.R1LogEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Beacon fences: scans for Bluetooth LE beacons, fast while the app is in front
 * (scanInForegroundMode) and sparingly behind (scanInBackgroundMode), and reports each beacon
 * the first time it is seen to the SDK's event log. Needs Bluetooth on and LE scanning (API 21).
 */
public class R1BeaconManager {

    private static R1BeaconManager sInstance;
    private final OutputLogger logger = new OutputLogger(R1BeaconManager.class.getName());
    /**
     * Addresses already reported. HashSet.add returns false for a repeat, and that is what
     * suppresses a second report.
     */
    private final Set<String> seenBeacons = new HashSet<>();
    private Context mContext;
    /** The running scan's ScanCallback (an Object so that the class loads below API 21). */
    private Object mScanCallback;

    private R1BeaconManager() {
    }

    public static synchronized R1BeaconManager getInstance() {
        if (sInstance == null) {
            sInstance = new R1BeaconManager();
        }
        return sInstance;
    }

    public void initR1BeaconService(Context context) {
        if (context != null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold an Activity. A null argument leaves any earlier context in place.
            mContext = context.getApplicationContext();
        }
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // A SecurityException from isEnabled counts as off, so callers skip scanning instead
            // of failing.
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isDeviceSupportingBeacon() {
        // Falls back to the SDK manager's context when initR1BeaconService has not run or cleanup
        // has cleared it. The API check comes first, so the LE feature is queried only on API 21
        // and up.
        Context context = mContext != null ? mContext : R1GeofenceSDKManager.getInstance().getApplicationContext();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void scanInForegroundMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scan(ScanSettings.SCAN_MODE_LOW_LATENCY);
        }
    }

    public void scanInBackgroundMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scan(ScanSettings.SCAN_MODE_LOW_POWER);
        }
    }

    public void cleanup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopScan();
        }
        seenBeacons.clear();
        mContext = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scan(int scanMode) {
        // Both checks run on every call, so if Bluetooth is turned off between calls, the next
        // scan request does nothing instead of failing.
        if (!isBluetoothOn() || !isDeviceSupportingBeacon()) {
            return;
        }
        // getDefaultAdapter is non-null here because isBluetoothOn returns true only for a
        // non-null adapter. The LE scanner itself can still be null, and that case just returns.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        // The earlier callback is stopped before a new one is made, so switching between
        // foreground and background mode leaves only one scan registered.
        stopScan();
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String address = result.getDevice().getAddress();
                // The address is the dedup key. For example, a device seen at -60 dBm and then at
                // -72 dBm is reported once, with -60.
                if (seenBeacons.add(address)) {
                    R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(
                            new R1LogEvent("Beacon", "Beacon seen", address + " at " + result.getRssi() + " dBm"));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                logger.error("Beacon scan failed: " + errorCode);
            }
        };
        try {
            // A null filter list matches every LE advertiser. mScanCallback is set only after
            // startScan returns, so a start that throws leaves nothing for stopScan.
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(scanMode).build(), callback);
            mScanCallback = callback;
        } catch (SecurityException e) {
            logger.error("No Bluetooth scan permission: " + e.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a recorded callback there is nothing to stop.
        if (mScanCallback == null || adapter == null || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        try {
            adapter.getBluetoothLeScanner().stopScan((ScanCallback) mScanCallback);
        } catch (SecurityException | IllegalStateException e) {
            logger.error("Beacon scan not stopped: " + e.getMessage());
        }
        // Cleared even when stopScan threw, so a later scan does not try to stop the same callback
        // again.
        mScanCallback = null;
    }
}
