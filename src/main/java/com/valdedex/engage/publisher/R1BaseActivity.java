package com.valdedex.engage.publisher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valdedex.engage.mediation.R1AdServer;

/**
 * Base of the full-screen ad activities: reads the ad type, placement id and page url from the
 * starting intent and counts the screen as ad content for the completion check (the subclass
 * counts it back when it finishes).
 */
public abstract class R1BaseActivity extends Activity {

    protected R1NativeController controller;
    protected int placementType;
    protected String placementId;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        placementType = intent.getIntExtra(R1EngageAd.R1_ENGAGE_AD_TYPE, 0);
        placementId = intent.getStringExtra(R1EngageAd.R1_ENGAGE_PLACEMENT_ID);
        url = intent.getStringExtra(R1EngageAd.R1_ENGAGE_LOAD_URL);

        // Opened by R1AdServer.openCustomUrl: the custom test page, told the device's android id.
        String parameters = intent.getStringExtra(R1AdServer.R1ENGAGE_PARAMETERS);
        if (url == null && parameters != null && R1ProfileInfo.getInstance().getCustomUrl() != null) {
            String customUrl = R1ProfileInfo.getInstance().getCustomUrl();
            url = customUrl + (customUrl.contains("?") ? "&" : "?") + "androidid=" + Uri.encode(parameters);
        }

        if (savedInstanceState == null) {
            R1TransactionManager.getInstance().enterToAdContent(this);
        }
    }
}
