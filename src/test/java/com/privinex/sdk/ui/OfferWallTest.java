/*
 * Runs the host app under Robolectric, reaches the offer wall through its tabs, and checks what
 * the wall and the screens it opens show and send. Two servers are involved: the offer server
 * lives for the whole class and is set up before the SDK classes read their host properties, while
 * the app's backend is started and stopped around each test. Screens started for a result are
 * built by hand from the recorded intent and returned to the wall through back(), which replays
 * Android's restart, result and resume order. Browser visits are simulated by fetching the opened
 * URL, and the server's recorded events and the shown toasts prove each effect.
 */
package com.privinex.sdk.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.ui.fragment.GetStartedProfileFragment;
import com.privinex.sdk.ui.fragment.ProcessAnswersFragment;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Fragment.OtherPicksFragment;
import com.torlerio.whafflock.TestApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

import stubserver.PrivinexServer;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offer wall as a user reaches it (the Other picks tab's "Adscend" row) and the screens it opens,
 * against the stand-in offer server (PrivinexServer; four offers a page on the app's wall). Each test
 * is its own user.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    /**
     * Static because one server must answer every test of the class on the one host written into
     * the system properties.
     */
    private static PrivinexServer privinex;
    /**
     * The app's own backend, started fresh for each test.
     */
    private Server backend;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Listens two ports above TestApp.PORT, a fixed number on every run.
        privinex = PrivinexServer.start(TestApp.PORT + 2);
        // Read when the SDK's classes load: one fixed port, so that it holds for every test class.
        System.setProperty("privinex.host", privinex.host());
        // Video URLs use the same host, so this one server answers both.
        System.setProperty("privinex.video.host", privinex.host());
        // Makes every HttpsURLConnection use the server's socket factory, so the SDK's https calls
        // reach this server.
        HttpsURLConnection.setDefaultSSLSocketFactory(PrivinexServer.trustingSocketFactory());
    }

    @AfterClass
    public static void stopStandIn() {
        privinex.stop();
    }

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.startServer();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theWallListsOffersPageByPageAndCreditsAnOpenedOffer() throws Exception {
        ActivityController<OffersActivity> wall = openWall("wall-user");
        assertEquals("Earn Coins", wall.get().getTitle().toString());
        // The profile offer is no row: its reward goes on the create-profile row.
        assertTrue(texts(wall.get()).contains("Earn +50"));
        // Page 1: 1001, 1004, 1002 and a video-associated offer the SDK drops; page 2: the rest.
        assertEquals(Arrays.asList("(profile)", "Install Castle Rush", "Sky Pilots", "Try the Snack Box", "Daily coupon app",
                "Open a savings account"), rows(wall));

        // The credits button opens the offer in a browser, started for a result.
        row(wall, "Install Castle Rush").findViewById(R.id.offers_list_item_credits).performClick();
        // The browser comes back cancelled and with no data, yet the completion toast must still
        // show.
        back(wall, browse(wall), Activity.RESULT_CANCELED, null);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast names the offer and its 1500 credits.
        assertTrue(toast, toast.startsWith("Completed offer with currency: ") && toast.contains("Install Castle Rush 1500"));
        // A completed offer is gone from the list.
        assertFalse(rows(wall).contains("Install Castle Rush"));
    }

    @Test
    public void filtersSortAndNarrowTheOffers() throws Exception {
        ActivityController<OffersActivity> wall = openWall("filter-user");
        // The sort menu item opens the filters screen, which is taken as the top activity.
        Activity filters = menu(wall, R.id.action_sort);
        // The fixed rows are 1 + 4 + 1 + 1 + 1 = 8, so a count of 11 leaves three visible
        // categories, at positions 8 to 10.
        ListView list = filters.findViewById(R.id.activity_filters_listview);
        // Sort by Type, 4 sorts, Filter by Category, All Categories, Featured and the visible categories.
        assertEquals(11, list.getAdapter().getCount());
        // Clicks the positions in order, then saves, which finishes the filters screen.
        pick(filters, 3, 8);
        back(wall, filters);
        // Payout: High to Low, in Games.
        assertEquals(Arrays.asList("(profile)", "Install Castle Rush", "Sky Pilots"), rows(wall));

        pick(filters = menu(wall, R.id.action_sort), 1, 7);
        back(wall, filters);
        // Popularity, Featured.
        assertEquals(Arrays.asList("(profile)", "Install Castle Rush", "Open a savings account"), rows(wall));

        // In the listed order, position 6 is All Categories, which brings all six rows back.
        pick(filters = menu(wall, R.id.action_sort), 6);
        back(wall, filters);
        assertEquals(6, rows(wall).size());
    }

    @Test
    public void supportSendsTicketsAndRefusesIncompleteOnes() throws Exception {
        ActivityController<OffersActivity> wall = openWall("history-user");
        // The support screen is a three-page pager whose tabs read FAQ, History and Support.
        Activity support = menu(wall, R.id.action_support);
        ViewPager pager = support.findViewById(R.id.activity_support_viewpager);
        assertTrue(texts(support).containsAll(Arrays.asList("FAQ", "History", "Support", "When will I get my reward?")));
        // Switches pages without smooth scrolling, and settling lets the history load from the
        // server.
        pager.setCurrentItem(1, false);
        TestApp.settle();
        assertTrue(texts(support).containsAll(Arrays.asList("Install Castle Rush", "+1,500", "+3,200")));

        pager.setCurrentItem(2, false);
        Spinner subject = support.findViewById(R.id.fragment_support_subject_spinner);
        // Subject position 2 is sent as subject_id "2", as the ticket check below shows.
        subject.setSelection(2);
        TestApp.settle();
        type(support, R.id.fragment_support_name_input, "Sam Tester");
        type(support, R.id.fragment_support_email_input, "sam@example.com");
        // Each sent ticket adds one server event, so the count taken before sending locates the
        // new ones.
        int tickets = privinex.events().size();
        send(support);
        // Without a message the form refuses to send, and no event is added.
        assertTrue(texts(support).contains("Please enter a message"));
        assertEquals(tickets, privinex.events().size());
        type(support, R.id.fragment_support_message_input, "The app crashes on start.");
        send(support);
        assertTrue(TestApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Message sent"));
        String ticket = privinex.events().get(tickets);
        assertTrue(ticket, ticket.contains(" history-user ") && ticket.contains("\"subject_id\":\"2\""));
        // A sent ticket clears the message field.
        assertEquals("", ((EditText) support.findViewById(R.id.fragment_support_message_input)).getText().toString());

        // A missing reward, over 24 hours ago: the offer's date must be picked.
        subject.setSelection(1);
        // Subject 1 together with the yes radio button asks for the offer name and its completion
        // date.
        TestApp.settle();
        support.findViewById(R.id.fragment_support_yes_radiobtn).performClick();
        type(support, R.id.fragment_support_name_input, "Sam Tester");
        type(support, R.id.fragment_support_email_input, "sam@example.com");
        type(support, R.id.fragment_support_offername_input, "Try the Snack Box");
        type(support, R.id.fragment_support_message_input, "No coins yet.");
        // This send is refused because no date is picked, and the date field still shows its
        // prompt.
        send(support);
        TextView date = support.findViewById(R.id.fragment_support_offer_date);
        assertEquals("Please tap here to select date", date.getText().toString());
        // DatePicker months count from 0, so month 4 is May and the ticket carries 2024-05-03.
        pickDate(date, 2024, 4, 3);
        send(support);
        ticket = privinex.events().get(tickets + 1);
        assertTrue(ticket, ticket.contains("\"completed_at\":\"2024-05-03\"") && ticket.contains("\"offer_name\":\"Try the Snack Box\""));
    }

    @Test
    public void aRewardedVideoPlaysToItsInstallCard() throws Exception {
        ActivityController<OffersActivity> wall = openWall("video-user");
        // The credits button of a video offer starts the player for a result; peek leaves the
        // intent queued for back() later.
        row(wall, "Sky Pilots").findViewById(R.id.offers_list_item_credits).performClick();
        Intent play = shadowOf(wall.get()).peekNextStartedActivityForResult().intent;
        // Settling lets the click report reach the server.
        TestApp.settle();
        assertTrue(privinex.events().contains("click video-user 1004"));

        // The player asks for landscape; Robolectric plays no media, so it is told the video's length.
        RuntimeEnvironment.setQualifiers("+land");
        // Sets a duration of 5000 ms and a preparation delay of 100 ms for the offer's video URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://" + privinex.host() + "/pvx/video/1004.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
        ActivityController<RewardedVideoPlayActivity> player = Robolectric.buildActivity(RewardedVideoPlayActivity.class, play).setup();
        // The surface is created by hand: each registered callback is told that the surface
        // exists.
        SurfaceView surface = (SurfaceView) find(player.get().findViewById(R.id.media_player_layout), SurfaceView.class::isInstance);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Six seconds of looper time cover the 100 ms preparation and the whole 5 s video.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        TestApp.settle();
        // The watch is reported, then the player turns to portrait: Android recreates it there.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        // Applies the portrait configuration to the controller, and visible() makes the window
        // visible so that texts() can read its views.
        player.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(player.get()).containsAll(Arrays.asList("Sky Pilots", "Install")));
        // The review count is shown in parentheses.
        assertEquals("(1234)", ((TextView) player.get().findViewById(R.id.mReviewCount)).getText().toString());

        player.get().findViewById(R.id.mCloseBtn).performClick();
        // The player's own result code and intent are handed back to the wall.
        back(wall, play, shadowOf(player.get()).getResultCode(), shadowOf(player.get()).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Watched: Sky Pilots"));
        View card = row(wall, "Sky Pilots");
        // After watching, the row shows its post-play card and the credits button turns into
        // Install.
        assertEquals(View.VISIBLE, card.findViewById(R.id.post_play_card).getVisibility());
        TextView install = card.findViewById(R.id.offers_list_item_credits);
        assertEquals("Install", install.getText().toString());
        install.performClick();
        // Install opens the offer's click URL, which browse() fetches.
        assertTrue(browse(wall).getDataString().contains("/pvx/click/1004"));
    }

    @Test
    public void aProfiledUserWithoutSurveysPagesPastDroppedOffers() throws Exception {
        // No survey or create-profile row, and page 1 holds an offer the SDK drops.
        assertEquals(Arrays.asList("Install Castle Rush", "Sky Pilots", "Try the Snack Box", "Daily coupon app",
                "Open a savings account"), rows(openWall("surveyed-user")));
    }

    @Test
    public void theQuestionnaireFromTheWallPostsAProfileAndTheWallListsSurveys() throws Exception {
        ActivityController<OffersActivity> wall = openWall("quiz-user");
        // The create-profile row is found by its reward text and started through its own credits
        // button.
        row(wall, "Earn +50").findViewById(R.id.adscend_list_item_createprofile_credits).performClick();
        Intent request = shadowOf(wall.get()).peekNextStartedActivityForResult().intent;
        ActivityController<MarketResearchActivity> research = Robolectric.buildActivity(MarketResearchActivity.class, request).setup();
        // Settling loads the first question page.
        TestApp.settle();

        List<String> pages = new ArrayList<>();
        String email = "taken@example.com";
        // Stops when the activity finishes or after 30 pages, so a page that never advances cannot
        // loop forever.
        while (!research.get().isFinishing() && pages.size() < 30) {
            Fragment page = page(research);
            View root = page.getView();
            // Page names drop the Fragment suffix, so WhatGenderFragment becomes WhatGender.
            pages.add(page.getClass().getSimpleName().replace("Fragment", ""));
            // The forward button is the first view whose id ends in continuebtn or nextbtn.
            View next = named(root, "continuebtn", "nextbtn");
            if (page instanceof ProcessAnswersFragment) {
                // The email has a profile already: the page offers to go back and change it.
                assertTrue(texts(root).containsAll(Arrays.asList("A profile with this email address already exists.", "Go back")));
                // The retry uses a new email, and the next YourEmail page is answered with it,
                // which is why YourEmail appears twice in the list below.
                email = "quiz-user@example.com";
                next = named(root, "retrybtn");
            } else {
                answer(research, root, email);
            }
            // Every forward button must be enabled once its page is answered; the failure message
            // lists the pages reached so far.
            assertTrue(pages.toString(), next.isEnabled());
            next.performClick();
            ShadowLooper.idleMainLooper();
            // The processing page posts the answers to the server, so the test settles for its
            // reply.
            if (page(research) instanceof ProcessAnswersFragment) {
                TestApp.settle();
            }
        }
        assertEquals(Arrays.asList("GetStartedProfile", "CreateProfile", "WhatGender", "WhatDOB", "WhatRelationship",
                "HowManyChildren", "HispanicDescent", "EthnicBackground", "WhatPet", "CurrentEmployment", "HighestEducation",
                "PreTaxIncome", "Residence", "PrimaryOccupation", "DevicesYouOwn", "MailingAddress", "Country", "YourName",
                "YourEmail", "ProcessAnswers", "YourEmail", "ProfileSuccess"), pages);

        // The finished questionnaire returns to the wall, which now lists surveys and no longer
        // shows the create-profile row.
        back(wall, research.get());
        List<String> shown = texts(wall.get());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Shopping habits", "10 minutes survey", "Your morning routine")));
        assertFalse(shown.contains("Earn +50"));
        assertEquals(Arrays.asList("Shopping habits", "Your morning routine", "Install Castle Rush", "Sky Pilots",
                "Try the Snack Box", "Daily coupon app", "Open a savings account"), rows(wall));

        // The survey's credits button opens it in the browser, and the cancelled return still
        // shows a toast naming the survey.
        row(wall, "Shopping habits").findViewById(R.id.adscend_survey_list_item_credits).performClick();
        back(wall, browse(wall), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Shopping habits"));
    }

    @Test
    public void theSurveyListShowsAProfiledUsersSurveysAndAsksTheOthersTheQuestions() throws Exception {
        // The SDK's own entry to the survey list (the app starts it from the wall only).
        ActivityController<MarketResearchActivity> research = surveyList("profiled-user");
        assertEquals("Choose From Available Surveys", research.get().getTitle().toString());
        List<String> shown = texts(research.get());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Shopping habits", "10 minutes survey", "+150", "Your morning routine")));

        // findViewById returns the credits button of the first survey row, which is Shopping
        // habits.
        research.get().findViewById(R.id.adscend_survey_list_item_credits).performClick();
        back(research, browse(research), Activity.RESULT_CANCELED, null);
        // The toast text is exact: the survey's name and its 150 credits.
        assertEquals("Shopping habits has been completed with currency 150", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(research.get()).contains("Shopping habits"));

        // A user without a profile is sent to the start of the questionnaire instead.
        assertTrue(page(surveyList("unprofiled-user")) instanceof GetStartedProfileFragment);
    }

    /** Starts the app as user (a stored login), opens the Other picks tab and taps its "Adscend" row. */
    private static ActivityController<OffersActivity> openWall(String user) throws Exception {
        // Logs in with a stored token and writes the user id under the app's login-info key, so
        // that each test reaches the server as its own user.
        TestApp.logIn("stub-token-0001");
        TestApp.app().getSharedPreferences("myPrifle", Context.MODE_PRIVATE).edit().putString(LoginInfo.FACEBOOK_ID, user).commit();
        TestApp.grantStartPermissions();
        Activity main = TestApp.launch();
        ((ViewPager) main.findViewById(com.torlerio.whafflock.R.id.pager)).setCurrentItem(3, false);
        // Pager page 3 is the Other picks tab, and settling lets its fragment build its list.
        TestApp.settle();
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Only the Other picks fragment yields a list; for every other fragment the list stays
            // null and the inner loop does not run.
            ListView list = fragment instanceof OtherPicksFragment ? fragment.getView().findViewById(com.torlerio.whafflock.R.id.listView) : null;
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // Every row whose item equals the name is clicked, and the intent it starts is
                // read once below.
                if ("Adscend".equals(list.getAdapter().getItem(i))) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        // The wall is built from the intent that the row click started.
        ActivityController<OffersActivity> wall = Robolectric.buildActivity(OffersActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestApp.settle();
        return wall;
    }

    /**
     * Starts the SDK's survey list directly, with the id strings shown and the given user.
     */
    private static ActivityController<MarketResearchActivity> surveyList(String user) throws InterruptedException {
        Intent intent = MarketResearchActivity.getIntentForMarketResearch(TestApp.app(), "YOUR_ADSCEND_PUBLISHER_ID", "YOUR_ADSCEND_WALL_ID", user);
        ActivityController<MarketResearchActivity> research = Robolectric.buildActivity(MarketResearchActivity.class, intent).setup();
        TestApp.settle();
        return research;
    }

    /** Names of the wall's rows once scrolled to the end ("(profile)" for the create-profile row). */
    private static List<String> rows(ActivityController<OffersActivity> wall) throws InterruptedException {
        // Each scroll to the last item may load the next page, so the loop repeats until a settle
        // adds no items; counts of -1, 4, 6 and 6, for example, end with 6 rows.
        GridView grid = wall.get().findViewById(R.id.activity_offers_collectionview);
        int count = -1;
        while (count != grid.getAdapter().getCount()) {
            count = grid.getAdapter().getCount();
            grid.setSelection(count - 1);
            TestApp.settle();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Object item = grid.getAdapter().getItem(i);
            // Offers give their name, and a Survey with no name is the create-profile row; any
            // other item type would fail the cast.
            names.add(item instanceof Offer ? ((Offer) item).getName() : ((Survey) item).name == null ? "(profile)" : ((Survey) item).name);
        }
        return names;
    }

    /** The drawn row of the wall that shows text. */
    private static View row(ActivityController<OffersActivity> wall, String text) throws InterruptedException {
        GridView grid = wall.get().findViewById(R.id.activity_offers_collectionview);
        // Scrolls to the top first, and only the rows currently drawn are searched, so a row far
        // down the list is not found.
        grid.setSelection(0);
        TestApp.settle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(text)) {
                return grid.getChildAt(i);
            }
        }
        // The failure lists the texts of the drawn rows.
        throw new AssertionError("no row shows " + text + ": " + texts(grid));
    }

    private static Activity menu(ActivityController<OffersActivity> wall, int item) throws InterruptedException {
        // Clicks the menu item through the shadow, and the screen it starts is taken as the top
        // activity.
        shadowOf(wall.get()).clickMenuItem(item);
        return TestApp.topActivity();
    }

    private static void pick(Activity options, int... positions) {
        ListView list = options.findViewById(R.id.activity_filters_listview);
        // Clicks each position in order, then saves; the screen should then finish, which back()
        // checks.
        for (int position : positions) {
            list.performItemClick(null, position, position);
        }
        options.findViewById(R.id.activity_filters_savebtn).performClick();
    }

    /** Answers a question page: the first choice, the last of a list, a date, or typed text. */
    private static void answer(ActivityController<MarketResearchActivity> research, View root, String email) throws Exception {
        View list = named(root, "_answerbtn");
        if (list != null) {
            // Single choices of a list are never skipped: Next waits for an answer.
            assertFalse(named(root, "continuebtn").isEnabled());
            // Opens the answer list as its own screen, picks and saves its last entry, then
            // returns the result to the questionnaire.
            list.performClick();
            Activity answers = TestApp.topActivity();
            pick(answers, ((ListView) answers.findViewById(R.id.activity_filters_listview)).getAdapter().getCount() - 1);
            back(research, answers);
        }
        // Only the first radio button or check box found is clicked.
        View choice = find(root, view -> view instanceof RadioButton || view instanceof CheckBox);
        if (choice != null) {
            choice.performClick();
        }
        if (named(root, "what_dob_btn") != null) {
            // Month 3 counts from 0, so the date is 12 April 1990.
            pickDate(named(root, "what_dob_btn"), 1990, 3, 12);
        }
        // Holds pairs of id suffix and text, and each page fills only the inputs it has; the email
        // pair uses the caller's address, which changes after a taken email.
        String[] inputs = {"address_input_1", "1 Main St", "address_city", "Springfield", "address_state", "IL", "zip_state", "62701",
                "country_input", "United States", "first_input", "Sam", "last_input", "Tester", "email_input", email};
        for (int i = 0; i < inputs.length; i += 2) {
            if (named(root, inputs[i]) != null) {
                ((EditText) named(root, inputs[i])).setText(inputs[i + 1]);
            }
        }
        // Idles so that updates posted by the answers run before the forward button is checked.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment page(ActivityController<MarketResearchActivity> research) {
        // The current question page is the fragment in the holder frame.
        return research.get().getSupportFragmentManager().findFragmentById(R.id.adscend_activity_market_research_frag_holder);
    }

    /** Back to host from a screen it started for a result, as Android does: restart, result, resume. */
    private static void back(ActivityController<?> host, Intent request, int resultCode, Intent data) throws InterruptedException {
        // Pausing and stopping mirror the host leaving the screen, and the result is delivered
        // after restart and before resume, as Android does.
        host.pause().stop().restart();
        shadowOf(host.get()).receiveResult(request, resultCode, data);
        host.resume();
        TestApp.settle();
    }

    private static void back(ActivityController<?> host, Activity finished) throws InterruptedException {
        // The finished screen must have called finish, and its own request intent, result code and
        // data are replayed to the host.
        assertTrue(finished.isFinishing());
        back(host, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The browser host opened: its page is fetched as a browser would; returns the intent. */
    private static Intent browse(ActivityController<?> host) throws Exception {
        // Peeked rather than taken, so back() can still use it as the request.
        Intent browser = shadowOf(host.get()).peekNextStartedActivityForResult().intent;
        try (InputStream page = new URL(browser.getDataString()).openStream()) {
            // Reads the whole response so the request completes before the server's events are
            // checked.
            while (page.read() != -1) {
                continue;
            }
        }
        return browser;
    }

    private static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        // The latest dialog is the picker the click opened, and updateDate followed by the
        // positive button sets the date as a user would.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void send(Activity support) throws InterruptedException {
        support.findViewById(R.id.fragment_support_send_btn).performClick();
        TestApp.settle();
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View root) {
        return TestApp.visibleTexts(root);
    }

    /** The first view under root whose id name ends with one of the suffixes. */
    private static View named(View root, String... suffixes) {
        // App resource ids have 0x7f as their top byte. Other ids, including NO_ID (-1, top byte
        // 0xff), are skipped before getResourceEntryName, which throws for ids it cannot resolve.
        return find(root, view -> view.getId() >>> 24 == 0x7f && Arrays.stream(suffixes)
                .anyMatch(view.getResources().getResourceEntryName(view.getId())::endsWith));
    }

    /**
     * Unlike the helper in IgawAdpopcornTest, this search also descends into lists and grids,
     * since AdapterViews are ViewGroups too.
     */
    private static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
