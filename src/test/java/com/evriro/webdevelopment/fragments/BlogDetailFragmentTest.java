/*
 * Robolectric tests for the blog detail screen that opens when a row of the blog listing is
 * tapped. Every test goes through openBlog, which builds the listing, waits for its adapter, sets
 * the network state and taps row 1; article then reads the HTML last loaded into the detail
 * WebView. fetches counts the "Url" log lines that mention marketing_id=501, and the tests use
 * that count as the number of network requests for that blog. The PrefsHelper store "BlogDetail"
 * holds the kept response under "BlogDetail_501" and a per-day boolean keyed "BlogDetail_501_"
 * plus a date.
 */
package com.evriro.webdevelopment.fragments;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evriro.webdevelopment.activities.BlogListingActivity;
import com.evriro.webdevelopment.activities.HomeActivity;
import com.evriro.webdevelopment.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import evriro.webdevelopment.R;

import static com.evriro.webdevelopment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlogDetailFragmentTest {

    /**
     * A minimal kept answer with result 1 and the description "kept", so an article equal to
     * "kept" proves the screen read the stored copy and not the server's answer.
     */
    private static final String KEPT = "{\"result\":1,\"msg\":{\"marketing_description\":\"kept\"}}";
    private PrefsHelper kept;
    private String today;

    @Before
    public void setUp() throws Exception {
        startServer();
        signIn();
        setOnline(true);
        kept = new PrefsHelper(RuntimeEnvironment.getApplication(), "BlogDetail");
        // Key of the boolean that marks that blog 501 was already fetched today; the tests read
        // it, remove it, or swap it for an older date to act out a new day.
        today = "BlogDetail_501_" + HomeActivity.getCurrentDate();
    }

    private static BlogListingActivity openBlog(boolean online) throws Exception { // taps "Five HTML habits" (501)
        BlogListingActivity activity = Robolectric.buildActivity(BlogListingActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listBlogs);
        waitFor(() -> list.getAdapter() != null);
        // The state is set only after the adapter exists, so the listing itself loads online and
        // only the detail screen sees the chosen state.
        setOnline(online);
        // Position 1 is the second row, which the listing fills with blog 501.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String article(BlogListingActivity activity) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        // Returns null until something is loaded, so callers can poll it with waitFor.
        return data == null ? null : data.data;
    }

    private static long fetches() {
        return ShadowLog.getLogsForTag("Url").stream().filter(item -> item.msg.contains("marketing_id=501")).count();
    }

    @Test
    public void showsTheBlogHandsLinksOnAndCloses() throws Exception {
        BlogListingActivity activity = openBlog(true);
        waitFor(() -> article(activity) != null);
        // The swipe layout's visible texts are the title followed by the publish date.
        assertEquals("[Five HTML habits worth keeping, 2024-02-10]",
                visibleTexts(activity.findViewById(R.id.mSwipeRefreshLayout)).toString());
        assertTrue(article(activity).startsWith("<p>Semantic tags"));
        ImageView image = (ImageView) activity.findViewById(R.id.imgBlog);
        waitFor(() -> { // Glide waits for the view's size: let it draw
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return image.getDrawable() instanceof GlideBitmapDrawable;
        });

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Each pair is a link and the intent action expected for it; the loop checks that the
        // WebView client consumes the link by returning true and starts an activity with that
        // action and the link as its data.
        String[][] links = {{"http://www.learnhub.example/course", Intent.ACTION_VIEW},
                {"mailto:hello@learnhub.example", Intent.ACTION_SENDTO}, {"tel:5550100", Intent.ACTION_DIAL}};
        for (String[] link : links) {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link[0]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[1] + " " + link[0], intent.getAction() + " " + intent.getDataString());
        }

        // The Up item should pop the detail fragment, leaving nothing under android.R.id.content.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void fetchesOncePerDayThenShowsTheKeptCopyAndPullFetches() throws Exception {
        BlogListingActivity first = openBlog(true);
        waitFor(() -> article(first) != null);
        // The first open of the day makes one request and stores its answer under
        // "BlogDetail_501".
        assertEquals(1L, fetches());
        assertTrue(kept.getString("BlogDetail_501").contains("Semantic tags"));

        // With today's flag set, a second open reads the overwritten copy and the request count
        // stays at 1.
        kept.putString("BlogDetail_501", KEPT);
        assertEquals("kept", article(openBlog(true)));
        assertEquals(1L, fetches());

        // Removing today's flag and leaving one for an older date makes the next open count as the
        // day's first, so it fetches again (count 2) and replaces "kept".
        kept.prefs.edit().remove(today).putBoolean("BlogDetail_501_1-0-2000", true).apply();
        BlogListingActivity nextDay = openBlog(true);
        waitFor(() -> String.valueOf(article(nextDay)).contains("Semantic tags"));
        assertEquals(2L, fetches());

        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull calls
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(nextDay.findViewById(R.id.mSwipeRefreshLayout))).onRefresh();
        // A pull fetches even though today's flag is set, taking the count from 2 to 3.
        waitFor(() -> fetches() == 3L);
    }

    @Test
    public void offlineShowsOnlyAKeptCopyThatAnsweredResultOne() throws Exception {
        // Wrapped in brackets so it matches the toString of the one-item list that visibleTexts
        // returns.
        String error = "[" + RuntimeEnvironment.getApplication().getString(R.string.connectionError) + "]";
        // An empty copy and one whose result is 0 must both count as nothing kept, so offline each
        // shows the connection error.
        for (String copy : new String[]{"", "{\"result\":0,\"msg\":\"No blog found\"}"}) {
            kept.putString("BlogDetail_501", copy);
            assertEquals(error, visibleTexts(openBlog(false).findViewById(R.id.linNoRecordFound)).toString());
        }

        kept.putString("BlogDetail_501", KEPT);
        assertEquals("kept", article(openBlog(false)));
        // An offline open that shows the kept copy neither sets today's flag nor logs a request.
        assertFalse(kept.getBoolean(today));
        assertEquals(0L, fetches());
    }
}
