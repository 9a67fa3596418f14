/*
 * Tests for the sub-category list that HomeActivity shows after a browser link or a tap on a home
 * tile. open builds HomeActivity from a view intent that carries a browser application id, or from
 * no intent for a launcher start; tapTile finds a tile by its adapter item's title and sends a
 * down and an up at its centre. page and list read whatever fragment sits in frameContainer, and
 * waitForRows polls the list's visible texts until they equal the expected rows. The kept copies
 * live in the "SubCategoriesList" store under a key that ends in the app's version code, so setUp
 * fixes that static value.
 */
package com.evriro.webdevelopment.subcategories;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evriro.webdevelopment.TestSupport;
import com.evriro.webdevelopment.activities.HomeActivity;
import com.evriro.webdevelopment.adapters.HomeTilesAdapter;
import com.evriro.webdevelopment.fragments.TipDetailFragment;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import evriro.webdevelopment.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubCategoriesFragmentTest {

    /**
     * One kept row, "Kept Quiz", so a list showing only it proves the stored copy was used.
     */
    static final String KEPT = "{\"response\":1,\"message\":[{\"sub_category_id\":\"39\",\"title\":\"Kept Quiz\",\"image\":\"k.png\",\"quiz_time\":\"5\"}]}";
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn();
        HomeActivity.notificationMode = 0;
        // Both are static fields that outlive a test, so every test resets them; "52" must match
        // the suffix of the keys below.
        AppConstants.versionCode = "52";
    }

    /** HomeActivity as a browser opens it for a link to www.learnhub.example/path (no link: the launcher). */
    void open(String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learnhub.example/" + path));
        link.putExtra(Browser.EXTRA_APPLICATION_ID, "browser");
        // A null path gives a null intent, as when the app starts from the launcher.
        home = Robolectric.buildActivity(HomeActivity.class, path == null ? null : link).setup().visible().get();
    }

    void tapTile(String title) {
        RecyclerView tiles = (RecyclerView) home.findViewById(R.id.recyclerView);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            // Child order need not match adapter order, so each view's adapter position is looked
            // up to read its item's title.
            if (((HomeTilesAdapter) tiles.getAdapter()).getItem(tiles.getChildAdapterPosition(tile)).title.equals(title)) {
                // Child X and Y are relative to the RecyclerView, so the events are sent to the
                // RecyclerView itself.
                float x = tile.getX() + tile.getWidth() / 2f, y = tile.getY() + tile.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    View page() {
        return home.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView();
    }

    RecyclerView list() {
        return (RecyclerView) page().findViewById(R.id.recyclerView);
    }

    void waitForRows(String... rows) throws Exception {
        final List<String> expected = Arrays.asList(rows);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.visibleTexts(list()).equals(expected);
            }
        });
    }

    static List<String> dialogTexts() {
        return TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void eachSectionListsItsOwnSubCategories() throws Exception {
        // Each row is a link path, the expected header, then the expected row texts; "NEW" follows
        // a title whose row carries that label.
        String[][] sections = {
                {"interview-questions", "Interview Questions", "HTML Basics", "NEW", "CSS Layouts", "JavaScript Essentials"},
                {"technical-term", "Technical Terms", "HTTP and REST", "The DOM", "NEW", "Responsive Design"},
                {"quiz", "Quiz Tests", "HTML Quiz", "NEW", "CSS Quiz", "JavaScript Quiz"},
                {"study-material", "Study Material", "Getting Started with HTML", "Styling with CSS", "Working with Git"},
                {"practice-quiz", "Practice Quiz", "HTML Practice", "CSS Practice", "JavaScript Practice"},
                {"tips-and-tricks", "Tips & Tricks", "HTML Tips", "CSS Tricks", "Browser DevTools"}};
        for (String[] section : sections) {
            open(section[0]);
            waitForRows(Arrays.copyOfRange(section, 2, section.length));
            assertEquals(section[1], HomeActivity.headerText.getText().toString());
        }
    }

    @Test
    public void quizTestsFetchesOnTheDaysFirstVisitThenShowsTheKeptCopyUntilPulledToRefresh() throws Exception {
        PrefsHelper kept = new PrefsHelper(RuntimeEnvironment.getApplication(), "SubCategoriesList");
        // A copy is already kept, yet the day's first visit must fetch and show the server's rows.
        kept.putString("InterviewSubCat_Quiz_Tests_52", KEPT);
        open(null);
        tapTile("Quiz Tests");
        waitForRows("HTML Quiz", "NEW", "CSS Quiz", "JavaScript Quiz");
        // The row image is set as a TransitionDrawable once its load completes.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) list().getChildAt(0).findViewById(R.id.imgSubCategory)).getDrawable() instanceof TransitionDrawable;
            }
        });

        home.onBackPressed();
        // The first visit stored the fetched answer over this key, so the kept copy is written
        // again; the same-day revisit must show only it.
        kept.putString("InterviewSubCat_Quiz_Tests_52", KEPT);
        tapTile("Quiz Tests");
        waitForRows("Kept Quiz");

        // a pull on the list ends in the layout's refresh listener (its spinner animation does not run here)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page().findViewById(R.id.mSwipeRefreshLayout))).onRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list().getAdapter().getItemCount());
        // The refresh empties the adapter at once, so no old rows stay visible while the new
        // answer loads.
        assertEquals("stale rows vanish", 0, TestSupport.visibleTexts(list()).size());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitForRows("HTML Quiz", "NEW", "CSS Quiz", "JavaScript Quiz");

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page().findViewById(R.id.mSwipeRefreshLayout);
        // Inside this block the helper's answering(0, "") setup is in force; a refresh then must
        // stop the spinner and toast the network error.
        try (AutoCloseable down = TestSupport.answering(0, "")) {
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !swipe.isRefreshing();
                }
            });
            assertEquals(home.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
        }

        home.onBackPressed();
        TestSupport.setOnline(false);
        tapTile("Quiz Tests");
        // Offline, the list comes from the copy the successful pull stored, not from KEPT.
        waitForRows("HTML Quiz", "NEW", "CSS Quiz", "JavaScript Quiz");
    }

    @Test
    public void offlineWithNothingKeptShowsTheNetworkErrorAndAnEmptyAnswerSaysSo() throws Exception {
        TestSupport.setOnline(false);
        open(null);
        tapTile("Quiz Tests");
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.networkError), dialogTexts().get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        ShadowLooper.idleMainLooper();
        // After OK on the network error, no sub-category page was pushed.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        TestSupport.setOnline(true);
        // With version 49 the server gives no rows, and the page shows the empty-list message;
        // finally puts back the static "52" for the later tests.
        AppConstants.versionCode = "49";
        try {
            open("quiz");
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return TestSupport.visibleTexts(page()).contains("Sorry!\nNo sub categories available for this course");
                }
            });
        } finally {
            AppConstants.versionCode = "52";
        }
    }

    @Test
    public void aTipsSubCategoryListsItsTipsAndTheChosenOneOpensWithItsLinkAndClose() throws Exception {
        open("tips-and-tricks");
        waitForRows("HTML Tips", "CSS Tricks", "Browser DevTools");
        list().getChildAt(0).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("HTML Tips", "Always close your tags", "Label every form field"), dialogTexts());
        // Position 1 is the second tip, "Label every form field".
        tips.getListView().performItemClick(tips.getListView().getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();

        final Fragment tip = home.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(tip instanceof TipDetailFragment);
        Toolbar toolbar = (Toolbar) tip.getView().findViewById(R.id.toolbar);
        assertEquals("Label every form field", toolbar.getTitle().toString());
        assertTrue(TestSupport.visibleTexts(tip.getView()).contains("Label every form field"));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) tip.getView().findViewById(R.id.imgTip)).getDrawable() != null;
            }
        });
        WebView content = (WebView) tip.getView().findViewById(R.id.webView);
        String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
        // The page must be loaded whole, including text after the '#' and '%' that appear in the
        // tip.
        assertTrue("whole, '#' and '%' too", html.startsWith("<p>A <b>label</b> tied to its input") && html.endsWith("</a>.</p>"));
        // The greedy leading .* makes the regex capture the last href in the HTML.
        String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link));
        Intent handedOn = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("http://www.webdocs.example/forms#label", handedOn.getDataString());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The toolbar's only ImageButton is its navigation button, whose click should remove the
        // tip fragment.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(tip.isAdded());

        // The third row has no tips, so instead of a dialog a toast says so.
        list().getChildAt(2).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "No tips found for this topic".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
