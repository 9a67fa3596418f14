/*
 * Tests for the leaderboard fragment, which opens from a home tile or the menu, and for the user
 * profile screen opened from one of its rows. open polls the fragment manager until a
 * LeaderboardFragment exists with five row views, which the tests take as the board's data having
 * been bound. The fixed screen qualifiers give views a known size, so tiles can be hit with touch
 * coordinates and every row is laid out. The profile tests check what is hidden for other users
 * and when a tap on points opens PointsTransactionsActivity.
 */
package com.evriro.webdevelopment.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evriro.webdevelopment.TestSupport;
import com.evriro.webdevelopment.activities.HomeActivity;
import com.evriro.webdevelopment.activities.PointsTransactionsActivity;
import com.evriro.webdevelopment.activities.UserProfileActivity;
import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import evriro.webdevelopment.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LeaderboardFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.setOnline(true);
    }

    private static LeaderboardFragment open(final HomeActivity home) throws Exception {
        // A one-element array lets the anonymous Callable hand the found fragment back out.
        final LeaderboardFragment[] board = new LeaderboardFragment[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Object f : home.getSupportFragmentManager().getFragments())
                    if (f instanceof LeaderboardFragment) board[0] = (LeaderboardFragment) f;
                // Five laid-out rows means the board has bound all five users the tests expect.
                return board[0] != null && board[0].recyclerView.getChildCount() == 5;
            }
        });
        return board[0];
    }

    private static void waitForText(final TextView view, final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        });
    }

    private static void opensTransactions(UserProfileActivity profile) {
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PointsTransactionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tileShowsRanksAndRefreshedHeaderTapOpensProfileMenuOfflineKeptList() throws Exception {
        TestSupport.signIn();
        TestSupport.setOnline(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Home is set up offline, and the network comes back before the tile tap so the board's
        // own load runs online.
        TestSupport.setOnline(true);
        View tile = ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + 20, at[1] + 20, 0));
        LeaderboardFragment board = open(home);

        assertTrue(board.getView().getParent() == home.findViewById(R.id.drawerLayout) && board.getView().isShown());
        // Users with equal points share a rank and the next user takes the following number: both
        // 640-point users are 2, and 320 points is rank 3, not 4. The 60-point user shows no
        // badge.
        assertEquals(Arrays.asList("1", "Asha Rao", "Gold", "1250 pts", "2", "Meera Iyer", "Silver", "640 pts",
                "2", "Ravi Kumar", "Silver", "640 pts", "3", "John Mathew", "Bronze", "320 pts", "4", "Priya Shah",
                "60 pts"), TestSupport.visibleTexts(board.recyclerView));
        // The header fills in after the rows, so it is polled; 1250 pts are the signed-in user's
        // points.
        waitForText(board.userPointsText, "1250 pts");
        assertEquals("Asha Rao", board.userNameText.getText().toString());

        board.recyclerView.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a row closes the board (its view is gone) and starts the profile with that row's
        // user as the "UserModel" extra.
        assertNull(board.getView());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Meera Iyer", ((UserData) next.getSerializableExtra("UserModel")).getUserName());

        TestSupport.setOnline(false);
        shadowOf(home).clickMenuItem(R.id.itemLeaderBoard);
        // Offline, the menu still shows five rows, so the board shows a list kept from the online
        // load.
        assertEquals("Priya Shah", ((TextView) open(home).recyclerView.getChildAt(4).findViewById(R.id.txtRankName)).getText().toString());
    }

    @Test
    public void equalPointsShareARankInTheStoredUserToo() throws Exception {
        UserData ravi = new UserData();
        ravi.setUserId("ravi@learnhub.example");
        // Only the id is stored, so a rank and badge found afterwards must have been written by
        // the board's load.
        new UserRepository(RuntimeEnvironment.getApplication()).saveUser(ravi);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        shadowOf(home).clickMenuItem(R.id.itemLeaderBoard);
        final LeaderboardFragment board = open(home);
        waitForText(board.userPointsText, "640 pts");
        UserData stored = new UserRepository(home).getUser();
        // Ravi shares the 640-point rank, so the stored user gets rank 2 and the Silver badge.
        assertEquals(2, stored.rank);
        assertEquals("Silver", stored.getBadge());
    }

    private static UserProfileActivity profileOf(HomeActivity home, int row) throws Exception {
        shadowOf(home).clickMenuItem(R.id.itemLeaderBoard);
        open(home).recyclerView.getChildAt(row).performClick();
        // Builds the profile from the intent the row tap started, as the system would.
        return Robolectric.buildActivity(UserProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void otherUsersProfileHidesOwnPartsAndPointsOpenNothing() throws Exception {
        TestSupport.signIn();
        UserProfileActivity profile = profileOf(Robolectric.buildActivity(HomeActivity.class).setup().visible().get(), 2);
        // Lets the profile's delayed work finish before its texts are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<String> texts = TestSupport.visibleTexts(profile.findViewById(R.id.linMainContent));
        assertEquals(Arrays.asList("Ravi Kumar", "640", "Points", "0", "Questions"), texts.subList(0, 5));
        assertTrue("his badge, not the signed-in user's", texts.contains("Silver") && !texts.contains("Gold"));
        // These views are meant only for a user's own profile, so none is shown for another user.
        for (int id : new int[]{R.id.txtUserEmail, R.id.txtPointsInfo, R.id.txtBadgeInfo, R.id.linLeaderBoard})
            assertFalse(profile.findViewById(id).isShown());
        profile.findViewById(R.id.linPoints).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void pointsOpenTransactionsOnlyForOwnIdIgnoringCase() throws Exception {
        TestSupport.signIn();
        UserProfileActivity own = profileOf(Robolectric.buildActivity(HomeActivity.class).setup().visible().get(), 0);
        own.findViewById(R.id.txtValuePoints).performClick();
        opensTransactions(own);

        UserData upper = new UserData();
        // The signed-in user's id differs from this one only in letter case, and the points tap
        // must still open transactions.
        upper.setUserId("ASHA@LearnHub.example");
        own = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("UserModel", upper)).setup().get();
        own.findViewById(R.id.linPoints).performClick();
        opensTransactions(own);
    }
}
