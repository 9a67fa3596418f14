/*
 * Robolectric tests of what a HomeActivity start does besides showing the home screen. They cover
 * the notification counter, a one-time greeting dialog, the subscribers dialog on chosen starts,
 * and the update and rating screens. They also cover deep links and notification intents that open
 * other screens, and the messaging subscription and data fetches made at start. Each test starts
 * one or more HomeActivity instances through home(...), waits with settle() or waitFor(...), and
 * then inspects dialogs, started intents and preferences. Several tests check that what one start
 * saves in preferences changes what a later start in the same test shows.
 */
package com.evriro.webdevelopment.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.*;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evriro.webdevelopment.fragments.*;
import com.evriro.webdevelopment.models.*;
import com.evriro.webdevelopment.user.UserRepository;
import com.evriro.webdevelopment.utils.PrefsHelper;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Arrays;

import evriro.webdevelopment.R;

import static com.evriro.webdevelopment.activities.HomeActivityTest.*;
import static com.evriro.webdevelopment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeStartUpTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Preferences file used by the subscribers test. SubscriberDialogCount holds the start count
     * that decides whether the dialog shows, and subscribers holds the figure taken from the
     * server.
     */
    final PrefsHelper popUp = new PrefsHelper(RuntimeEnvironment.getApplication(), "SubscribersPopUp");

    /** Glide has put a loaded picture into the view (maybe fading in over the placeholder). */
    private static boolean loaded(ImageView view) {
        Drawable shown = view.getDrawable();
        // While Glide cross-fades, the view holds a TransitionDrawable whose layer 1 is the loaded
        // picture and layer 0 the placeholder, so the check looks through to layer 1.
        if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1);
        return shown instanceof GlideBitmapDrawable;
    }

    @Test
    public void aNewNotificationShowsTheCounterUntilTheBellIsTapped() throws Exception {
        HomeActivity home = home(null);
        TextView counter = home.findViewById(R.id.txtNotifyCounter);
        // The counter turns visible once the new notification is counted, and reads "1" for the
        // single unseen one.
        waitFor(() -> counter.getVisibility() == View.VISIBLE);
        assertEquals("1", counter.getText().toString());
        home.findViewById(R.id.relNotificationItem).performClick();
        // Tapping the bell hides the counter and opens the Notifications fragment.
        settle();
        assertEquals(View.GONE, counter.getVisibility());
        assertTrue(shown(home).startsWith("NotificationsFragment: Notifications"));

        // A fresh start must keep the counter hidden, so the seen state lasts beyond the activity
        // that showed it.
        HomeActivity again = home(null);
        settle();
        assertEquals(View.GONE, again.findViewById(R.id.txtNotifyCounter).getVisibility());
    }

    @Test
    public void aGreetingShowsOnceWithItsImage() throws Exception {
        home(null);
        // Waits for both the dialog and its picture, because the image arrives after the dialog
        // appears.
        waitFor(() -> dialogWith(R.id.imgGreeting) != null
                && loaded(dialogWith(R.id.imgGreeting).findViewById(R.id.imgGreeting)));
        Dialog greeting = dialogWith(R.id.imgGreeting);
        greeting.findViewById(R.id.imgCross).performClick();
        assertFalse(greeting.isShowing());
        // A second start after closing the greeting must not show it again.
        home(null);
        settle();
        assertNull(dialogWith(R.id.imgGreeting));
    }

    @Test
    public void subscribersPopUpOnTheFirstAndEveryTenthStart() throws Exception {
        // Offline, the dialog uses its built-in figure of 30,000; later in the test an online
        // start replaces it with the server figure.
        setOnline(false);
        home(null);
        Dialog builtIn = dialogWith("grown to 30,000 digital learners");
        waitFor(() -> loaded(builtIn.findViewById(R.id.imgHeader)));
        builtIn.findViewById(R.id.btnSubscribeLater).performClick();
        assertFalse(builtIn.isShowing());
        // Each pair is {stored count, whether the dialog is expected}. The start after a stored
        // count is count+1, so 9 gives start 10 and 19 gives start 20, and both show the dialog.
        // Stored counts 8, 10 and 30 give starts 9, 11 and 31, which show nothing.
        int[][] counts = {{8, 0}, {9, 1}, {10, 0}, {19, 1}, {30, 0}};
        for (int[] count : counts) {
            popUp.putInt("SubscriberDialogCount", count[0]);
            home(null);
            Dialog shown = dialogWith("digital learners");
            assertEquals("start " + (count[0] + 1), count[1] == 1, shown != null);
            // Dismissed so the next pass's dialog lookup cannot find this one.
            if (shown != null) shown.dismiss();
        }

        setOnline(true);
        home(null);
        // An online start saves the server's figure. The next start, with count 9, is a tenth
        // start and must show 45,000.
        waitFor(() -> popUp.getString("subscribers").equals("45,000"));
        popUp.putInt("SubscriberDialogCount", 9);
        HomeActivity home = home(null);
        Dialog fromServer = dialogWith("grown to 45,000 digital learners");
        waitFor(() -> loaded(fromServer.findViewById(R.id.imgHeader)));
        fromServer.findViewById(R.id.btnSubscribeNow).performClick();
        assertFalse(fromServer.isShowing());
        // Subscribe Now closes the dialog and opens the channel link.
        assertEquals("https://www.youtube.example/learnhub", shown(home));
    }

    @Test
    public void aNewerServerVersionAsksForAnUpdateAndEvery18thUseForARating() {
        PrefsHelper version = new PrefsHelper(RuntimeEnvironment.getApplication(), "App_Version_");
        PrefsHelper uses = new PrefsHelper(RuntimeEnvironment.getApplication(), "TimesOfUse");
        // {kept server version, mandatory, times used, ComingFrom or "" for none}
        String[][] cases = {{"1.6", "1", "18", "1"}, {"2", "0", "35", "2"}, {"1.5", "1", "17", ""}, {"", "", "36", "0"}};
        // Traced cases: version 1.6 (mandatory) at 18 uses starts mode 1, and 2 (optional) at 35
        // starts mode 2. Version 1.5 at 17 uses starts nothing, and no kept version at 36 uses
        // starts mode 0, the rating. At 18 uses the update screen is started, not the rating.
        for (String[] c : cases) {
            version.putString("ServerAppVersion", c[0]);
            version.putString("ServerAppMandatory", c[1]);
            uses.putString("Times_use", c[2]);
            HomeActivity.allowPopups = true;
            Intent intent = shadowOf(home(null)).getNextStartedActivity();
            assertEquals(c[0] + "/" + c[2], c[3], intent == null ? "" : "" + intent.getIntExtra("ComingFrom", -1));
            // Every start adds one to the use count, which is kept as a string, so "18" becomes
            // "19".
            assertEquals("" + (Integer.parseInt(c[2]) + 1), uses.getString("Times_use"));
        }

        // Visible texts expected per ComingFrom value: 0 is the rating with Later, 1 is an update
        // with no Later button, and 2 is an update with Later.
        String[][] modes = {{"Rate Us", "Enjoying the app? Please rate us", "Rate Now", "Later"},
                {"Update", "A new version is available. Please update to continue", "Update Now"},
                {"Update", "A new version is available. Update now?", "Update Now", "Later"}};
        for (int mode = 0; mode < 3; mode++) {
            RateOrUpdateActivity screen = Robolectric.buildActivity(RateOrUpdateActivity.class,
                    new Intent().putExtra("ComingFrom", mode)).setup().get();
            assertEquals(Arrays.asList(modes[mode]),
                    visibleTexts((View) screen.findViewById(R.id.txtMessage).getParent()));
        }
    }

    @Test
    public void deepLinksAndNotificationsOpenTheirScreens() {
        signIn();
        String[][] links = {{"/practice-quiz/html", "SubCategoriesFragment: Practice Quiz"},
                {"/quiz/css", "SubCategoriesFragment: Quiz Tests"}, {"/news-feed", "NewsListingActivity"},
                {"/blogs/flexbox", "BlogListingActivity"}, {"/videos-tutorials", "VideoTutorialsTabActivity"}};
        // Each path must open the screen named beside it, checked by the start of shown(home).
        for (String[] link : links)
            assertTrue(link[0], shown(home(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.learnhub.example" + link[0])))).startsWith(link[1]));

        String[][] types = {{"11", "BlogListingActivity"}, {"10", "NewsListingActivity"},
                {"6", "AnswerListActivity"}, {"3", "NotificationsFragment: Notifications"}};
        // The question rides along with each notification intent so that type 6 can pass it on.
        QuestionModel question = new QuestionModel();
        question.setQuestionText("What does the DOM hold?");
        for (String[] type : types) {
            NotificationModel notification = new NotificationModel();
            notification.type = type[0];
            HomeActivity home = home(new Intent().putExtra("NotificationModel", notification).putExtra("QuesModel", question));
            // peekNextStartedActivity leaves the intent in the queue, unlike
            // getNextStartedActivity.
            if (type[0].equals("6")) assertEquals(question.getText(), ((QuestionModel) shadowOf(home)
                    .peekNextStartedActivity().getSerializableExtra("QuesModel")).getText());
            assertTrue(type[0], shown(home).startsWith(type[1]));
            // The subscribers start count stays at five, the number of deep-link starts, through
            // every notification start. So a start from a notification does not add to it.
            assertEquals(links.length, popUp.getInt("SubscriberDialogCount"));
        }
    }

    @Test
    public void startUpSubscribesKeepsTheDeviceAndFetchesWhatItNeeds() throws Exception {
        signIn();
        HomeActivity home = home(null);
        // A start subscribes to the all-users messaging topic and stores a non-empty device id.
        assertTrue(FirebaseMessaging.subscribedTopics.contains("WebDevelopment-AllUsers"));
        assertTrue(new PrefsHelper(home, "Device").getString("DeviceId").length() > 0);
        // Rank, badges, points info and key terms come from separate fetches, so the test waits
        // until all four have arrived.
        waitFor(() -> new UserRepository(home).getUser().rank == 1
                && BadgesFragment.badgeJson.contains("badge_title")
                && PointsInfoFragment.pointsInfo.contains("points_remark")
                && KeyTermsActivity.keyTerms.contains("key_term_title"));
        assertEquals(1250, new UserRepository(home).getUser().getUserPoints());
        // The fetched badge and points texts are also kept in preferences, each under a file and
        // key of the same name.
        assertEquals(BadgesFragment.badgeJson + PointsInfoFragment.pointsInfo, new PrefsHelper(home, "BadgeInfo")
                .getString("BadgeInfo") + new PrefsHelper(home, "PointsInfo").getString("PointsInfo"));

        // With the in-memory terms emptied, KeyTermsActivity must still list them, the first
        // starting with DOM.
        KeyTermsActivity.keyTerms = "";
        KeyTermsActivity terms = Robolectric.buildActivity(KeyTermsActivity.class).setup().get();
        assertTrue(visibleTexts(terms.findViewById(R.id.listKeyTerms)).get(0).startsWith("DOM"));
    }
}
