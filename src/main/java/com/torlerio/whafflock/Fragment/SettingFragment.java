/*
 * Shows a settings screen whose rows toggle stored on/off flags, with each checkbox only mirroring
 * the stored value. onCreateView inflates the layout, then initUI binds the views, initSetUp loads
 * the saved values into the checkboxes, and setListener attaches the row click handlers. Four
 * flags live in the private "myPrifle" preferences file and default to true. The pattern-lock flag
 * lives in the default shared preferences, held in defaultPrefer, and defaults to false. Turning
 * pattern lock on goes through a PopLockPatternView dialog and is saved only when that dialog
 * reports a result.
 */
package com.torlerio.whafflock.Fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.torlerio.whafflock.Activity.SettingTermsActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.receiver.ScreenDataReceiver;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.view.PopLockPatternView;

import java.util.HashMap;

public class SettingFragment extends Fragment {
    View mainView;
    RelativeLayout layoutPush, layoutUpdate, layoutFacebook, layoutTerms, layoutPatternLock, layoutAlwaysNoti;
    CheckBox checkPush, checkUpdate, checkFacebook, checkPatternLock,checkAlwaysNoti;
    /**
     * These copies are read only in initSetUp to seed the checkboxes; the click handlers go by the
     * checkbox state instead, so these fields are not updated after a toggle.
     */
    boolean isNoti, isUpdate, isShare, isAlwaysNoti;
    /**
     * Assigned in initSetUp and later read by the pattern-lock handler, so initSetUp must run
     * before that handler can be clicked.
     */
    SharedPreferences defaultPrefer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself; initUI needs mainView to be set first.
        mainView = inflater.inflate(R.layout.setting, container, false);
        initUI();
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void initUI() {
        layoutPush = (RelativeLayout) mainView.findViewById(R.id.layoutPush);
        layoutUpdate = (RelativeLayout) mainView.findViewById(R.id.layoutUpdate);
        layoutFacebook = (RelativeLayout) mainView.findViewById(R.id.layoutFacebook);
        layoutTerms = (RelativeLayout) mainView.findViewById(R.id.layoutTerms);
        layoutPatternLock = (RelativeLayout) mainView.findViewById(R.id.layoutPatternLock);
        layoutAlwaysNoti = (RelativeLayout)mainView.findViewById(R.id.layoutAlwaysNoti);

        checkPush = (CheckBox) mainView.findViewById(R.id.checkPush);
        checkUpdate = (CheckBox) mainView.findViewById(R.id.checkUpdate);
        checkFacebook = (CheckBox) mainView.findViewById(R.id.checkFacebook);
        checkPatternLock = (CheckBox) mainView.findViewById(R.id.checkPatternLock);
        checkAlwaysNoti = (CheckBox)mainView.findViewById(R.id.checkAlwaysNoti);


        // Loading the stored state comes before attaching listeners, so the checkboxes show saved
        // values and defaultPrefer exists by the time any row can be tapped.
        initSetUp();
        setListener();

    }

    private void initSetUp() {

        // A missing key reads as true, so on a fresh install all four of these switches show as
        // on.
        SharedPreferences myPrefs = getActivity().getSharedPreferences("myPrifle",
                Context.MODE_PRIVATE);
        isNoti = myPrefs.getBoolean("push", true);
        isUpdate = myPrefs.getBoolean("update", true);
        isShare = myPrefs.getBoolean("facebook", true);
        isAlwaysNoti = myPrefs.getBoolean("always_noti",true);

        // With the checkboxes not clickable, a tap on one does not toggle it by itself. State
        // changes only through the row handlers, which update the preference and the checkbox
        // together.
        checkPatternLock.setClickable(false);
        checkPush.setClickable(false);
        checkUpdate.setClickable(false);
        checkFacebook.setClickable(false);
        checkAlwaysNoti.setClickable(false);

        checkPush.setChecked(isNoti);
        checkUpdate.setChecked(isUpdate);
        checkFacebook.setChecked(isShare);
        checkAlwaysNoti.setChecked(isAlwaysNoti);

        defaultPrefer = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The pattern-lock flag is kept apart from the "myPrifle" values and is off unless it was
        // set.
        checkPatternLock.setChecked(defaultPrefer.getBoolean("isPatternLock", false));
    }

    private void setListener() {
        layoutPush.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
                Editor editor = settings.edit();
                // The checkbox's current state decides the new value: a checked box writes
                // push=false with a synchronous commit and then clears the box, and an unchecked
                // box does the reverse.
                if (checkPush.isChecked()) {
                    editor.putBoolean("push", false);
                    editor.commit();
                    checkPush.setChecked(false);
                } else {
                    editor.putBoolean("push", true);
                    editor.commit();
                    checkPush.setChecked(true);
                }
            }
        });

        // Same toggle as the push row, writing the "update" key.
        layoutUpdate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
                Editor editor = settings.edit();
                if (checkUpdate.isChecked()) {
                    editor.putBoolean("update", false);
                    editor.commit();
                    checkUpdate.setChecked(false);
                } else {
                    editor.putBoolean("update", true);
                    editor.commit();
                    checkUpdate.setChecked(true);
                }

            }
        });

        // Same toggle as the push row, writing the "facebook" key.
        layoutFacebook.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
                Editor editor = settings.edit();
                if (checkFacebook.isChecked()) {
                    editor.putBoolean("facebook", false);
                    editor.commit();
                    checkFacebook.setChecked(false);
                } else {
                    editor.putBoolean("facebook", true);
                    editor.commit();
                    checkFacebook.setChecked(true);
                }

            }
        });


        layoutAlwaysNoti.setOnClickListener(view -> {

            SharedPreferences settings = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
            Editor editor = settings.edit();
            // Switching off removes the posted notification with id 543114 before saving false, so
            // nothing is left on screen once the setting is off.
            if (checkAlwaysNoti.isChecked()) {
                NotificationManager mNM = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancel(543114);

                editor.putBoolean("always_noti", false);
                editor.commit();
                checkAlwaysNoti.setChecked(false);
            } else {

                editor.putBoolean("always_noti", true);
                editor.commit();
                checkAlwaysNoti.setChecked(true);

                // This is called only after always_noti has been committed as true.
                ScreenDataReceiver.NotificationSomethings(getActivity());
            }

        });


        layoutTerms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the terms screen; nothing is stored here.
                Intent intent = new Intent(getActivity(), SettingTermsActivity.class);
                startActivity(intent);
            }
        });


        layoutPatternLock.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning the lock off takes effect at once and is written with apply, which saves
                // in the background. Turning it on opens the dialog in setPattern mode and changes
                // nothing yet.
                if (checkPatternLock.isChecked()) {
                    checkPatternLock.setChecked(false);
                    defaultPrefer.edit().putBoolean("isPatternLock", false).apply();
                } else {
                    PopLockPatternView.Show(getActivity(), PopLockPatternView.Mode.setPattern, new PopLockPatternView.OnResultListener() {
                        // Each of the three SetPatternLock analytics calls sits in its own try
                        // block. An exception from one of them therefore skips neither the others
                        // nor the checkbox and preference update below.
                        @Override
                        public void onResult() {
                            // Google Analytics
                            try{ CommonUtil.sendGoogleLog(getActivity(),"SetPatternLock",""); } catch (Exception e) {}

                            // Facebook Analytics
                            try { AppEventsLogger logger = AppEventsLogger.newLogger(getActivity()); logger.logEvent("SetPatternLock");  } catch (Exception e) {}

                            // Appsflyer
                            try { HashMap<String, Object> eventValue = new HashMap<String, Object>();
                                AppsFlyerLib.trackEvent(getActivity(), "SetPatternLock", eventValue); } catch (Exception e) { }

                            // This is reached only through onResult. If the dialog never calls
                            // back, the box stays unchecked and isPatternLock stays false.
                            checkPatternLock.setChecked(true);
                            defaultPrefer.edit().putBoolean("isPatternLock", true).apply();
                        }
                    });
                }
            }
        });
    }

}
