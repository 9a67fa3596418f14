/*
 * Exercises the app's shared helpers under Robolectric: the form field watcher, coming-soon
 * dialog, empty-state view, first-time tips, popup menu icons, grid spacing, circular image
 * loading, fragment navigation, toolbar setup and the preference helper. setUp starts the test
 * server from TestSupport and builds a visible HomeActivity, which most tests use as their
 * context; a few tests build a LoginActivity or another screen of their own. Each test drives a
 * helper directly and reads the result back from views, shadows or preferences.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.*;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evriro.webdevelopment.activities.*;
import com.evriro.webdevelopment.adapters.BadgeAdapter;
import com.evriro.webdevelopment.fonts.FontUtils;
import com.evriro.webdevelopment.models.Badge;
import com.evriro.webdevelopment.subcategories.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

import evriro.webdevelopment.R;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static com.evriro.webdevelopment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    HomeActivity home;
    LoginActivity login;
    /**
     * The empty-state layout last inflated by emptyStateOn, read back by icon and the assertions.
     */
    View state;
    /**
     * Set by the empty state's button listener to show the click got through.
     */
    boolean clicked;

    @Before
    public void setUp() throws Exception {
        startServer();
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Clears any starts made while building the home screen, so the dialog test sees only the
        // start its own button makes.
        shadowOf(home).clearNextStartedActivities();
    }

    private void type(int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    @Test
    public void typingValidTextClearsTheLoginErrors() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Pressing login with both fields empty sets errors on both layouts before any typing.
        login.findViewById(R.id.btnLogin).performClick();
        TextInputLayout email = login.findViewById(R.id.inpEmail), password = login.findViewById(R.id.inpPassword);
        type(R.id.etEmail, "asha@");
        assertEquals("Please enter your email", email.getError().toString());
        type(R.id.etEmail, "asha@learnhub.example");
        // A valid address both clears the error and turns error display off; the password error
        // stays until the password field gets text.
        assertFalse(email.getError() != null || email.isErrorEnabled());
        assertEquals("Please enter your password", password.getError().toString());
        type(R.id.etPassword, "x");
        assertNull(password.getError());
    }

    @Test
    public void eachFieldKindClearsOnlyOnValidTextAndNeverSetsAnError() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The password has spaces around it, and the confirm field below accepts "secret" but
        // rejects "secre", so the comparison is against the trimmed password.
        type(R.id.etPassword, " secret ");
        clearsOnlyOn(R.id.inpName, "A1", "Asha Rao");
        clearsOnlyOn(R.id.inpConfirmPassword, "secre", "secret");
        // Suggestion email and phone are optional: empty text clears their error, and only a
        // partial value keeps it.
        clearsOnlyOn(R.id.inpSuggestionEmail, "asha@", "");
        clearsOnlyOn(R.id.inpSuggestionEmail, "asha@", "asha@learnhub.example");
        clearsOnlyOn(R.id.inpSuggestionPhone, "98765", "");
        clearsOnlyOn(R.id.inpSuggestionPhone, "98765", "9876543210");
        // For these fields only blank text is invalid: two spaces keep the error and any non-blank
        // text clears it.
        for (int id : new int[]{R.id.inpTag, R.id.inpQuestion, R.id.inpAnswer, R.id.inpOldPass, R.id.inpMessage})
            clearsOnlyOn(id, "  ", "x");
        // For txtMessage no clearing text is checked, only that invalid text leaves the error set.
        clearsOnlyOn(R.id.txtMessage, "anything", null);
        // Starting with no error, invalid text still leaves none, so the watcher clears errors but
        // never sets them.
        assertNull(field(R.id.inpName, null, "A1").getError());
    }

    /**
     * Builds a detached TextInputLayout carrying the given id, which picks the watcher's rule. The
     * error is set before the text, so the text change is what would clear it.
     */
    private TextInputLayout field(int id, String error, String text) {
        TextInputLayout layout = new TextInputLayout(login);
        layout.setId(id);
        layout.addView(new EditText(login));
        layout.getEditText().addTextChangedListener(new FormValidator(login).new FieldWatcher(layout));
        layout.setError(error);
        layout.getEditText().setText(text);
        return layout;
    }

    /**
     * When valid is null, the clearing half of the check is skipped.
     */
    private void clearsOnlyOn(int id, String invalid, String valid) {
        assertNotNull(field(id, "wrong", invalid).getError());
        if (valid != null) assertNull(field(id, "wrong", valid).getError());
    }

    @Test
    public void comingSoonLoginNowOpensLoginAndCancelCloses() {
        // Cancel is pressed on the first dialog and Login on the second; both presses must close
        // the dialog.
        for (int button : new int[]{R.id.txtCancel, R.id.txtLogin}) {
            new ComingSoonDialog(home).showComingSoon();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // Only the Login press starts an activity: exactly one start, to LoginActivity, is queued.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Inflates the empty-state layout into a fresh screen's content view; the screen decides the
     * title, as the Quiz 360 and Questions 360 checks show.
     */
    private EmptyStateView emptyStateOn(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(state = LayoutInflater.from(activity).inflate(R.layout.layout_empty_state, content, false));
        return new EmptyStateView(activity, state);
    }

    /**
     * The drawable resource the icon was created from, read through its shadow.
     */
    private int icon() {
        return shadowOf(((ImageView) state.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void emptyStateShowsTheCardOrTheErrorAndHidesBoth() {
        EmptyStateView view = emptyStateOn(QuizHistoryActivity.class);
        view.showEmptyState("No quizzes yet", "Take a quiz", v -> clicked = true);
        // The card shows the title, message and button text in that order, and the button runs the
        // given listener.
        assertEquals(Arrays.asList("Quiz 360", "No quizzes yet", "Take a quiz"), visibleTexts(state));
        state.findViewById(R.id.btnPostNew).performClick();
        assertTrue(clicked);
        view.hideEmptyState();
        assertEquals(Arrays.asList(), visibleTexts(state));
        view = emptyStateOn(LoginActivity.class);
        view.showEmptyState("No questions yet", "Ask", null);
        assertEquals("Questions 360", visibleTexts(state).get(0));
        // showError replaces the card texts with the message alone, and an ordinary message gets
        // the hourglass icon.
        view.showError("Oops!");
        assertEquals(Arrays.asList("Oops!"), visibleTexts(state));
        assertEquals(R.drawable.ic_hourglass_empty_black_24dp, icon());
        // Both network messages still pick the no-internet icon after upper-casing, so that match
        // ignores case.
        for (int message : new int[]{R.string.connectionError, R.string.networkError}) {
            view.showError(home.getString(message).toUpperCase());
            assertEquals(R.drawable.no_internet, icon());
        }
        view.hideEmptyState();
        assertEquals(Arrays.asList(), visibleTexts(state));
    }

    /**
     * Counts the decor's children before showing the tip and returns the overlay it added, or null
     * when the tip added nothing.
     */
    private View tip(String key) {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        int before = decor.getChildCount();
        new FirstTimeShowcase(home, key).showTip(home.findViewById(R.id.toolbar), "Tiles", "Tap a tile", R.drawable.circle_user, true, null);
        return decor.getChildCount() > before ? decor.getChildAt(before) : null;
    }

    @Test
    public void showcaseTipShowsUntilMarkedShown() {
        // Marking a key shown suppresses only that key; a tip under another key still appears.
        assertEquals(Arrays.asList("Tiles", "Tap a tile"), visibleTexts(tip("HomeTiles")));
        new FirstTimeShowcase(home, "HomeTiles").markShown();
        assertNull(tip("HomeTiles"));
        assertNotNull(tip("Leaderboard"));
    }

    /**
     * Counts visible ImageViews that hold a drawable, recursing through every ViewGroup below
     * view.
     */
    private int iconsShown(View view) {
        int n = view.getVisibility() == View.VISIBLE && view instanceof ImageView && ((ImageView) view).getDrawable() != null ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            n += iconsShown(((ViewGroup) view).getChildAt(i));
        return n;
    }

    @Test
    public void popupMenuShowsItsIconsWithTheHelper() {
        // The loop index doubles as the expected count: without the helper the popup shows no
        // icon, and with it the single item's icon.
        for (int helper = 0; helper < 2; helper++) {
            PopupMenu menu = new PopupMenu(home, home.findViewById(R.id.toolbar));
            menu.getMenu().add("Share").setIcon(R.drawable.ic_thumbs_up);
            if (helper == 1) PopupMenuHelper.forceShowIcons(menu);
            menu.show();
            ShadowLooper.idleMainLooper();
            assertEquals(helper, iconsShown(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()));
        }
    }

    /**
     * Lays out six cells in three columns across a 300-pixel list with 30-pixel spacing. Reports
     * the first cell's top, the gap between rows, then each first-row cell's left and right edges.
     */
    private String grid(boolean edges) {
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new GridLayoutManager(home, 3));
        list.addItemDecoration(new GridSpacingDecoration(3, 30, edges));
        // Six blank badges give two full rows, so child 3 is the first cell of the second row.
        list.setAdapter(new BadgeAdapter(home, new ArrayList<>(Collections.nCopies(6, new Badge()))));
        list.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(1000, EXACTLY));
        list.layout(0, 0, 300, 1000);
        String cells = list.getChildAt(0).getTop() + " " + (list.getChildAt(3).getTop() - list.getChildAt(0).getBottom()) + ":";
        for (int i = 0; i < 3; i++)
            cells += " " + list.getChildAt(i).getLeft() + "-" + list.getChildAt(i).getRight();
        return cells;
    }

    @Test
    public void gridColumnsGetEqualWidthWithAndWithoutEdges() {
        // With edges, four gaps of 30 leave 180 pixels, 60 per column, starting 30 in. Without
        // edges, two gaps leave 240 pixels, 80 per column, flush with both sides.
        assertEquals("30 30: 30-90 120-180 210-270", grid(true));
        assertEquals("0 30: 0-80 110-190 220-300", grid(false));
    }

    private static boolean circular(ImageView view) {
        return view.getDrawable() instanceof RoundedBitmapDrawable && ((RoundedBitmapDrawable) view.getDrawable()).isCircular();
    }

    @Test
    public void imagesLoadAsCirclesOnlyByIdTintedAndShortIdsLoadNothing() throws Exception {
        CircleImageLoader loader = new CircleImageLoader();
        ImageView[] views = new ImageView[4];
        for (int i = 0; i < 4; i++)
            ((ViewGroup) home.findViewById(R.id.frameContainer)).addView(views[i] = new ImageView(home), 100, 100);
        // Each view tests one path: a resource id, a loadable URL, a URL that falls back to its
        // placeholder, and an id too short to load anything through either method.
        loader.loadImageById(home, R.drawable.ic_thumbs_up, views[0]);
        loader.loadImage(home, "http://www.learnhub.example/uploads/b.png", views[1]);
        loader.loadImageWithPlaceholder(home, "http://www.learnhub.example/none/b.png", views[2], R.drawable.circle_user_2);
        loader.loadImage(home, "a", views[3]);
        loader.loadImageWithPlaceholder(home, "a", views[3], R.drawable.circle_user_2);
        // Loads finish off the calling thread, so the test polls until the three loading views
        // have drawables.
        waitFor(() -> circular(views[0]) && circular(views[1]) && views[2].getDrawable() != null);
        // Only the resource-id load gets the grey SRC_ATOP tint; the URL load has none.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(home, R.color.colorTextGrey), PorterDuff.Mode.SRC_ATOP), views[0].getColorFilter());
        assertNull(views[1].getColorFilter());
        assertEquals(R.drawable.circle_user_2, shadowOf(views[2].getDrawable()).getCreatedFromResId());
        assertNull(views[3].getDrawable());
    }

    @Test
    public void navigatorAddsOrReplacesInFrameContainerAndStacksOnlyForYes() {
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment about = AboutUsFragment.newInstance("About Us"), contact = ContactFragment.newInstance("Contact");
        // Mode and stack words match regardless of case: "yes" puts the transaction on the back
        // stack under the given name, and "no" leaves it off.
        new FragmentNavigator(home, "add", "yes", "About Us").commitFragment(about, fm);
        new FragmentNavigator(home, "ADD", "no").commitFragment(contact, fm);
        fm.executePendingTransactions();
        assertTrue(about.isAdded() && contact.getId() == R.id.frameContainer);
        assertEquals("About Us", fm.getBackStackEntryAt(0).getName());
        new FragmentNavigator(home, "replace", "Yes").commitFragment(ServicesFragment.newInstance("Services"), fm);
        fm.executePendingTransactions();
        // Replace leaves only the new fragment's text in the container, and its "Yes" adds a
        // second back stack entry.
        assertEquals(Arrays.asList("Services"), visibleTexts(home.findViewById(R.id.frameContainer)));
        assertEquals(2, fm.getBackStackEntryCount());
    }

    private Toolbar toolbarOf(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get().findViewById(R.id.toolbar);
    }

    @Test
    public void toolbarGetsTitleUpArrowAndTitleFont() {
        Toolbar bar = toolbarOf(LoginActivity.class);
        // LoginActivity's title is a TextView placed as the toolbar's first child, in the app font
        // at 18sp, with an up arrow.
        TextView title = (TextView) bar.getChildAt(0);
        assertEquals("Login", title.getText().toString());
        assertSame(FontUtils.getTypeface(home.getAssets()), title.getTypeface());
        assertEquals(18 * home.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
        assertNotNull(bar.getNavigationIcon());
        bar = toolbarOf(SelectCourseActivity.class);
        // SelectCourseActivity keeps the toolbar's own title and gets no up arrow.
        assertEquals("Select Course", bar.getTitle());
        assertNull(bar.getNavigationIcon());
    }

    @Test
    public void removeKeysStartingWithResetsTodaysKeysToFalseAndOthersToEmpty() {
        PrefsHelper prefs = new PrefsHelper(home, "DailyFlags");
        String today = "quiz_" + HomeActivity.getCurrentDate();
        prefs.putBoolean(today, true);
        prefs.putString("quiz_1-0-2000", "done");
        prefs.putString("tip_1-0-2000", "done");
        // Matching keys are reset rather than removed: today's key becomes false, one with another
        // suffix becomes "", and a key with another prefix is untouched.
        prefs.removeKeysStartingWith("quiz");
        assertEquals(false, prefs.prefs.getAll().get(today));
        assertEquals("", prefs.prefs.getAll().get("quiz_1-0-2000"));
        assertEquals("done", prefs.getString("tip_1-0-2000"));
    }

    @Test
    public void firstUseIsFalseOnceADateAndKeepsFalseOffline() {
        PrefsHelper prefs = new PrefsHelper(home, "DailyFlags");
        // A true value under a key with another suffix does not count for today's check.
        prefs.putBoolean("tip_1-0-2000", true);
        setOnline(false);
        // Offline, every call gives false and marks nothing, so the first online call below still
        // gives false.
        assertFalse(prefs.checkAndMarkFirstUse("tip") || prefs.checkAndMarkFirstUse("tip"));
        setOnline(true);
        // Online, the first call for a prefix gives false and marks it, and the second gives true;
        // "quiz" has not been marked, so it gives false.
        assertFalse(prefs.checkAndMarkFirstUse("tip"));
        assertTrue(prefs.checkAndMarkFirstUse("tip"));
        assertFalse(prefs.checkAndMarkFirstUse("quiz"));
    }
}
