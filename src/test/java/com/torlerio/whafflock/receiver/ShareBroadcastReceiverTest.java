/*
 * Checks the share action button that CustomTabUtil adds to a custom tab. Tapping the button sends
 * its PendingIntent, which leads to a chooser whose shared text begins with a short link from the
 * local server's shortener. Before each test the "urlshortener.url" system property is set to that
 * server's path, and it is cleared afterwards. A Browser binder that answers custom-tabs calls is
 * registered for the browser package, so CustomTabUtil can bind to it. The second test launches a
 * URL before the service connection is delivered and checks that the tab activity still starts.
 */
package com.torlerio.whafflock.receiver;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;
import com.torlerio.whafflock.util.CustomTabUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareBroadcastReceiverTest {
    /**
     * The action a browser's custom-tabs service is bound by; binds for it with the browser
     * package are routed to Browser.
     */
    private static final String CUSTOM_TABS = "android.support.customtabs.action.CustomTabsService";
    private static final String BROWSER = "com.android.chrome";
    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
        // TestApp.PORT is the port the local server listens on, so the property points at that
        // server's shortener path.
        System.setProperty("urlshortener.url", "http://localhost:" + TestApp.PORT + "/urlshortener/v1/url");
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so later tests in the same JVM do not see the property.
        System.clearProperty("urlshortener.url");
        server.stop();
    }

    @Test
    public void theCustomTabsShareButtonSharesEachArticlesOwnShortLink() throws Exception {
        // Any bindService call for this action and package connects to a new Browser under the
        // given component name.
        Shadows.shadowOf(TestApp.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CUSTOM_TABS).setPackage(BROWSER), new ComponentName(BROWSER, "CustomTabs"), new Browser());
        CustomTabUtil tabs = new CustomTabUtil(TestApp.app());
        // Lets the service connection callback run before the first launch.
        TestApp.settle();
        // The stand-in numbers each new long URL: the first article gets s/1, the second s/2.
        String host = TestApp.app().getString(R.string.host);
        // The trailing newline makes sure the link is exactly s/1, so a longer link such as s/10
        // would fail the check.
        assertTrue(share(tabs, "https://example.com/stories/city-gardens").startsWith(host + "s/1\n"));
        assertTrue(share(tabs, "https://example.com/stories/river-walks").startsWith(host + "s/2\n"));
    }

    @Test
    public void anArticleOpenedBeforeTheBrowsersServiceConnectsStillOpens() {
        Shadows.shadowOf(TestApp.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CUSTOM_TABS).setPackage(BROWSER), new ComponentName(BROWSER, "CustomTabs"), new Browser());
        // No settle first, so the launch happens before the connection callback has run.
        new CustomTabUtil(TestApp.app()).launchUrl("https://example.com/stories/city-gardens");
        Intent tab = Shadows.shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals("https://example.com/stories/city-gardens", tab.getDataString());
    }

    /** Opens the article in the tab, taps the tab's share button and returns the text shared. */
    private static String share(CustomTabUtil tabs, String article) throws Exception {
        tabs.launchUrl(article);
        Intent tab = Shadows.shadowOf(TestApp.app()).getNextStartedActivity();
        // The action button bundle carries its PendingIntent under KEY_PENDING_INTENT; sending it
        // acts like tapping the button.
        Bundle button = tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE);
        ((PendingIntent) button.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT)).send();
        // The intent is delivered on the looper, and the short link comes from the server on other
        // threads, so settle waits for both before the chooser is read.
        TestApp.settle();
        Intent chooser = Shadows.shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and the shared text sits in
        // that intent's EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A browser's custom-tabs service that accepts every call. */
    private static class Browser extends ICustomTabsService.Stub {
        @Override public boolean warmup(long flags) { return true; }
        @Override public boolean newSession(ICustomTabsCallback callback) { return true; }
        @Override public boolean mayLaunchUrl(ICustomTabsCallback c, Uri url, Bundle extras, List<Bundle> others) { return true; }
        @Override public Bundle extraCommand(String command, Bundle args) { return null; }
        @Override public boolean updateVisuals(ICustomTabsCallback c, Bundle bundle) { return true; }
        /**
         * Post-message channels and relationship checks are refused; nothing in these tests uses
         * them.
         */
        @Override public boolean requestPostMessageChannel(ICustomTabsCallback c, Uri origin) { return false; }
        @Override public int postMessage(ICustomTabsCallback c, String message, Bundle extras) { return -1; }
        @Override public boolean validateRelationship(ICustomTabsCallback c, int relation, Uri origin, Bundle extras) { return false; }
    }
}
