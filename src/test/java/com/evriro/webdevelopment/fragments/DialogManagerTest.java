/*
 * Tests for DialogManager's message dialogs and for the bar colour of PleaseWaitDialog. tap takes
 * the most recent dialog, can first check its visible texts in order, clicks one button and
 * returns the dialog so the caller can check whether it closed. icon reads which drawable resource
 * the dialog's image was built from, which tells the error, success and other dialog types apart.
 */
package com.evriro.webdevelopment.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.evriro.webdevelopment.activities.*;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import evriro.webdevelopment.R;

import static com.evriro.webdevelopment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    HomeActivity home;
    /**
     * Counts calls to the listeners passed to showSuccess and showQuitConfirm.
     */
    int clicks;

    @Before
    public void setUp() throws Exception {
        startServer();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private Dialog tap(int button, String... texts) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (texts.length > 0) assertEquals(Arrays.asList(texts), visibleTexts(dialog.getWindow().getDecorView()));
        dialog.findViewById(button).performClick();
        return dialog;
    }

    private int icon(Dialog dialog) {
        return shadowOf(((ImageView) dialog.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void networkErrorOkOnHomeGoesBack() {
        new DialogManager(home).showNetworkError(home.getString(R.string.networkError));
        assertFalse(tap(R.id.txtOk, home.getString(R.string.networkError), "OK").isShowing());
        // OK on a network error shown over HomeActivity finishes that activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void dialogsShowTheirMessageAndCloseOnlyHomeOnANetworkError() {
        DialogManager dialogs = new DialogManager(home);
        // The connection-error text on home and the network-error text on LoginActivity both leave
        // their activity open, so only the network-error text on HomeActivity finishes the screen.
        dialogs.showNetworkError(home.getString(R.string.connectionError));
        tap(R.id.txtOk);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new DialogManager(login).showNetworkError(home.getString(R.string.networkError));
        tap(R.id.txtOk);
        assertFalse(home.isFinishing() || login.isFinishing());

        dialogs.showGeneralError("Could not save");
        Dialog dialog = tap(R.id.txtOk, "Could not save", "OK");
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_general_error, icon(dialog));
        dialogs.showSuccess("Saved", v -> clicks++);
        assertEquals(R.drawable.ic_tick_circle, icon(tap(R.id.txtOk, "Saved", "OK")));
        dialogs.showQuitConfirm("Quit the quiz?", v -> clicks++);
        tap(R.id.txtYes, "Quit the quiz?", "No", "Yes");
        // 2 means the success OK and the confirm Yes each ran their listener once.
        assertEquals(2, clicks);
        assertFalse(tap(R.id.txtCancel).isShowing());
        dialogs.showSentDialog();
        assertFalse(tap(R.id.txtOk, "Sent successfully", "OK").isShowing());
    }

    private void assertBar(int colour, Class<? extends Activity>... screens) {
        for (Class<? extends Activity> screen : screens) {
            // Each screen is built in full, since the bar colour depends on which activity the
            // dialog belongs to.
            Dialog dialog = new PleaseWaitDialog(Robolectric.buildActivity(screen).setup().get()).getDialog();
            dialog.show();
            assertEquals(ContextCompat.getColor(home, colour), ((ProgressWheel) dialog.findViewById(R.id.progressBar)).getBarColor());
        }
    }

    @Test
    public void pleaseWaitBarTakesTheScreensColour() {
        // Groups of screens with the colour their bar must take; the question and answer screens
        // share one colour.
        assertBar(R.color.color_tile_4, QuestionListActivity.class, AnswerListActivity.class, PostQuestionActivity.class);
        assertBar(R.color.color_tile_0, VideoTutorialsTabActivity.class);
        assertBar(R.color.colorKeyTerms, KeyTermsActivity.class);
        assertBar(R.color.colorPrimary, LoginActivity.class);
    }
}
