/*
 * Drives the ad SDK as a publisher app would, inside Robolectric, against the offer server that
 * setUp starts for each test and tearDown stops. Each test builds a host activity with host(),
 * opens a screen through the public IgawAdpopcorn calls, then builds the activity those calls
 * started from the intent Robolectric recorded. Server answers arrive on other threads, so every
 * step that waits on one runs pump() or settle() to turn the main looper until the effect shows.
 * The static helpers are public or package-visible because the API test and the example reuse
 * them, and they keep no state of their own between calls.
 */
package com.igaworks.adpopcorn;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.activity.widget.VideoPlayerView;
import com.igaworks.adpopcorn.api.IgawAdpopcornAPICoreSDK;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.common.APVideoError;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.cores.model.OfferDetail;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPLoadVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPShowVideoAdEventListener;
import com.igaworks.adpopcorn.receiver.IgawPackageReceiver;
import com.igaworks.adpopcorn.style.ApStyleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.IgawServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as a publisher app runs it, against the stand-in offer server (IgawServer): offerwall,
 * install receiver, video ad. Payments are read back through the client-reward API.
 */
@RunWith(RobolectricTestRunner.class)
public class IgawAdpopcornTest {

    /**
     * Replaced mid-test when the second test stops the server and starts a new one, so tearDown
     * stops whichever instance is running.
     */
    private IgawServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else so that no SDK core object left from an earlier test is reused
        // by this one.
        resetSdk();
        // The port comes from the igaw.port system property, 8081 when it is unset.
        server = IgawServer.start(Integer.getInteger("igaw.port", 8081));
    }

    @After
    public void tearDown() {
        server.stop();
        // Without this, the title set through ApStyleManager in the first test would carry over
        // into later tests.
        ApStyleManager.clearCustomOfferwallStyle();
    }

    @Test
    public void offerwallListsCampaignsJoinsOneAndTheInstallPaysOnce() throws Exception {
        // No agreement is stored for this host, so the wall must show its terms dialog first.
        Activity host = host("user-1", false);
        ApStyleManager.setOfferwallTitle("My Rewards");
        // Collects the rewards reported through the client-reward callback; it is read at the end
        // to prove there was a single payment.
        List<String> paid = watchRewards(host);
        // A one-element array lets the lambda set the flag, which the close listener flips when
        // the wall goes away.
        boolean[] closed = {false};
        IgawAdpopcorn.setEventListener(host, () -> closed[0] = true);

        IgawAdpopcorn.openOfferWall(host);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ApOfferWallActivity_NT.class.getName(), open.getComponent().getClassName());
        // Asked again while the first wall is still pending, the SDK must start no second
        // activity, so getNextStartedActivity returns null.
        IgawAdpopcorn.openOfferWall(host);
        assertNull("a second open while it is open", shadowOf(app()).getNextStartedActivity());

        // setup() runs create, start and resume, after which the terms dialog is the one on top.
        ActivityController<ApOfferWallActivity_NT> wall = Robolectric.buildActivity(ApOfferWallActivity_NT.class, open).setup();
        assertTrue(dialogTexts().contains("Terms of use"));
        click("Agree");
        // Waits until the grid holds more than one item, then lays it out at 720×1280 so that it
        // has item views to click.
        GridView grid = grid(wall.get(), 720, 1280);
        List<String> screen = texts(wall.get().getWindow().getDecorView());
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("My Rewards", "Action", "Visit the spring sale page",
                "Install Puzzle Garden", "Install and open Step Buddy", "400 P", "Watch the Rally Kart trailer")));

        // The mediation install campaign: participate, confirm, and the join's RedirectURL opens.
        grid.performItemClick(null, position(grid, "igw-104"), 0);
        // Each dialog follows a server answer, so each one is awaited with pump before its button
        // is clicked.
        pump(() -> dialogTexts().contains("Install and run the app"));
        click("Participate");
        pump(() -> dialogTexts().contains("Confirm"));
        click("Confirm");
        // peek leaves the intent queued so that the next line can take it.
        pump(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Uri landing = shadowOf(app()).getNextStartedActivity().getData();
        assertEquals("/ap/v3/sdk/media/landing", landing.getPath());
        assertTrue(landing.getQueryParameter("auth").startsWith("join-"));

        // The app gets installed (twice, as on a reinstall), and another app too.
        packageAdded("com.example.stepbuddy");
        // The same package is added a second time to check that it does not pay again; these three
        // broadcasts must produce only two logged answers.
        packageAdded("com.example.stepbuddy");
        packageAdded("com.example.other");
        // Waits for both answers: the first must report the 400-point payment and the second the
        // repeat install.
        pump(() -> answers().size() == 2);
        assertTrue(answers().toString(), answers().size() == 2 && answers().get(0).contains("Reward paid: 400 Points")
                && answers().get(1).contains("Already completed"));
        // The close listener registered above must have run by the time the wall is destroyed.
        wall.pause().stop().destroy();
        assertTrue(closed[0]);
        // Waits for the first reward report, then settles so that any duplicate has time to arrive
        // before the exact list is checked.
        pump(() -> !paid.isEmpty());
        settle();
        assertEquals(Collections.singletonList("igw-104 400 Points"), paid);
    }

    @Test
    public void termsAndServerErrorsCloseTheOfferwall() throws Exception {
        // Terms are not agreed here, so Decline must finish the wall at once.
        Activity host = host("user-2", false);
        IgawAdpopcorn.openOfferWall(host);
        ActivityController<ApOfferWallActivity_NT> wall = Robolectric.buildActivity(ApOfferWallActivity_NT.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        click("Decline");
        assertTrue(wall.get().isFinishing());
        wall.pause().stop().destroy();

        // The server is down and the terms are stored as agreed, so the wall opens without a terms
        // dialog and then fails to load.
        server.stop();
        agreeTerms();
        IgawAdpopcorn.openDialogTypeOfferWall(host);
        Intent again = shadowOf(app()).getNextStartedActivity();
        // The dialog variant carries dialogMode=true in its intent, and a new intent at all shows
        // that the earlier wall no longer blocks opening.
        assertTrue("opens again once closed", again.getBooleanExtra("dialogMode", false));
        wall = Robolectric.buildActivity(ApOfferWallActivity_NT.class, again).setup();
        // The wall stays open while the error dialog shows and finishes only when OK is clicked.
        pump(() -> dialogTexts().contains("The offers could not be loaded."));
        assertFalse(wall.get().isFinishing());
        click("OK");
        assertTrue(wall.get().isFinishing());
        // Restarted so that tearDown has a running server to stop.
        server = IgawServer.start(Integer.getInteger("igaw.port", 8081));
    }

    @Test
    public void videoAdLoadsShowsPaysAndCloses() throws Exception {
        // With an empty user, host() skips setUserId, and the terms are stored as agreed.
        Activity host = host("", true);
        List<String> events = new ArrayList<>();
        // Both listeners append to one list, so the test can check the order of the load, show and
        // close events.
        IAPLoadVideoAdEventListener load = new IAPLoadVideoAdEventListener() {
            public void OnLoadVideoAdSuccess() { events.add("loaded"); }
            public void OnLoadVideoAdFailure(APVideoError e) { events.add("load failed " + e.getErrorCode()); }
        };
        IAPShowVideoAdEventListener show = new IAPShowVideoAdEventListener() {
            public void OnShowVideoAdSuccess() { events.add("shown"); }
            public void OnShowVideoAdFailure(APVideoError e) { events.add("show failed " + e.getErrorCode()); }
            public void OnVideoAdClose() { events.add("closed"); }
        };
        IgawAdpopcorn.loadVideoAd(host, load);
        IgawAdpopcorn.showVideoAd(host, show);
        // Without a user id the load fails, and since nothing is loaded the show fails too; both
        // failures arrive during the calls themselves, with no pump in between.
        assertEquals(Arrays.asList("load failed " + APVideoError.USER_IDENTIFIER_MISSING,
                "show failed " + APVideoError.ALL_LOADED_VIDEO_SHOWN), events);
        events.clear();

        IgawCommon.setUserId(host, "user-3");
        List<String> paid = watchRewards(host);
        IgawAdpopcorn.loadVideoAd(host, load);
        // The load answers only after a server round trip, so the test waits for its first event.
        pump(() -> !events.isEmpty());
        IgawAdpopcorn.showVideoAd(host, show);
        ActivityController<ApVideoAdActivity> video = startVideo();
        assertTrue(texts(video.get().getWindow().getDecorView()).contains("Watch the Rally Kart trailer"));
        // play() sets a 30 s duration and fires onPrepared.
        VideoView player = play(video.get());
        // Pressing back during playback asks whether to keep watching instead of closing.
        video.get().onBackPressed();
        assertTrue(dialogTexts().contains("Keep watching"));
        click("Keep watching");
        // The player reaches its last second (the progress updates stop), then completes.
        player.seekTo(29500);
        // One second of looper time starting at 29.5 s covers the last half second of the 30 s
        // length set in play().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        pump(() -> ShadowToast.getLatestToast() != null);
        // The reward toast's view is a TextView that holds the message.
        assertEquals("You earned 50 Points.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        video.get().onBackPressed();
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        // Only one ad was loaded and it has already been shown, so this show fails.
        IgawAdpopcorn.showVideoAd(host, show);
        assertEquals(Arrays.asList("loaded", "shown", "closed", "show failed " + APVideoError.ALL_LOADED_VIDEO_SHOWN), events);
        // Asks the server for pending rewards; the answer reaches the callback that watchRewards
        // registered.
        IgawAdpopcornExtension.getClientPendingRewardItems(host);
        pump(() -> !paid.isEmpty());
        assertEquals(Collections.singletonList("igw-105 50 Points"), paid);
        // The event text is matched exactly, including its trailing space.
        assertTrue(server.events().contains("impression user-3 igw-105 "));

        // Another user skips once the skip time (5 s) has passed: paid, and the landing opens.
        IgawCommon.setUserId(host, "user-4");
        events.clear();
        IgawAdpopcorn.loadVideoAd(host, load);
        pump(() -> !events.isEmpty());
        // The ad is shown with no listener, since the rest of this case needs no events.
        IgawAdpopcorn.showVideoAd(host, null);
        ApVideoAdActivity skipped = startVideo().get();
        // 6 s is past the 5 s skip time, so one second of looper time lets the skip control
        // update.
        play(skipped).seekTo(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) find(skipped.getWindow().getDecorView(), text(" sec")).getParent()).performClick();
        // Skipping pays and finishes the activity, so the test waits for the finish.
        pump(skipped::isFinishing);
        assertTrue(skipped.isFinishing());
        // The landing opens a market link built from the advertised app's package.
        assertEquals("market://details?id=com.example.rallykart", shadowOf(app()).getNextStartedActivity().getDataString());
        // The click report is awaited on its own, because it may reach the server after the
        // finish.
        pump(() -> server.events().contains("moreclick user-4 igw-105 true"));
        assertTrue(server.events().toString(), server.events().contains("moreclick user-4 igw-105 true"));
    }

    // ─── helpers ────────────────────────────────────────────────────────

    /** The SDK keeps its core and API objects in statics: a new test app needs new ones. */
    public static void resetSdk() throws Exception {
        // Both fields are private statics, so reflection makes them accessible and sets them to
        // null; getDeclaredField throws if either field is renamed.
        for (Field field : new Field[] {SdkCore.class.getDeclaredField("instance"),
                IgawAdpopcornAPICoreSDK.class.getDeclaredField("apiCoreSDKInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A host activity of a user with the permissions and Google account the offerwall asks for. */
    public static Activity host(String user, boolean agreed) {
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(AccountManager.get(app())).addAccount(new Account("user@example.com", "com.google"));
        // The agreement is stored before the activity is built, so it is already in place for the
        // first SDK call.
        if (agreed) agreeTerms();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty user leaves the id unset, which the video test relies on for its first failure.
        if (!user.isEmpty()) IgawCommon.setUserId(host, user);
        return host;
    }

    static void agreeTerms() {
        // commit() writes synchronously, so the flag is stored before the next SDK call.
        app().getSharedPreferences("adpopcorn_parameter", 0).edit().putBoolean("check_user_agreement", true).commit();
    }

    /** "campaign-key item-name" of each reward the server has waiting for the user. */
    static List<String> watchRewards(Activity host) {
        // Synchronized because the callback may run on another thread while the test reads the
        // list.
        List<String> paid = Collections.synchronizedList(new ArrayList<>());
        IgawAdpopcornExtension.setClientRewardCallbackListener(host, new IAPClientRewardCallbackListener() {
            public void onGetRewardInfo(boolean ok, String message, APClientRewardItem[] items) {
                // Each reward becomes "key name", for example "igw-104 400 Points".
                for (APClientRewardItem item : items) paid.add(item.getCampaignKey() + " " + item.getItemName());
            }
            // The results of giving a reward are ignored; only the pending list matters here.
            public void onDidGiveRewardItemResult(boolean ok, String message, int code, String rtid) {
            }
        });
        return paid;
    }

    static void packageAdded(String pkg) throws Exception {
        // Robolectric matches manifest receivers on the action only, so name the receiver.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).setClass(app(), IgawPackageReceiver.class));
        // Settles so that the receiver's report and its logged answer have time to arrive.
        settle();
    }

    /** The server's answers to the install receiver's reports, which it logs. */
    static List<String> answers() {
        List<String> answers = new ArrayList<>();
        // Reads the whole log on every call, so the count grows with each answered broadcast; the
        // prefix filter drops other messages under the same tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IgawPackageReceiver")) {
            if (item.msg.startsWith("callbackAutoCompleteRewardCPI")) answers.add(item.msg);
        }
        return answers;
    }

    static ActivityController<ApVideoAdActivity> startVideo() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails fast if the last started activity is anything other than the video screen.
        assertEquals(ApVideoAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ApVideoAdActivity.class, intent).setup();
    }

    /** The video is ready (30 s long) and starts. */
    static VideoView play(Activity video) throws Exception {
        // The player is found by its type, VideoPlayerView.
        VideoView player = (VideoView) find(video.getWindow().getDecorView(), VideoPlayerView.class::isInstance);
        // The shadow reports 30000 ms as the duration, and onPrepared is invoked by hand because
        // nothing prepares media under Robolectric.
        shadowOf(player).setDuration(30000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        settle();
        return player;
    }

    /** Runs the main looper until the condition holds (answers come from other threads) or 5 s pass. */
    public static void pump(BooleanSupplier until) throws Exception {
        // The condition is checked before each round, so a condition that already holds returns at
        // once. After 100 rounds of idle plus a 50 ms sleep (about 5 s) the method returns without
        // failing, and the caller's assertion reports the timeout.
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Runs the main looper for a moment, for answers that may come. */
    public static void settle() throws Exception {
        // An anonymous class holds the round counter. Calls 1 to 8 return false and each runs a
        // round, and the 9th returns true, so settle runs 8 rounds, about 400 ms.
        pump(new BooleanSupplier() {
            int rounds;
            public boolean getAsBoolean() { return ++rounds > 8; }
        });
    }

    public static GridView grid(Activity activity, int width, int height) throws Exception {
        // The array holder lets the lambda assign the grid it finds.
        GridView[] grid = {null};
        pump(() -> (grid[0] = (GridView) find(activity.getWindow().getDecorView(), GridView.class::isInstance)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 1);
        // EXACTLY specs force the given size, and layout then gives the grid item views, as on a
        // screen of that many pixels.
        grid[0].measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        grid[0].layout(0, 0, width, height);
        return grid[0];
    }

    static int position(GridView grid, String campaignKey) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Campaign keys are matched against getDescription(), and items that are not
            // OfferDetail are skipped.
            if (item instanceof OfferDetail && ((OfferDetail) item).getDescription().equals(campaignKey)) return i;
        }
        // A missing key fails the test here instead of clicking a wrong position.
        throw new AssertionError(campaignKey + " not listed");
    }

    static Predicate<View> text(String text) {
        // Matches the whole text exactly, so " sec" finds only a view whose text is that string,
        // leading space included.
        return view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text);
    }

    /** The first view under view (not inside lists) that matches. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        // AdapterView children are not searched; list and grid items are reached through their
        // adapters, as position() does.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible views under view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, and texts are collected in
        // depth-first order.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The dialog on top. */
    static View dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backward, so the most recently shown dialog that is
        // still showing wins.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        // With no dialog showing, a bare View is returned, so dialogTexts() gives an empty list
        // and click() fails its assertion instead of hitting a null pointer.
        return new View(app());
    }

    public static List<String> dialogTexts() {
        return texts(dialog());
    }

    /** Clicks the view showing text in the dialog on top. */
    public static void click(String text) throws Exception {
        View view = find(dialog(), text(text));
        // The failure message lists the dialog's texts, to show what was on screen.
        assertNotNull(text + " in " + dialogTexts(), view);
        view.performClick();
        // Settles after the click so that answers it triggers can arrive.
        settle();
    }
}
