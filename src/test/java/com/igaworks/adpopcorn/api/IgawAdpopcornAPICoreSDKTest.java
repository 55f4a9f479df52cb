/*
 * Drives the headless offerwall API through one callback listener, whose results are appended to a
 * shared list. call() runs one request and waits until exactly one result is added. The test walks
 * a fixed order: a list request without permissions, a list request with them, then clicks on an
 * unknown, a plain and an install campaign against the server that setUp starts.
 */
package com.igaworks.adpopcorn.api;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcornTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.IgawServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The headless offerwall (API integration): the host lists the campaigns and clicks one by key,
 * against the stand-in offer server; results come back as codes.
 */
@RunWith(RobolectricTestRunner.class)
public class IgawAdpopcornAPICoreSDKTest {

    private IgawServer server;
    /**
     * Synchronized because the listener runs on other threads while call() reads the list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the JSON of the latest list result, which is read after call() returns.
     */
    private String listJson = "";

    @Before
    public void setUp() throws Exception {
        IgawAdpopcornTest.resetSdk();
        server = IgawServer.start(Integer.getInteger("igaw.port", 8081));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsAndClicksCampaignsByKey() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IgawCommon.setUserId(host, "api-user");
        IgawAdpopcornAPICoreSDK sdk = IgawAdpopcornAPICoreSDK.getInstance(host);
        APICallbackListener listener = new APICallbackListener() {
            public void onGetOfferwallListResult(APIResultModel result) {
                listJson = result.getOfferwallJsonResult();
                results.add("list " + result.isSuccess() + " " + result.getResultCode());
            }

            public void onClickCampaignResult(APIResultModel result) {
                results.add("click " + result.isSuccess() + " " + result.getResultCode());
            }
        };
        // Only the granted permissions change between these two calls, and they turn code 103 into
        // success.
        assertEquals("list false 103", call(() -> sdk.getOfferwallCampaignList(host, listener)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("list true 1", call(() -> sdk.getOfferwallCampaignList(host, listener)));
        assertEquals("igw-101", new JSONObject(listJson).getJSONArray("CampaignList").getJSONObject(0).getString("CampaignKey"));
        sdk.impressionOfferwall(host);

        assertEquals("click false 111", call(() -> sdk.clickCampaign(host, "igw-999")));
        // A plain campaign: checked, joined, and its landing page opens.
        assertEquals("click true 10", call(() -> sdk.clickCampaign(host, "igw-102")));
        Uri landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertTrue(landing.getQueryParameter("auth").startsWith("join-"));
        // An install campaign: joined first; once the app is installed the click completes it, once.
        assertEquals("click true 10", call(() -> sdk.clickCampaign(host, "igw-104")));
        // Makes the campaign's package look installed to the package manager.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.stepbuddy";
        shadowOf(host.getPackageManager()).installPackage(app);
        assertEquals("click true 11", call(() -> sdk.clickCampaign(host, "igw-104")));
        // A third click on the completed campaign is refused.
        assertEquals("click false 107", call(() -> sdk.clickCampaign(host, "igw-104")));
        // The impression is reported asynchronously, so the test waits for its track event.
        IgawAdpopcornTest.pump(() -> server.events().contains("track api-user open_offerwall "));
        assertTrue(server.events().contains("track api-user open_offerwall "));
    }

    /** Runs the call and waits for its one result. */
    private String call(Runnable call) throws Exception {
        // Records the size first: with two results before, the call must leave exactly three, and
        // the third is returned.
        int before = results.size();
        call.run();
        IgawAdpopcornTest.pump(() -> results.size() > before);
        // Settles after the first result so that a second, duplicate result would be caught by the
        // count check.
        IgawAdpopcornTest.settle();
        assertEquals(results.toString(), before + 1, results.size());
        return results.get(before);
    }
}
