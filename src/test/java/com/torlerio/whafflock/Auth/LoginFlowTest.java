package com.torlerio.whafflock.Auth;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerio.whafflock.Activity.InviteCodeActivity;
import com.torlerio.whafflock.Activity.LockLoginActivity;
import com.torlerio.whafflock.Activity.LoginActivity;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Activity.TermsActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;
import com.torlerio.whafflock.service.LockscreenService;
import com.torlerio.whafflock.service.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new user's first run from the launcher: intro pages, permission page, terms, login, invite code; logout and relogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
        TestApp.grantStartPermissions();
    }

    @After
    public void stopServer() {
        server.stop();
        for (String key : new String[]{"id", "name", "email"}) {
            System.clearProperty("facebook.login." + key);
        }
    }

    @Test
    public void aNewUserGoesFromTheIntroPagesToTheMainScreenLoggedInAndLogsOut() throws Exception {
        signInToFacebookAs("2000000000002", "Nina New");
        MainActivity main = (MainActivity) TestApp.launch();
        IntentForResult toLock = Shadows.shadowOf(main).getNextStartedActivityForResult();
        FragmentActivity lock = (FragmentActivity) start(toLock.intent);

        // Two intro pages, each "Next" shows the following page; the third is the permission page.
        ViewPager pager = lock.findViewById(R.id.pager);
        assertTrue(TestApp.visibleTexts(pager).contains("See news and offers every time you unlock your phone."));
        page(lock, 0).findViewById(R.id.btnLogin).performClick();
        assertEquals(1, pager.getCurrentItem());
        page(lock, 1).findViewById(R.id.btnLogin).performClick();
        assertEquals(2, pager.getCurrentItem());
        page(lock, 2).findViewById(R.id.btnLogin).performClick();
        IntentForResult toTerms = Shadows.shadowOf(lock).getNextStartedActivityForResult();
        Activity terms = start(toTerms.intent);

        // Start is refused until both boxes are ticked; the device-id box only through ImeiActivity's agree.
        terms.findViewById(R.id.btnStart).performClick();
        assertEquals(terms.getString(R.string.need_term_agree), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(terms).getNextStartedActivityForResult());
        terms.findViewById(R.id.layoutArgree).performClick();
        terms.findViewById(R.id.layoutImei).performClick();
        IntentForResult toImei = Shadows.shadowOf(terms).getNextStartedActivityForResult();
        Activity imei = start(toImei.intent);
        imei.findViewById(R.id.btnOk).performClick();
        assertTrue(prefs().getBoolean(LoginInfo.IMEI_AGREE, false));
        finishInto(imei, terms, toImei);
        terms.findViewById(R.id.btnStart).performClick();
        assertTrue(prefs().getBoolean(LoginInfo.TERMS, false));
        IntentForResult toLogin = Shadows.shadowOf(terms).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        // Facebook login, then User/insertUserNew: the server's new session is stored.
        Activity login = start(toLogin.intent);
        login.findViewById(R.id.btnOk).performClick();
        TestApp.settle();
        assertTrue(login.isFinishing());
        State.User user = server.state().byToken(prefs().getString(LoginInfo.AT, null));
        assertNotNull(user);
        assertEquals(1, prefs().getInt(LoginInfo.IS_NEW_USER, 0));

        // A new device user is asked for an invite code: the seeded user's code pays the invite reward.
        Activity invite = start(started(InviteCodeActivity.class));
        ((EditText) invite.findViewById(R.id.editInvteCode)).setText("WLSEED1");
        invite.findViewById(R.id.btnOk).performClick();
        TestApp.settle();
        assertTrue(invite.isFinishing());
        assertEquals(0.5, user.reserve(), 1e-9);

        // The results go back down to MainActivity, which loads the user and starts the lock screen.
        finishInto(login, terms, toLogin);
        finishInto(terms, lock, toTerms);
        assertTrue(lock.isFinishing());
        finishInto(lock, main, toLock);
        TestApp.settle();
        main = (MainActivity) MainActivity.mobileActivity;
        assertEquals("Nina New", ((TextView) main.findViewById(R.id.txtId)).getText().toString());
        assertEquals("$0.50", ((TextView) main.findViewById(R.id.txtTotalEarn)).getText().toString());
        assertTrue(startedService(LockscreenService.class));
        // The tabs are built again for the session (the invite tab shows the user's own code).
        ViewPager tabs = main.findViewById(R.id.pager);
        assertTrue(TestApp.visibleTexts(tabs).contains("Invite code: " + prefs().getString(LoginInfo.INVITE_CODE, null)));

        // Logout clears the session and restarts MainActivity, which opens the login pages again.
        main.findViewById(R.id.txtLogout).performClick();
        assertTrue(main.isFinishing());
        assertFalse(LoginInfo.checkLogin(main));
        Activity again = start(started(MainActivity.class));
        assertEquals(LockLoginActivity.class.getName(),
                Shadows.shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void thePermissionPageHoldsStartUntilOverlayAndMiuiAreDone() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSettings.setCanDrawOverlays(false);
        AppOpsManager ops = (AppOpsManager) TestApp.app().getSystemService(Context.APP_OPS_SERVICE);
        setOverlay(ops, AppOpsManager.MODE_ERRORED);
        FragmentActivity lock = (FragmentActivity) start(new Intent(TestApp.app(), LockLoginActivity.class));
        View page = page(lock, 2);

        page.findViewById(R.id.btnLogin).performClick();
        assertEquals(lock.getString(R.string.setting_draw_desc), ShadowToast.getTextOfLatestToast());
        // The overlay row opens the system page; the grant there brings the login pages back.
        page.findViewById(R.id.settingDraw).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Shadows.shadowOf(lock).getNextStartedActivity().getAction());
        setOverlay(ops, AppOpsManager.MODE_ALLOWED);
        assertBroughtBack(lock);

        page.findViewById(R.id.btnLogin).performClick();
        assertEquals(lock.getString(R.string.setting_miui_desc), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.settingMiUI).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Shadows.shadowOf(lock).getNextStartedActivity().getAction());

        // Notification access: the system binding NotificationService tells the page, which comes back.
        page.findViewById(R.id.settingNotification).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, Shadows.shadowOf(lock).getNextStartedActivity().getAction());
        Robolectric.buildService(NotificationService.class).create().bind();
        TestApp.settle();
        assertTrue(NotificationService.isEnable(lock));
        assertBroughtBack(lock);

        page.findViewById(R.id.btnLogin).performClick();
        assertEquals(TermsActivity.class.getName(),
                Shadows.shadowOf(lock).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aSessionThatEndsSendsTheUserBackToLogin() throws Exception {
        // A token the server does not know: SummaryMyPage answers 2, the app clears its login and restarts.
        TestApp.logIn("no-such-token");
        Activity main = TestApp.launch();
        assertFalse(LoginInfo.checkLogin(main));
        Activity restarted = start(started(MainActivity.class));
        assertEquals(LockLoginActivity.class.getName(),
                Shadows.shadowOf(restarted).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Logged out, a screen that needs a login offers it: OK opens the terms and login dialogs.
        ListView menu = restarted.findViewById(R.id.drawerView).findViewById(R.id.listView);
        menu.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertNotNull(started(TermsActivity.class));

        // An existing account logging in again gets a new session and no invite-code step.
        signInToFacebookAs("1000000000001", "Sam Tester");
        Activity login = start(new Intent(TestApp.app(), LoginActivity.class));
        login.findViewById(R.id.btnOk).performClick();
        TestApp.settle();
        assertTrue(login.isFinishing());
        assertEquals(0, prefs().getInt(LoginInfo.IS_NEW_USER, -1));
        assertNull(started(InviteCodeActivity.class));
        assertNull(server.state().byToken("stub-token-0001"));
        assertNotNull(server.state().byToken(prefs().getString(LoginInfo.AT, null)));

        // "Log in again" (GoToLoginListener) clears the session and shows the login pages.
        new GoToLoginListener(login).onClick(null, 0);
        Activity relogin = start(started(MainActivity.class));
        assertFalse(LoginInfo.checkLogin(relogin));
        assertEquals(LockLoginActivity.class.getName(),
                Shadows.shadowOf(relogin).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Without a Facebook account the login is cancelled: nothing is stored, the dialog stays.
        System.clearProperty("facebook.login.id");
        login = start(new Intent(TestApp.app(), LoginActivity.class));
        login.findViewById(R.id.btnOk).performClick();
        TestApp.settle();
        assertFalse(login.isFinishing());
        assertFalse(LoginInfo.checkLogin(login));
    }

    private static void signInToFacebookAs(String id, String name) {
        System.setProperty("facebook.login.id", id);
        System.setProperty("facebook.login.name", name);
        System.setProperty("facebook.login.email", name.toLowerCase().replace(' ', '.') + "@example.com");
    }

    private static SharedPreferences prefs() {
        return TestApp.app().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
    }

    private static void setOverlay(AppOpsManager ops, int mode) {
        Shadows.shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                TestApp.app().getPackageName(), mode);
    }

    private static void assertBroughtBack(Activity lock) throws InterruptedException {
        TestApp.settle();
        Intent back = Shadows.shadowOf(lock).getNextStartedActivity();
        assertEquals(LockLoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
    }

    /** The view of the pager's page at position (FragmentPagerAdapter tags). */
    private static View page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Starts the activity an intent names, as Android would. */
    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.settle();
        return activity;
    }

    /** Hands a finished activity's result to the one that started it for result. */
    private static void finishInto(Activity child, Activity parent, IntentForResult request) {
        assertTrue(child.isFinishing());
        Shadows.shadowOf(parent).receiveResult(request.intent, Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
    }

    /** The next start of a screen of that class since the last look, or null (skips the others). */
    private static Intent started(Class<?> type) {
        for (Intent i; (i = Shadows.shadowOf(TestApp.app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    private static boolean startedService(Class<?> type) {
        for (Intent i; (i = Shadows.shadowOf(TestApp.app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return true;
        }
        return false;
    }
}
