/*
 * Robolectric tests of the banner pop-up's share flow. PopUpThoughtActivity receives a list of
 * DailyQuote banners, loads the current banner's picture into bannerBitmap, and on a share tap
 * starts a chooser around an ACTION_SEND that carries the picture and a download line. When
 * online, each share is also reported to the server with the device id and banner id. The tests
 * read that report back from the Url and ResponseShare log tags.
 */
package com.evriro.webdevelopment.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evriro.webdevelopment.models.DailyQuote;
import com.evriro.webdevelopment.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import evriro.webdevelopment.R;

import static com.evriro.webdevelopment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopUpThoughtActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        setOnline(true);
        // The reported share URL must carry this device id.
        new PrefsHelper(RuntimeEnvironment.getApplication(), "Device").putString("DeviceId", "device-7");
    }

    /**
     * Makes one banner per id with picture id.png, waits for the first picture to load, then taps
     * share once.
     */
    private static PopUpThoughtActivity open(String... ids) throws Exception {
        ArrayList<DailyQuote> quotes = new ArrayList<>();
        for (String id : ids) {
            DailyQuote quote = new DailyQuote();
            quote.id = id;
            quote.imageName = id + ".png";
            quotes.add(quote);
        }
        PopUpThoughtActivity activity = Robolectric.buildActivity(PopUpThoughtActivity.class, new Intent()
                .putExtra("ArrayBannerModel", quotes)).setup().get();
        waitFor(() -> activity.bannerBitmap != null);
        activity.findViewById(R.id.txtShare).performClick();
        return activity;
    }

    @Test
    public void sharesTheFirstBannerReportsItSwipesAndCloses() throws Exception {
        PopUpThoughtActivity activity = open("7", "8");
        assertEquals("Swipe left to see more", ShadowToast.getTextOfLatestToast());
        // The started intent is a chooser, and the send intent sits inside its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Download the app now"));
        // The report names device-7 and the first banner, 7.
        assertTrue(ShadowLog.getLogsForTag("Url").get(0).msg.contains("share_banner.php?&device_id=device-7&banner_id=7"));
        // The server's reply is logged only after the request completes, hence the wait.
        waitFor(() -> !ShadowLog.getLogsForTag("ResponseShare").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ResponseShare").get(0).msg.contains("\"share_count\""));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Moving the pager to page 1 makes the second banner current.
        assertEquals("8", activity.currentBanner.id);
        activity.findViewById(R.id.txtShare).performClick();
        // The new banner has no picture yet, so a share tapped now starts nothing. The test then
        // waits for the second picture and shares again.
        assertNull("no share of the first banner's picture for the second", shadowOf(activity).getNextStartedActivity());
        waitFor(() -> activity.bannerBitmap != null);
        activity.findViewById(R.id.txtShare).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.imgCross).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneBannerGivesNoHintOfflineShareIsNotReported() throws Exception {
        setOnline(false);
        PopUpThoughtActivity activity = open("9");
        // A single banner gives no swipe hint. Offline, the share still starts but no report URL
        // is logged.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("Url").isEmpty());
    }
}
