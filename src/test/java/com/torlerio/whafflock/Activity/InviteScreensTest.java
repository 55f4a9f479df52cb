/*
 * Drives the invite features under Robolectric against a server that each test starts before it
 * runs and stops after it. Friend accounts are made, and codes entered, by posting straight to
 * server endpoints through TestApp.post. The app is then logged in and launched, so its screens
 * can be checked against that server state. The first test follows the Invite tab to
 * InviteActivity, its share intents and its friend list. The second drives InviteCodeActivity's
 * checks on an entered code and then reads the result back from the server.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Invite tab, the invite screen (code, shares, invited friends) and the invite-code dialog. */
@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {
    /**
     * Session of the account that owns invite code WLSEED1: logging in with it shows that code,
     * and its invite list receives the code sent in the second test.
     */
    private static final String TOKEN = "stub-token-0001";
    private Server server;

    @Before
    public void startServer() throws Exception {
        // Started before each test so that both the launched app's requests and the direct
        // TestApp.post calls have a server to reach.
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        // JUnit runs @After methods after failed tests too, so the server is stopped either way.
        server.stop();
    }

    @Test
    public void theInviteTabLeadsToTheCodeItsSharesAndTheInvitedFriends() throws Exception {
        // A friend signs up on another phone and enters this user's code.
        String friend = signUp("2000000000002", "Kim Friend");
        // The friend enters the code directly through the endpoint, as another phone would, so the
        // invited list already has a row before this app launches.
        TestApp.post("Invite/InsertInviteCode", "affuwhaffToken=" + friend + "&inviteCode=WLSEED1");
        TestApp.logIn(TOKEN);
        TestApp.grantStartPermissions();
        PackageInfo pinterest = new PackageInfo();
        pinterest.packageName = "com.pinterest";
        // The package is registered in the shadow package manager before launch, so the app sees
        // Pinterest as present when the pin button is pressed.
        Shadows.shadowOf(TestApp.app().getPackageManager()).installPackage(pinterest);
        Activity main = TestApp.launch();
        // The invite tab is a page of the main pager, so the texts are gathered from the pager's
        // view tree.
        assertTrue(TestApp.visibleTexts(main.findViewById(R.id.pager)).contains("Invite code: WLSEED1"));

        main.findViewById(R.id.btnInvite).performClick();
        Activity invite = TestApp.topActivity();
        assertTrue(invite instanceof InviteActivity);
        assertTrue(texts(invite).contains("Invite code: WLSEED1"));

        // SMS and the share sheet get the message with the code.
        invite.findViewById(R.id.btnSms).performClick();
        // getNextStartedActivity takes the oldest started intent not yet read, so each share
        // button's intent is read right after its own click.
        Intent sms = Shadows.shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        String message = sms.getStringExtra(Intent.EXTRA_TEXT);
        // The message is also passed as the assertion message, so a failure prints the text that
        // was actually sent.
        assertTrue(message, message.contains("Enter invite code WLSEED1 and get $0.50."));
        invite.findViewById(R.id.btnShareAll).performClick();
        Intent chooser = Shadows.shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that inner text must equal the
        // SMS text exactly.
        assertEquals(message, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Pinterest: the code is drawn into the shared image, which the pin dialog shows.
        invite.findViewById(R.id.btnPin).performClick();
        Intent pin = Shadows.shadowOf(invite).getNextStartedActivity();
        assertEquals(PinterestActivity.class.getName(), pin.getComponent().getClassName());
        // File.length returns 0 for a missing file, so this fails both when the image is empty and
        // when it was never written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Whafflock/invite_image.png").length() > 0);

        ((ViewPager) invite.findViewById(R.id.pager)).setCurrentItem(1, false);
        TestApp.settle();
        // The friend who entered WLSEED1 at the start of this test is listed with the pending
        // label.
        assertTrue(texts(invite).contains("Kim Friend (pending)"));
    }

    @Test
    public void theInviteCodeDialogRefusesOwnAndUnknownCodesAndOffersTheRecommendedOne() throws Exception {
        String friend = signUp("2000000000003", "Nina New");
        // The friend's own code is read from data.DetailMainData.INVITE_CODE of the server's
        // reply, so the test does not depend on how codes are made.
        String own = new JSONObject(TestApp.post("user/SummaryMyPage", "affuwhaffToken=" + friend))
                .getJSONObject("data").getJSONObject("DetailMainData").getString("INVITE_CODE");
        TestApp.logIn(friend);
        // setup runs the activity through create, start and resume. The dialog is built on its own
        // here rather than reached through the login pages.
        Activity dialog = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        TestApp.settle();
        EditText code = dialog.findViewById(R.id.editInvteCode);

        code.setText(own);
        dialog.findViewById(R.id.btnOk).performClick();
        TestApp.settle();
        assertEquals("You cannot enter your own invite code.", ShadowToast.getTextOfLatestToast());
        // After refusing the user's own code, the dialog empties the field.
        assertEquals("", code.getText().toString());
        code.setText("WLNOSUCH");
        dialog.findViewById(R.id.btnOk).performClick();
        TestApp.settle();
        assertEquals("This invite code does not exist.", ShadowToast.getTextOfLatestToast());
        // An unknown code leaves the dialog open so that another code can be tried.
        assertFalse(dialog.isFinishing());

        // The recommended code (the server's) fills the field and is sent marked as recommended.
        dialog.findViewById(R.id.recommendInviteContainer).performClick();
        // The field is read with no settle after the click, so the recommended code must be copied
        // in by the click itself.
        assertEquals("WLSEED1", code.getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        TestApp.settle();
        assertTrue(dialog.isFinishing());
        JSONObject row = new JSONObject(TestApp.post("invite/ListInviteUser", "affuwhaffToken=" + TOKEN))
                .getJSONObject("data").getJSONArray("InviteList").getJSONObject(0);
        assertEquals("Nina New", row.getString("INVITED_NAME"));
        // A value of 1 records that the code came from the recommended entry and was not typed in.
        assertEquals(1, row.getInt("IS_RECOMMEND_CODE"));
    }

    /**
     * Collects the texts of the whole window, not of one pager page.
     */
    private static List<String> texts(Activity activity) {
        return TestApp.visibleTexts(activity.getWindow().getDecorView());
    }

    /** A new account as the login screens make it; returns its session token. */
    private static String signUp(String facebookId, String name) throws Exception {
        // Spaces become + as form encoding expects. No other character is encoded, so the names
        // used here hold only letters and spaces.
        String reply = TestApp.post("User/insertUserNew", "facebookId=" + facebookId + "&name=" + name.replace(' ', '+'));
        return new JSONObject(reply).getJSONObject("data").getString("ACCESS_TOKEN");
    }
}
