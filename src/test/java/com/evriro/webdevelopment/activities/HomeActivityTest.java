/*
 * Robolectric tests of the home screen on a 360x2000 dp display, tall enough for the tile list to
 * lay out every tile; tap and shownTiles need this because they only see laid-out children.
 * Helpers build a HomeActivity, tap a tile by title, run a toolbar or drawer menu item and
 * describe what appeared. That description is the next started activity or link, or else the top
 * fragment with the header text and toolbar colour. Static fields that the screens read are reset
 * before each test, and versionCode is put back after it, since static values outlive one test.
 */
package com.evriro.webdevelopment.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.*;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.*;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.evriro.webdevelopment.fragments.*;
import com.evriro.webdevelopment.user.UserRepository;
import com.evriro.webdevelopment.utils.*;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;
import java.util.*;

import evriro.webdevelopment.R;

import static com.evriro.webdevelopment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeActivityTest {

    /**
     * Titles in display order for versionCode 52, the build every test starts from.
     */
    static final List<String> TILES = Arrays.asList("Leaderboard", "Interview Questions", "Quiz Tests",
            "Technical Terms", "Questions & Answers", "Practice Quiz", "News Feed", "Blogs 360");

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void restoreCourse() {
        // Tests change versionCode to switch tile sets; putting it back keeps later tests on the
        // 52 set.
        AppConstants.versionCode = "52";
    }

    /** Starts the server and resets the static state that HomeActivity's jobs read. */
    static void reset() throws Exception {
        startServer();
        AppConstants.versionCode = "52";
        HomeActivity.allowPopups = true;
        QuizHistoryActivity.returnToQuizTests = false;
        KeyTermsActivity.keyTerms = BadgesFragment.badgeJson = PointsInfoFragment.pointsInfo = "";
        FirebaseMessaging.subscribedTopics.clear();
        // Stores the chosen course so a new HomeActivity shows Web Development in its header.
        new PrefsHelper(RuntimeEnvironment.getApplication(), "CourseSelection")
                .putString("SelectedCourseName", "Web Development");
    }

    /**
     * A null intent builds the activity with Robolectric's default launch intent.
     */
    static HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Twenty rounds of idling with 50 ms sleeps give background replies about a second to post and
     * run.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++, Thread.sleep(50)) ShadowLooper.idleMainLooper();
    }

    /**
     * Taps every laid-out tile whose texts include the title, with a press and a release 9 ms
     * apart, 20 px inside the tile's top-left corner. getX and getY are in the list's coordinates,
     * as dispatchTouchEvent expects. With no match it only idles.
     */
    static void tap(HomeActivity home, String title) {
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (!visibleTexts(tile).contains(title)) continue;
            float x = tile.getX() + 20, y = tile.getY() + 20;
            tiles.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            tiles.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    static void choose(HomeActivity home, int id) {
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // An id the toolbar menu lacks is run from the drawer menu instead.
        if (menu.findItem(id) == null) menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        menu.performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The next started activity (or link), else the page on top, the header and the toolbar colour. */
    static String shown(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so four calls in a row each see
        // one of four launches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A link intent has no component and yields its data URI. Otherwise the package is cut
        // off, so com.evriro.webdevelopment.activities.LoginActivity gives LoginActivity.
        if (intent != null) return intent.getComponent() == null ? "" + intent.getData()
                : intent.getComponent().getClassName().replaceAll(".*\\.", "");
        List<Fragment> pages = ((HomeActivity) activity).getSupportFragmentManager().getFragments();
        // A typical result is "SubCategoriesFragment: Quiz Tests " followed by the colour as an
        // int; the cast expects a plain colour background.
        return (pages.isEmpty() ? "home" : pages.get(pages.size() - 1).getClass().getSimpleName()) + ": "
                + HomeActivity.headerText.getText() + " " + ((ColorDrawable) HomeActivity.toolbar.getBackground()).getColor();
    }

    /** The showing dialog that holds this text, or this view id. */
    static Dialog dialogWith(Object content) {
        // An Integer is looked up as a view id, and a String as a substring of the joined visible
        // texts, so part of a sentence matches. Callers use the result directly, so no match ends
        // the test with a NullPointerException.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.getWindow().getDecorView();
            if (dialog.isShowing() && (content instanceof Integer ? view.findViewById((Integer) content) != null
                    : visibleTexts(view).toString().contains((String) content))) return dialog;
        }
        return null;
    }

    @Test
    public void startsWithTheCourseNameAndTheTilesThisCourseKeeps() {
        HomeActivity home = home(null);
        assertEquals("Web Development", HomeActivity.headerText.getText().toString());
        Resources res = home.getResources();
        List<String> all = Arrays.asList(res.getStringArray(R.array.array_home_tiles));
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        // Each laid-out tile's title gives the index used to check its description, card colour
        // and icon against the three resource arrays.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            List<String> texts = visibleTexts(tile);
            int at = all.indexOf(texts.get(0));
            assertEquals(res.getStringArray(R.array.array_home_descriptions)[at], texts.get(1));
            assertEquals(res.getIntArray(R.array.array_home_tiles_colors)[at],
                    ((CardView) tile.findViewById(R.id.cardTile)).getCardBackgroundColor().getDefaultColor());
            assertNotNull(((ImageView) tile.findViewById(R.id.imgTileIcon)).getDrawable());
        }
        assertEquals(TILES, shownTiles(home));

        // Each row gives a versionCode and the titles that build hides. The version matches no
        // title, so removeAll drops only those titles, and "7" hides none. For example, "49"
        // expects the full array minus Video Tutorials and Study Material.
        String[][] courses = {{"49", "Video Tutorials", "Study Material"}, {"55", "Key Terms & Concepts", "Tips & Tricks"}, {"7"}};
        for (String[] c : courses) {
            AppConstants.versionCode = c[0];
            List<String> kept = new ArrayList<>(all);
            kept.removeAll(Arrays.asList(c));
            assertEquals(c[0], kept, shownTiles(home(null)));
        }
    }

    @Test
    public void configurationHidesTilesOnlyWhenASectionFlagIsOn() throws Exception {
        final String[] answer = {""};
        // A local server answers every request with answer[0]. Switching the proxy to it routes
        // the configuration request there, and the finally block restores the old port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 sends a chunked body, so an answer of any length works.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(answer[0].getBytes("UTF-8"));
            ex.close();
        });
        server.start();
        String port = System.getProperty("http.proxyPort");
        switchProxy("" + server.getAddress().getPort());
        try {
            // %1$s fills technical_terms, practical_quiz and subscribers with one value, and
            // single quotes become double quotes so the text is valid JSON. With 0 every tile
            // stays. With 1 the tiles whose flags stay 0 (Interview Questions, Quiz Tests, Blogs
            // 360) go, while flagged-on tiles and tiles with no flag remain.
            String flags = "{'response':1,'message':{'interview_ques':0,'technical_terms':%1$s,'practical_quiz':%1$s,"
                    + "'key_terms':0,'quiz':0,'study_material':0,'marking_blog':0,'tips':0,'subscriber_image':'fans.png','subscribers':'%1$s'}}";
            PrefsHelper popUp = new PrefsHelper(RuntimeEnvironment.getApplication(), "SubscribersPopUp");
            answer[0] = String.format(flags, 0).replace('\'', '"');
            HomeActivity home = home(null);
            // The stored subscribers value shows the reply was handled before the tiles are
            // checked; settle lets later posts finish.
            waitFor(() -> popUp.getString("subscribers").equals("0"));
            settle();
            assertEquals(TILES, shownTiles(home));

            answer[0] = String.format(flags, 1).replace('\'', '"');
            HomeActivity again = home(null);
            waitFor(() -> !shownTiles(again).contains("Quiz Tests"));
            assertEquals(Arrays.asList("Leaderboard", "Technical Terms", "Questions & Answers", "Practice Quiz",
                    "News Feed"), shownTiles(again));
            assertEquals("fans.png1", popUp.getString("subscriber_image") + popUp.getString("subscribers"));
        } finally {
            switchProxy(port);
            server.stop(0);
        }
    }

    private static List<String> shownTiles(HomeActivity home) {
        // Dropping texts that are not tile titles removes the descriptions while keeping order.
        List<String> texts = visibleTexts(home.findViewById(R.id.recyclerView));
        texts.retainAll(Arrays.asList(home.getResources().getStringArray(R.array.array_home_tiles)));
        return texts;
    }

    @Test
    public void theGatedJobsOpenLoginWhichSignsInAndLogOutAsksFirst() {
        HomeActivity home = home(null);
        // While signed out, this tile and the three menu items after it each start LoginActivity,
        // which the four shown calls consume.
        tap(home, "Quiz Tests");
        choose(home, R.id.itemNotifications);
        choose(home, R.id.itemDailyQuotes);
        choose(home, R.id.itemLogin);
        for (int i = 0; i < 4; i++) assertEquals("LoginActivity", shown(home));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout email = login.findViewById(R.id.inpEmail), password = login.findViewById(R.id.inpPassword);
        View button = login.findViewById(R.id.btnLogin);
        // An empty form flags both fields, and an address without a dotted domain is refused. A
        // valid one finishes the old home and starts a new HomeActivity.
        button.performClick();
        assertEquals("Please enter your email", email.getError());
        assertEquals("Please enter your password", password.getError());
        email.getEditText().setText("asha@learnhub");
        password.getEditText().setText("secret");
        button.performClick();
        assertEquals("Please enter a valid email", email.getError());
        email.getEditText().setText("asha@learnhub.example");
        button.performClick();
        assertTrue(home.isFinishing());

        // peek leaves the intent queued, so shown(login) can still consume it.
        Intent back = shadowOf(login).peekNextStartedActivity();
        assertEquals("HomeActivity", shown(login));
        HomeActivity signedIn = home(back);
        assertEquals(Arrays.asList("asha", "asha@learnhub.example", "Log Out"),
                visibleTexts(signedIn.findViewById(R.id.linMyProfile)));

        home = signedIn;
        choose(home, R.id.itemLogOut);
        // Cancel keeps the user signed in; Yes clears the user, shows a toast and restarts the
        // home screen.
        dialogWith("want to log out?").findViewById(R.id.txtCancel).performClick();
        assertTrue(new UserRepository(home).getUser().isLoggedIn());
        choose(home, R.id.itemLogOut);
        dialogWith("want to log out?").findViewById(R.id.txtYes).performClick();
        assertFalse(new UserRepository(home).getUser().isLoggedIn());
        assertEquals("You have been successfully logged out!", ShadowToast.getTextOfLatestToast());
        assertEquals("HomeActivity", shown(home));

        signIn();
        home = home(null);
        home.findViewById(R.id.btnLogOut).performClick();
        dialogWith("want to log out?").findViewById(R.id.txtYes).performClick();
        assertFalse(new UserRepository(home).getUser().isLoggedIn());
    }

    @Test
    public void tilesDrawerAndMenuOpenWhatTheySay() {
        signIn();
        HomeActivity home = home(null);
        // A colour entry expects a SubCategoriesFragment titled with the tile, with that colour on
        // the toolbar; a string entry is the start of the page or activity shown.
        Object[][] tiles = {{"Interview Questions", R.color.color_tile_1}, {"Quiz Tests", R.color.color_tile_2},
                {"Technical Terms", R.color.color_tile_3}, {"Practice Quiz", R.color.colorPracticeQuiz},
                {"Leaderboard", "LeaderboardFragment"}, {"Questions & Answers", "QuestionListActivity"},
                {"News Feed", "NewsListingActivity"}, {"Blogs 360", "BlogListingActivity"}};
        for (Object[] t : tiles) {
            tap(home, (String) t[0]);
            String page = shown(home);
            assertTrue(page, t[1] instanceof String ? page.startsWith((String) t[1])
                    : page.equals("SubCategoriesFragment: " + t[0] + " " + ContextCompat.getColor(home, (Integer) t[1])));
            // Popping the opened page returns to home before the next tap.
            home.getSupportFragmentManager().popBackStackImmediate();
        }

        Object[][] pages = {{R.id.itemTrainingCourses, "Training Courses"}, {R.id.itemOurServices, "Our Services"},
                {R.id.itemPlacedStudents, "Placed Students"}, {R.id.itemSuggestions, "Suggestions"},
                {R.id.itemContactUs, "Contact Us"}, {R.id.itemAboutUs, "About Us"}, {R.id.itemNotifications, "Notifications"}};
        for (Object[] page : pages) {
            choose(home, (Integer) page[0]);
            // Each item must put a fragment on top whose header shows the page title.
            assertTrue(shown(home).matches("\\w+Fragment: " + page[1] + " .*"));
        }
        choose(home, R.id.itemHome);
        assertTrue(shown(home).startsWith("home: Web Development"));
        choose(home, R.id.itemRateUs);
        // Rate Us opens a market link, and Share puts text ending in the app's package id.
        assertEquals("market://details?id=evriro.webdevelopment", shown(home));
        choose(home, R.id.itemShare);
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=evriro.webdevelopment"));

        choose(home, R.id.itemDailyQuotes);
        assertEquals("No daily quotes available for now", ShadowToast.getTextOfLatestToast());
        choose(home, R.id.itemWeb);
        assertEquals("http://www.learnhub.example", shown(home));
        choose(home, R.id.itemFacebook);
        assertEquals(home.getString(R.string.link_facebook), shown(home));
        // Select Course clears the stored course name; choosing Web Development again leads back
        // to a home with that header.
        choose(home, R.id.itemSelectCourse);
        assertEquals("", new PrefsHelper(home, "CourseSelection").getString("SelectedCourseName"));
        assertEquals("SelectCourseActivity", shown(home));
        Activity select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        select.findViewById(R.id.btnWebDevelopment).performClick();
        assertTrue(shown(home(shadowOf(select).getNextStartedActivity())).startsWith("home: Web Development"));
    }
}
