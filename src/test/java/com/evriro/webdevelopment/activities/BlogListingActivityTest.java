/*
 * Robolectric tests of the blog list. One walks from the home screen's eighth tile through the
 * list to a detail page. The other shows that a list loaded once stays available offline until
 * resetListing clears it. setUp gives each test the local server, a stored signed-in user, an
 * online network and HomeActivity.notificationMode 0 before any activity is built.
 */
package com.evriro.webdevelopment.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evriro.webdevelopment.fragments.BlogDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evriro.webdevelopment.R;

import static com.evriro.webdevelopment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlogListingActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        signIn();
        setOnline(true);
        HomeActivity.notificationMode = 0;
    }

    /**
     * Builds a new BlogListingActivity through setup on each call; the returned list's context is
     * that activity, which the first test casts back to.
     */
    private static ListView listing(Intent intent) {
        return (ListView) Robolectric.buildActivity(BlogListingActivity.class, intent).setup().get()
                .findViewById(R.id.listBlogs);
    }

    @Test
    public void blogsTileListsTheBlogsAndOpensATappedOne() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView tiles = (RecyclerView) home.findViewById(R.id.recyclerView);
        // Scrolling and idling lets position 7 be bound; otherwise
        // findViewHolderForAdapterPosition returns null.
        tiles.scrollToPosition(7); // Blogs 360
        ShadowLooper.idleMainLooper();
        View tile = tiles.findViewHolderForAdapterPosition(7).itemView;
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        // A press and a release at the tile's centre, 50 ms apart, make one tap.
        tiles.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tiles.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BlogListingActivity.class.getName(), next.getComponent().getClassName());

        ListView list = listing(next);
        // The adapter is set only once the blog reply has been handled on the main looper, which
        // waitFor pumps.
        waitFor(() -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        assertEquals("[Flexbox in ten minutes, Five HTML habits worth keeping]", visibleTexts(list).toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(((BlogListingActivity) list.getContext()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof BlogDetailFragment);
    }

    @Test
    public void keepsTheLastListUntilResetListing() throws Exception {
        // A first online load fills the list; a second activity built offline still shows both
        // blogs and posts no toast.
        ListView online = listing(null);
        waitFor(() -> online.getAdapter() != null);
        setOnline(false);
        assertEquals(2, listing(null).getCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // After the reset, an offline listing has nothing to show and toasts the connection error.
        BlogListingActivity.resetListing(RuntimeEnvironment.getApplication());
        assertEquals(0, listing(null).getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connectionError),
                ShadowToast.getTextOfLatestToast());
    }
}
