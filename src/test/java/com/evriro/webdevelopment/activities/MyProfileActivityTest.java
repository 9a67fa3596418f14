/*
 * Robolectric tests of the signed-in user's profile screen and what it opens: the points history
 * and the points-info and badges fragments. Tests reach MyProfileActivity as a user would, by
 * tapping the drawer header in a HomeActivity and building the profile from the intent that tap
 * started. A local test server answers requests, and TestSupport.answering replaces its answer
 * with a failure for the length of a try block. Time moves only as the tests idle the main looper
 * in fixed steps or poll with the waitFor helpers, and visibleTexts reads what is on screen. The
 * static badge and points-info caches are shared between activities and are emptied before every
 * test.
 */
package com.evriro.webdevelopment.activities;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evriro.webdevelopment.TestSupport;
import com.evriro.webdevelopment.fragments.BadgesFragment;
import com.evriro.webdevelopment.fragments.PointsInfoFragment;
import com.evriro.webdevelopment.models.PointsItem;
import com.evriro.webdevelopment.models.QuestionModel;
import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRepository;
import com.evriro.webdevelopment.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import evriro.webdevelopment.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed 360x640 dp screen keeps the number of laid-out list rows the same on every run, such
 * as the seven history rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.setOnline(true);
        // Emptied so that the wait in myProfile() needs fresh fetches and cannot pass at once on
        // text left by an earlier test.
        BadgesFragment.badgeJson = "";
        PointsInfoFragment.pointsInfo = "";
    }

    /**
     * Polls until the view has the wanted visibility, advancing the main looper by 100 ms per
     * check so delayed posts and animations move forward.
     */
    private static void waitFor(final View view, final int visibility) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return view.getVisibility() == visibility;
            }
        });
    }

    /**
     * Requires a signed-in user. The wait covers the user's rank and both caches, so the profile
     * opens on data HomeActivity has already fetched.
     */
    private static MyProfileActivity myProfile() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new UserRepository(home).getUser().rank == 1 && PointsInfoFragment.pointsInfo.length() > 0
                        && BadgesFragment.badgeJson.length() > 0;
            }
        });
        ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.linMyProfile).performClick();
        // Built from the intent HomeActivity started, so any extras the header tap adds reach the
        // profile.
        return Robolectric.buildActivity(MyProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
    }

    private static Intent next(MyProfileActivity activity, Class<?> type) {
        // Removes the intent from the queue, so the next call sees the following start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View opened(MyProfileActivity profile, Class<?> type) {
        // Idling runs pending fragment transactions, so a fragment added by the last click is in
        // the manager. Returns null when no fragment of that class is found.
        ShadowLooper.idleMainLooper();
        for (Fragment f : profile.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        return null;
    }

    @Test
    public void drawerHeaderOpensOwnProfileAndItsLinks() throws Exception {
        UserData asha = TestSupport.signIn();
        QuestionModel answer = new QuestionModel();
        answer.setParentQuestionText("How do I centre a div?");
        answer.setQuestionText("Use flexbox.");
        asha.setMostLikedAnswer(answer);
        asha.setQuestionCount(4);
        // Saved before the profile opens, so the profile reads the most-liked answer and question
        // count from the stored user.
        new UserRepository(RuntimeEnvironment.getApplication()).saveUser(asha);
        MyProfileActivity profile = myProfile();
        // Three seconds of looper time let the profile's delayed work run before the wait for the
        // badge image.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(profile.findViewById(R.id.imgBadge), View.VISIBLE);

        // Expected order: name and email, then label and value pairs for points 1250, questions 4,
        // answers 0, quizzes 0 and rank 1. After those come the Gold badge, the two info links,
        // the heading and the answer text.
        assertEquals(Arrays.asList("Asha Rao", "asha@learnhub.example", "1250", "Points", "4", "Questions", "0",
                "Answers", "0", "Quizzes", "Rank", "1", "Gold", "Points info", "Badge info", "Most liked answer",
                "Use flexbox."), TestSupport.visibleTexts(profile.findViewById(R.id.linMainContent)));
        profile.findViewById(R.id.linPoints).performClick();
        next(profile, PointsTransactionsActivity.class);
        profile.findViewById(R.id.linMostLikedAnswer).performClick();
        // The intent carries the answer's parent question, so tapping the answer opens the
        // question it belongs to.
        QuestionModel asked = (QuestionModel) next(profile, AnswerListActivity.class).getSerializableExtra("QuesModel");
        assertEquals("How do I centre a div?", asked.getQuestionText());
        profile.findViewById(R.id.txtPointsInfo).performClick();
        assertTrue(opened(profile, PointsInfoFragment.class).isShown());
        profile.findViewById(R.id.txtBadgeInfo).performClick();
        assertTrue(opened(profile, BadgesFragment.class).isShown());
    }

    /**
     * Polls until the list has exactly the given number of child views, advancing the looper 100
     * ms per check.
     */
    private static RecyclerView rows(PointsTransactionsActivity history, final int rows) throws Exception {
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.recyclerView);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return list.getChildCount() == rows;
            }
        });
        return list;
    }

    @Test
    public void pointsHistoryShowsCupThenPagesAndKeptCopyOffline() throws Exception {
        TestSupport.signIn();
        MyProfileActivity profile = myProfile();
        profile.findViewById(R.id.linPoints).performClick();
        PointsTransactionsActivity history = Robolectric.buildActivity(PointsTransactionsActivity.class,
                next(profile, PointsTransactionsActivity.class)).setup().visible().get();
        View cup = history.findViewById(R.id.imgPointsCup);
        // The cup starts invisible and appears only after 700 ms of looper time.
        assertEquals(View.INVISIBLE, cup.getVisibility());
        final List<Thread> adders = new ArrayList<>();
        // Replaced before any idling, so each row added to the shown list records the thread that
        // added it. The check below expects seven adds, all on the test's main thread.
        history.transactions = new ArrayList<PointsItem>() {
            @Override
            public boolean add(PointsItem item) {
                adders.add(Thread.currentThread());
                return super.add(item);
            }
        };
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertTrue(cup.isShown());
        assertTrue(TestSupport.visibleTexts(history.findViewById(R.id.appBar)).contains("1250 Pts"));
        List<String> texts = TestSupport.visibleTexts(rows(history, 7));
        assertEquals("the shown list changes on the UI thread only", Collections.nCopies(7, Thread.currentThread()), adders);
        // Each row gives three texts: title, time and points. Row 0 is therefore texts 0 to 2, and
        // the seventh row is texts 18 to 20, the oldest entry here.
        assertEquals(Arrays.asList("Practice quiz", "2024-04-02 10:10:00", "+200"), texts.subList(0, 3));
        assertEquals(Arrays.asList("Signed up", "2024-03-01 09:15:00", "+50"), texts.subList(18, 21));

        // A new activity opened offline must show the same seven rows from the copy kept by the
        // online load.
        TestSupport.setOnline(false);
        history = Robolectric.buildActivity(PointsTransactionsActivity.class).setup().visible().get();
        assertEquals(texts, TestSupport.visibleTexts(rows(history, 7)));
    }

    @Test
    public void historyStopsAfterLastPageAndSaysWhenEmpty() throws Exception {
        TestSupport.signIn();
        RecyclerView list = rows(Robolectric.buildActivity(PointsTransactionsActivity.class).setup().visible().get(), 7);
        // An extra second of looper time adds no rows, so nothing is loaded past the last page,
        // and no row keeps its loading wheel.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(7, list.getChildCount());
        for (int i = 0; i < 7; i++)
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.progressWheelRow).getVisibility());

        // A stored user with only an id and no points history gets the empty panel and its
        // message.
        UserData priya = new UserData();
        priya.setUserId("priya@learnhub.example");
        new UserRepository(RuntimeEnvironment.getApplication()).saveUser(priya);
        PointsTransactionsActivity none = Robolectric.buildActivity(PointsTransactionsActivity.class).setup().visible().get();
        waitFor(none.findViewById(R.id.linNoRecordFound), View.VISIBLE);
        assertEquals("Oops!\nYou haven't earned any points yet", ((TextView) none.findViewById(R.id.txtMsg)).getText().toString());
    }

    @Test
    public void historyShowsTheNetworkErrorWhenTheServerAnswersAnError() throws Exception {
        TestSupport.signIn();
        // The failing answer lasts only for the try block. A 500 shows the network error text with
        // the progress wheel hidden.
        try (AutoCloseable failing = TestSupport.answering(500, "Server error")) {
            PointsTransactionsActivity history = Robolectric.buildActivity(PointsTransactionsActivity.class).setup().visible().get();
            waitFor(history.findViewById(R.id.linNoRecordFound), View.VISIBLE);
            assertEquals(View.GONE, history.findViewById(R.id.progressWheel).getVisibility());
            assertEquals(history.getString(R.string.networkError), ((TextView) history.findViewById(R.id.txtMsg)).getText().toString());
        }
    }

    /** The server last answered with no data, and that answer is kept. */
    private static MyProfileActivity keptNoData(String kept) throws Exception {
        // Written after myProfile() has waited for the start-up fetches, so those fetches cannot
        // overwrite the kept no-data answer. The chained assignment puts the same answer in both
        // static caches.
        MyProfileActivity profile = myProfile();
        String none = "{\"response\":0,\"message\":\"none\"}";
        // The preferences file and the key both take the name passed in, PointsInfo or BadgeInfo.
        new PrefsHelper(profile, kept).putString(kept, none);
        PointsInfoFragment.pointsInfo = BadgesFragment.badgeJson = none;
        return profile;
    }

    /** A refresh that fails (status 0: nobody answers) shows the no-data panel again. */
    private static void failedRefreshShowsNoData(View page, int status) throws Exception {
        try (AutoCloseable failing = TestSupport.answering(status, "Server error")) {
            page.findViewById(R.id.btnRefresh).performClick();
            // Checked before any idling: the tap hides the panel at once, and the panel comes back
            // only after the failed request ends.
            assertFalse(page.findViewById(R.id.relNoData).isShown());
            waitFor(page.findViewById(R.id.relNoData), View.VISIBLE);
        }
    }

    @Test
    public void pointsInfoShowsNoDataPanelThenRefreshLoadsList() throws Exception {
        TestSupport.signIn();
        MyProfileActivity profile = keptNoData("PointsInfo");
        profile.findViewById(R.id.txtPointsInfo).performClick();
        View info = opened(profile, PointsInfoFragment.class);
        // Gives the fragment time to read the kept answer and show its no-data panel.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(info.findViewById(R.id.relNoData).isShown());
        // Status 0 here and 500 in the badges test cover both kinds of failure.
        failedRefreshShowsNoData(info, 0);

        // Outside the failing block the server answers normally, so the refresh loads the list and
        // hides the panel.
        info.findViewById(R.id.btnRefresh).performClick();
        RecyclerView list = (RecyclerView) info.findViewById(R.id.recyclerView);
        waitFor(list, View.VISIBLE);
        List<String> texts = TestSupport.visibleTexts(list);
        // The first row reads Sign up and 50, and the list holds eight texts in all.
        assertEquals(Arrays.asList("Sign up", "50", 8), Arrays.asList(texts.get(0), texts.get(1), texts.size()));
        assertEquals(View.GONE, info.findViewById(R.id.relNoData).getVisibility());
    }

    @Test
    public void badgesAppearOneByOneThenNoDataPanelThenRefreshLoadsList() throws Exception {
        TestSupport.signIn();
        MyProfileActivity profile = keptNoData("BadgeInfo");
        // With the choreographer paused, frame callbacks run only as the looper is idled, so each
        // badge's reveal can be checked one step at a time.
        ShadowChoreographer.setPaused(true);
        profile.findViewById(R.id.txtBadgeInfo).performClick();
        View badges = opened(profile, BadgesFragment.class);
        // Badges appear in the order silver, gold, bronze, each going from invisible to visible
        // within 300 ms of looper time.
        for (int id : new int[]{R.id.imgSilver, R.id.imgGold, R.id.imgBronze}) {
            assertEquals(View.INVISIBLE, badges.findViewById(id).getVisibility());
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, badges.findViewById(id).getVisibility());
        }
        assertTrue(badges.findViewById(R.id.relNoData).isShown());
        failedRefreshShowsNoData(badges, 500);

        badges.findViewById(R.id.btnRefresh).performClick();
        RecyclerView list = (RecyclerView) badges.findViewById(R.id.recyclerView);
        waitFor(list, View.VISIBLE);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<String> texts = TestSupport.visibleTexts(list);
        // Each row gives two texts, so indices 0, 2 and 4 are the first three badge names.
        assertEquals(Arrays.asList("Bronze", "Silver", "Gold"), Arrays.asList(texts.get(0), texts.get(2), texts.get(4)));
    }
}
