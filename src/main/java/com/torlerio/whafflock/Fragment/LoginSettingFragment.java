/*
 * Shows a pre-login list of permission rows (notification listener access, drawing over other
 * apps, battery optimization and a vendor permission page), each opening the matching system
 * settings screen. When a row is tapped or a grant is detected, sendMessage posts that row to the
 * handler, which restyles it as done after 500 ms. The login button stays blocked until checkDraw
 * and checkMiUI are both true; it then opens TermsActivity for a result, and onActivityResult
 * passes that result code to the host activity and finishes it. A local broadcast watches for the
 * notification grant and an AppOps watcher watches for the overlay grant. Both bring
 * LockLoginActivity back to the front and are released in onDestroyView.
 */
package com.torlerio.whafflock.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerio.whafflock.Activity.LockLoginActivity;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Activity.TermsActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.service.NotificationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class LoginSettingFragment extends Fragment {
    /**
     * contentId is ignored, so each call returns a fresh fragment with no arguments.
     */
    static public LoginSettingFragment newInstance(int contentId) {
        LoginSettingFragment fragment = new LoginSettingFragment();
        return fragment;
    }

    boolean checkNotification = false;
    boolean checkBattery = false;
    boolean checkScreen = false;

    View mainView;
    /**
     * True when the overlay permission is held or the API level is below M. It is set in
     * onCreateView and by the AppOps watcher, and the login button requires it first.
     */
    boolean checkDraw = false;
    /**
     * True when xiaomiCheck does not match the device, or once the vendor row has been tapped. A
     * tap counts as done without checking what the user changed.
     */
    boolean checkMiUI = false;

    ViewGroup settingDrawContainer;
    ViewGroup miUIContainer;
    RelativeLayout settingNotification;

    public final static int PERMISSION_OVERLAY = 10324;
    /**
     * Assigned only on KITKAT and above; the M branch in onCreateView and permissionWindowManager
     * both dereference it.
     */
    AppOpsManager mAppOpsManager;
    AppOpsManager.OnOpChangedListener mOpChangedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAppOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        }

        mainView = inflater.inflate(R.layout.loing_setting_fragment, container, false);

        settingNotification = (RelativeLayout) mainView.findViewById(R.id.settingNotification);

        // The notification row and its receiver are set up only on API 18+ and only while the
        // listener service is not yet enabled. In every other case nothing is registered, which is
        // why later unregister calls are wrapped in try.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !NotificationService.isEnable(getContext())) {
            settingNotification.setOnClickListener(mOnClickListener);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(notificationBroadcast, new IntentFilter("notification.service.binded"));
        } else {
            settingNotification.setVisibility(View.GONE);
        }

        // isBatterySettingEnable returns false, so the battery row is hidden and checkBattery is
        // marked done up front.
        if (isBatterySettingEnable()) {
            mainView.findViewById(R.id.settingBattery).setOnClickListener(mOnClickListener);
        } else {
            checkBattery = true;
            mainView.findViewById(R.id.settingBattery).setVisibility(View.GONE);
        }

        mainView.findViewById(R.id.settingScreen).setVisibility(View.GONE);
        mainView.findViewById(R.id.btnLogin).setOnClickListener(mOnClickListener);

        miUIContainer = (ViewGroup) mainView.findViewById(R.id.settingMiUI);

        // On M and above the AppOps mode is read first. If it is not MODE_ALLOWED,
        // Settings.canDrawOverlays gets a second say. Below M the permission comes with
        // installation, so checkDraw is simply true.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int result = 0;
            result = mAppOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    android.os.Process.myUid(),
                    getContext().getPackageName());

            checkDraw = (result == AppOpsManager.MODE_ALLOWED);

            if (!checkDraw) {
                checkDraw = Settings.canDrawOverlays(getActivity());
            }
        } else
            checkDraw = true;

        settingDrawContainer = (ViewGroup) mainView.findViewById(R.id.settingDraw);

        // An already granted overlay permission hides its row; otherwise the row becomes
        // clickable.
        if (checkDraw)
            settingDrawContainer.setVisibility(View.GONE);
        else
            settingDrawContainer.setOnClickListener(mOnClickListener);


        if (xiaomiCheck(getActivity())) {
            checkMiUI = false;
            miUIContainer.setVisibility(View.VISIBLE);
            miUIContainer.setOnClickListener(mOnClickListener);
        } else {
            checkMiUI = true;
            miUIContainer.setVisibility(View.GONE);
        }

        return mainView;
    }


    /**
     * Fires on the "notification.service.binded" local broadcast and marks the notification row
     * done. REORDER_TO_FRONT brings an existing LockLoginActivity forward instead of stacking a
     * new one. The receiver then unregisters itself. If starting the activity throws, the
     * exception is swallowed before the unregister runs, so the receiver stays registered.
     */
    BroadcastReceiver notificationBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendMessage(settingNotification);

            try{
                Intent i = new Intent(getContext(), LockLoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);

                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
            } catch(Exception e) {
            }
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.settingDraw:
                    permissionWindowManager();
                    break;

                case R.id.settingBattery:
                    Intent intent1 = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent1);

                    // Marked done as soon as the settings screen is requested, not when the user
                    // actually changes anything there.
                    checkBattery = true;

                    sendMessage(v);
                    break;
                case R.id.settingMiUI:

                    startXiaomiSetting();
                    checkMiUI = true;

                    sendMessage(v);
                    break;
                case R.id.settingNotification:
                    // NO_HISTORY drops the settings screen from the back stack once the user
                    // leaves it. The row is still restyled even if the settings activity is
                    // missing and only the toast is shown.
                    try {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "Is not supported", Toast.LENGTH_SHORT).show();
                    }

                    sendMessage(v);
                    break;

                case R.id.btnLogin:
                    // Checks run in a fixed order, overlay first and then the vendor page; only
                    // the first unmet one shows its toast.
                    if (!checkDraw) {
                        Toast.makeText(getActivity(), getString(R.string.setting_draw_desc), Toast.LENGTH_SHORT).show();
                    } else if (!checkMiUI) {
                        Toast.makeText(getActivity(), getString(R.string.setting_miui_desc), Toast.LENGTH_SHORT).show();
                    } else {

                        // The receiver may never have been registered or may already have
                        // unregistered itself, so failures here are ignored.
                        try{
                            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationBroadcast);
                        } catch(Exception e) {
                        }
                        Intent intent = new Intent(getActivity(), TermsActivity.class);
                        // The request code is matched in onActivityResult to forward the outcome.
                        startActivityForResult(intent, MainActivity.REQUSET_LOGIN_ACTIVITY);
                    }
                    break;
            }
        }
    };

    /**
     * Expects msg.obj to be a row ViewGroup whose child 0 is the icon and whose children 1 and 2
     * are TextViews. Returning false lets Handler.handleMessage run too.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            View v = (View) msg.obj;

            v.setBackgroundColor(Color.WHITE);

            ((ViewGroup) v).getChildAt(0).setBackgroundResource(R.drawable.authority_icon_done);
            ((TextView) ((ViewGroup) v).getChildAt(1)).setTextColor(Color.parseColor("#111111"));
            ((TextView) ((ViewGroup) v).getChildAt(2)).setTextColor(Color.parseColor("#111111"));

            return false;
        }
    });

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void permissionWindowManager() {
        // The watcher is registered before the settings screen opens so that a grant made there is
        // seen. The callback can fire for any change of the op, so it re-reads the mode and acts
        // only once it is MODE_ALLOWED. It then unregisters itself. Each tap replaces the previous watcher.
        if (mOpChangedListener != null)
            mAppOpsManager.stopWatchingMode(mOpChangedListener);
        mOpChangedListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                Context context = getContext();
                // getContext is null once the fragment is detached. In that case, or while the
                // mode is still anything but MODE_ALLOWED, the change is ignored and watching
                // continues.
                if (context == null || mAppOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED)
                    return;
                else {
                    checkDraw = true;
                    sendMessage(settingDrawContainer);

                    Intent i = new Intent(context, LockLoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);


                    // Stops the watcher after the first grant, so later mode changes cannot reopen
                    // LockLoginActivity.
                    mAppOpsManager.stopWatchingMode(this);

                }
            }
        };
        // Watches only this package's overlay op and is started before the settings screen opens,
        // so no change is missed.
        mAppOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getContext().getPackageName(), mOpChangedListener);

        Intent settingDraw = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

        settingDraw.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(settingDraw);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("seungha", "fragment onactivitiy result");
        // Only the TermsActivity request is forwarded: its result code becomes the host activity's
        // result before it finishes.
        if (requestCode == MainActivity.REQUSET_LOGIN_ACTIVITY) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

    /**
     * Does nothing on unmatched devices. For UI version names V6 or V7 it targets the vendor
     * permission editor with this package name as an extra, and falls back to the app details page
     * if that activity is missing. Any other version goes straight to app details.
     */
    public void startXiaomiSetting() {
        Activity context = getActivity();

        if (!xiaomiCheck(context)) {
            return;
        }

        Intent intent = null;
        if (!miV6Check() && !miV7Check()) {
            String packageName = context.getPackageName();
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
        } else {
            String packageName = context.getPackageName();
            try {
                intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName("com.miui.securitycenter","com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                intent.putExtra("extra_pkgname", packageName);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
                context.startActivity(intent);
            }
        }
    }

    /**
     * Tries three tests in turn: manufacturer name, whether the vendor permission editor intent
     * resolves, then Build.ID, BRAND and lowercased MODEL substrings. For example, MODEL "Foo MIUI
     * 9" lowercases to "foo miui 9", which contains "miui", so it returns true.
     */
    public static boolean xiaomiCheck(Context ctx) {
        boolean ret = false;
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            ret = true;
        } else {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.android.settings","com.miui.securitycenter.permission.AppPermissionsEditor");
            if (intentCheck(ctx, intent)) {
                ret = true;
            } else {
                boolean isMiui = false;
                if ("miui".equalsIgnoreCase(android.os.Build.ID)) isMiui = true;
                if ("xiaomi".equalsIgnoreCase(android.os.Build.BRAND)) isMiui = true;
                if (android.os.Build.MODEL != null) {
                    String model = android.os.Build.MODEL.toLowerCase();
                    if (model.contains("xiaomi")) isMiui = true;
                    if (model.contains("miui")) isMiui = true;
                }
                if (isMiui) ret = true;
            }
        }
        return ret;
    }

    /**
     * getProp can return null, and equalsIgnoreCase(null) is false, so an unreadable property
     * counts as neither V6 nor V7.
     */
    boolean miV6Check() {
        return "V6".equalsIgnoreCase(getProp("ro.miui.ui.version.name"));
    }

    boolean miV7Check() {
        return "V7".equalsIgnoreCase(getProp("ro.miui.ui.version.name"));
    }

    /**
     * True when at least one activity resolves the intent; flags 0 apply no filtering.
     */
    private static boolean intentCheck(Context ctx, Intent intent) {
        PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases both watchers so neither callback can touch the destroyed views. Clearing
     * mOpChangedListener also stops a later permissionWindowManager from stopping it a second
     * time.
     */
    @Override
    public void onDestroyView() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationBroadcast);
        } catch (Exception e) {
        }
        if (mOpChangedListener != null) {
            mAppOpsManager.stopWatchingMode(mOpChangedListener);
            mOpChangedListener = null;
        }
        super.onDestroyView();
    }

    /**
     * The 500 ms delay gives a just-started settings screen time to come up before the row
     * changes. msg.what is never read by the handler.
     */
    private void sendMessage(View v) {
        Message msg = handler.obtainMessage();

        msg.obj = v;
        msg.what = 1;

        handler.sendMessageDelayed(msg, 500);
    }

    boolean isBatterySettingEnable() {
        return false;
    }


    /**
     * Returns only the first line of the command's output. It returns null on an IOException or
     * when the output is empty. The process is not waited on.
     */
    public static String getProp(String property) {
        // Reads a system property through the getprop shell command
        String value = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(Runtime.getRuntime()
                    .exec("getprop " + property).getInputStream()), 1024);
            value = in.readLine();
        } catch (IOException e) {
            Log.e("SysUtils", "Unable to read sysprop " + property, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    Log.e("SysUtils", "Exception while closing InputStream", t);
                }
            }
        }
        return value;
    }
}
