/*
 * Sends the install-referrer broadcast with a URL-encoded query string, runs the main looper so
 * the receiver handles it, and checks the decoded pairs that
 * ReferrerReceiver.retrieveReferralParams returns.
 */
package com.torlerio.whafflock.receiver;

import android.content.Intent;
import android.os.Looper;

import com.torlerio.whafflock.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    @Test
    public void theInstallReferrerIsKeptForTheSignUp() {
        TestApp.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dfriend%26utm_campaign%3Dinvite%26empty%3D"));
        // Robolectric delivers broadcasts on the main looper, so the receiver has not run until it
        // is idled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Map<String, String> expected = new HashMap<>();
        expected.put("utm_source", "friend");
        expected.put("utm_campaign", "invite");
        // The encoded string decodes to utm_source=friend&utm_campaign=invite&empty=, and the
        // expected map leaves out the pair with an empty value.
        assertEquals(expected, new HashMap<>(ReferrerReceiver.retrieveReferralParams(TestApp.app())));
    }
}
