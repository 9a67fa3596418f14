/*
 * Drives the profile screen under Robolectric to check two things. First, the stat counters show
 * placeholder numbers and then settle on the saved user's values as the main looper's clock
 * advances. Second, the badge chosen from the badge JSON is the highest one the points reach,
 * whatever order the entries come in. Tests share the static BadgesFragment.badgeJson, so each
 * test starts by resetting it, and badgeFor rebuilds it before every call to
 * ProfileStatsUi.populateViews.
 */
package com.evriro.webdevelopment.utils;

import android.widget.TextView;

import com.evriro.webdevelopment.TestSupport;
import com.evriro.webdevelopment.activities.MyProfileActivity;
import com.evriro.webdevelopment.fragments.BadgesFragment;
import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import evriro.webdevelopment.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileStatsUiTest {

    @Before
    public void setUp() {
        // badgeJson is static, so JSON written by badgeFor in one test would otherwise still be
        // there when the next profile screen is built.
        BadgesFragment.badgeJson = "";
    }

    private static String text(MyProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countsShowRandomDigitsThenSettleOnTheRealNumbers() {
        UserData user = TestSupport.signIn();
        user.setUserPoints(1250);
        user.setQuestionCount(5);
        user.setTotalQuiz(31);
        // The user is saved before the activity is built, so the screen set up next can see these
        // values.
        new UserRepository(RuntimeEnvironment.getApplication()).saveUser(user);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("0", text(profile, R.id.txtValueAnswers));
        assertEquals("Yet to achieve", text(profile, R.id.txtBadgeAchieved));

        // One second in, the points counter is still moving: it shows a number below 100, not
        // 1250, while the questions count is already final.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Integer.parseInt(text(profile, R.id.txtValuePoints)) < 100);
        assertEquals("5", text(profile, R.id.txtValueQuestions));

        // Three seconds in total, the counters have settled on the saved values.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1250", text(profile, R.id.txtValuePoints));
        assertEquals("31", text(profile, R.id.txtValueTotalQuiz));
    }

    private static String badgeFor(MyProfileActivity activity, int points, String badges) {
        // Joins the given entries into a response object; substring drops the trailing comma each
        // entry string ends with, so "{a},{b}," becomes "{a},{b}".
        BadgesFragment.badgeJson = "{\"response\":1,\"message\":[" + badges.substring(0, badges.length() - 1) + "]}";
        UserData user = new UserData();
        user.setUserPoints(points);
        // A badge is set in advance to show that populateViews overwrites it: with 50 points
        // against Bronze at 100, the result is "", not "kept".
        user.setBadge("kept");
        new ProfileStatsUi(activity, user, false).populateViews();
        return user.getBadge();
    }

    @Test
    public void theHighestBadgeReachedWinsInAnyOrder() {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        String bronze = "{\"badge_title\":\"Bronze\",\"badge_points\":\"100\"},";
        String silver = "{\"badge_title\":\"Silver\",\"badge_points\":\"500\"},";
        String odd = "{\"badge_title\":\"Odd\",\"badge_points\":\"many\"},";
        // 600 points reach both 100 and 500, and Silver wins with the entries in either order.
        assertEquals("Silver", badgeFor(profile, 600, bronze + silver));
        assertEquals("Silver", badgeFor(profile, 600, silver + bronze));
        assertEquals("", badgeFor(profile, 50, bronze + silver));
        // An entry whose points are not a number stops Silver, listed after it, from counting, so
        // 600 points give Bronze here.
        assertEquals("Bronze", badgeFor(profile, 600, bronze + odd + silver));
    }
}
