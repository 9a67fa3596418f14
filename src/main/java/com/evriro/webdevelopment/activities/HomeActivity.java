/*
 * Runs the home screen: a list of section tiles, a navigation drawer, and a toolbar with a
 * notification badge, plus a chain of startup pop-ups and redirects. onCreate binds views and
 * loads the stored user and course name. It then builds the drawer and tiles and calls
 * checkForAppUpdate, which either opens the update screen or continues into
 * handleNotificationIntent for notification routing, the subscribers pop-up, the greeting and deep
 * links. Tile taps, most drawer entries and deep links that stay on this screen all go through
 * openSection, which picks a destination by matching text in the title. Network replies arrive
 * through okhttp3 callbacks, write fields such as homeTiles, videoCount and greetingId, and post
 * view updates with runOnUiThread. isActive is set in onCreate and onStart and cleared in onStop
 * and onDestroy, and it gates dialogs and view refreshes.
 */
package com.evriro.webdevelopment.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.NavigationView.OnNavigationItemSelectedListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evriro.webdevelopment.adapters.HomeTilesAdapter;
import com.evriro.webdevelopment.analytics.AnalyticsTracker;
import com.evriro.webdevelopment.fonts.FontSpan;
import com.evriro.webdevelopment.fonts.FontUtils;
import com.evriro.webdevelopment.models.Badge;
import com.evriro.webdevelopment.models.DailyQuote;
import com.evriro.webdevelopment.models.NotificationModel;
import com.evriro.webdevelopment.models.QuestionModel;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.fragments.BadgesFragment;
import com.evriro.webdevelopment.fragments.DialogBuilder;
import com.evriro.webdevelopment.fragments.LeaderboardFragment;
import com.evriro.webdevelopment.fragments.PointsInfoFragment;
import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRankingRefresher;
import com.evriro.webdevelopment.user.UserRepository;
import com.evriro.webdevelopment.subcategories.AboutUsFragment;
import com.evriro.webdevelopment.subcategories.ContactFragment;
import com.evriro.webdevelopment.subcategories.NotificationsFragment;
import com.evriro.webdevelopment.subcategories.PlacedStudentsFragment;
import com.evriro.webdevelopment.subcategories.ServicesFragment;
import com.evriro.webdevelopment.subcategories.SuggestionsFragment;
import com.evriro.webdevelopment.subcategories.SubCategoriesFragment;
import com.evriro.webdevelopment.subcategories.TrainingCoursesFragment;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.CircleImageLoader;
import com.evriro.webdevelopment.utils.FragmentNavigator;
import com.evriro.webdevelopment.utils.LogoutHelper;
import com.evriro.webdevelopment.utils.NetworkChecker;
import com.evriro.webdevelopment.utils.NotificationRegistrar;
import com.evriro.webdevelopment.utils.PrefsHelper;
import com.evriro.webdevelopment.utils.RecyclerTouchListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import evriro.webdevelopment.R;

/**
 * Implements OnClickListener itself so that the drawer header's profile layout and the drawer's
 * profile item both route through onClick(View), which carries the login check.
 */
public class HomeActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Static so the section, drawer and back handlers can recolor and retitle it through the class
     * name; onDestroy nulls it together with headerText and instance.
     */
    public static Toolbar toolbar;
    public static TextView headerText;
    /**
     * Set to this screen in onCreate; the Rate Us drawer item starts its store intent through it,
     * and onDestroy resets it only while it still points at the screen being destroyed.
     */
    public static HomeActivity instance;
    /**
     * Set to 1 by enableNotificationMode and to 0 by disableNotificationMode; the shown code
     * resets it to 0 before opening each fragment section and the notification list.
     */
    public static int notificationMode = 0;
    /**
     * Cleared when the update screen opens or a notification launch is handled, and
     * showRateUsIfDue then skips the rate screen; being static, the cleared value outlives this
     * instance.
     */
    public static boolean allowPopups = true;
    /**
     * Loaded in onCreate and reloaded by refreshProfileHeader; its user id decides whether the
     * drawer shows the profile block and the profile menu item.
     */
    UserData userSession;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    View navHeaderView;
    LinearLayout evriRoLayout, myProfileLayout;
    TextView userNameText, userEmailText;
    ImageView userImage;
    MenuItem videoTutorialsItem;
    MenuItem technicalTermsItem;
    /**
     * True from onCreate and onStart until onStop and onDestroy; the greeting, the video count
     * suffix, the ranking refresher and the profile header check it, since network replies can
     * land after the screen has gone to the background.
     */
    boolean isActive;
    RelativeLayout notificationItem;
    TextView notificationCounter;
    /**
     * Written on the network callback thread in fetchGreeting and read in the runnable it posts to
     * the UI thread.
     */
    String greetingId = "", greetingImage = "";
    /**
     * Read from the CourseSelection prefs in onCreate and put back into the header whenever the
     * screen returns to the tile list (Home item, Back).
     */
    String selectedCourseName = "";
    /**
     * Backing list of tilesAdapter. loadHomeTiles builds it, fetchConfiguration edits the enabled
     * flags in place, and updateVideoTutorialsCount edits one title.
     */
    ArrayList<Badge> homeTiles = new ArrayList<Badge>();
    HomeTilesAdapter tilesAdapter;
    RecyclerView recyclerView;
    /**
     * Sum of the two counts from the video_count reply; while it is 0, updateVideoTutorialsCount
     * changes nothing.
     */
    int videoCount = 0;
    ArrayList<DailyQuote> dailyQuotes = new ArrayList<DailyQuote>();
    int sessionCount = 1;

    /**
     * Skips the refresh when offline or when the stored user id is blank, and hands the current
     * isActive value to UserRankingRefresher.
     */
    private void refreshUserRanking() {

        if (new NetworkChecker(HomeActivity.this).isConnected()) {

            if (userSession != null && userSession.getUserId().trim().length() > 0) {

                new UserRankingRefresher(HomeActivity.this, isActive).refresh();
            }
        }
    }

    /**
     * Asks for the current greeting and shows its image at most once per greeting id, keeping a
     * ShowGreeting_<id> key in the Greeting prefs; a failed call is ignored.
     */
    private void fetchGreeting() {

        final PrefsHelper greetingPrefs = new PrefsHelper(this,
                "Greeting");

        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("app_type", AppConstants.versionCode));

        String url = "http://www.learnhub.example/api_new_latest/api_new/view_greeting_new.php";

        ApiRequest request = new ApiRequest(url, params);
        request.executeGet(new Callback() {

            @Override
            public void onFailure(Call call, IOException e2) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String res = response.body().string();

                try {

                    Log.v("GreetingResponse", res);
                    JSONObject resObj = new JSONObject(res);
                    int responseCode = resObj.getInt("response");
                    // Only response code 1 carries a greeting; any other code, or JSON that fails
                    // to parse and is caught below, leaves the screen unchanged.
                    if (responseCode == 1) {

                        JSONObject messageObj = resObj.getJSONObject("message");

                        greetingId = messageObj.getString("greetings_id");
                        greetingImage = messageObj.getString("greetings_image");

                        // The prefs check and the dialog run on the UI thread; the network
                        // callback only fills the two fields.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Each greeting is shown only once, and marked only when shown
                                if (greetingPrefs.getString("ShowGreeting_"
                                        + greetingId).trim().length() < 1) {

                                    // Needs an active screen, a non-blank id and an image name
                                    // longer than one character after trimming; the key is written
                                    // before the dialog is built.
                                    if (isActive
                                            && greetingId.trim().length() > 0
                                            && greetingImage.trim().length() > 1) {
                                        greetingPrefs.putString("ShowGreeting_"
                                                + greetingId, "no");
                                        showGreetingDialog("http://www.learnhub.example/uploads/"
                                                + greetingImage);
                                    }
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    Log.v("GreetingException", "" + e);
                }

            }
        });

    }

    /**
     * Hands device registration to NotificationRegistrar; onCreate calls it once per screen
     * creation.
     */
    private void registerNotifications() {

        final NotificationRegistrar notificationRegistrar = new NotificationRegistrar(
                this);

        notificationRegistrar.register();

    }

    /**
     * Blanks both stored course fields, opens SelectCourseActivity and finishes this screen so
     * Back cannot return to the home of the old selection.
     */
    private void resetCourseSelection() {

        final PrefsHelper courseSelection = new PrefsHelper(this,
                "CourseSelection");
        courseSelection.putString("SelectedCourseId", "");
        courseSelection.putString("SelectedCourseName", "");

        Intent intent = new Intent(HomeActivity.this, SelectCourseActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends AppConstants.versionCode both as category_id and as app_type; on a failed call
     * videoCount stays 0 and the tile keeps its plain title.
     */
    private void fetchVideoCount() {

        final ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("category_id", AppConstants.versionCode));
        params.add(new RequestParam("app_type", AppConstants.versionCode));

        String url = "http://www.learnhub.example/api_new_latest/api_new/video_count.php?";

        ApiRequest request = new ApiRequest(url, params);
        request.executeGet(new Callback() {

            @Override
            public void onFailure(Call call, IOException e2) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String res = response.body().string();
                // Parsing happens inside updateVideoCount, which moves the work to the UI thread.
                updateVideoCount(false, res);
            }
        });

    }

    /**
     * Appends the count in brackets to the Video Tutorials tile and refreshes only that row; e.g.
     * videoCount 12 turns "Video Tutorials" into "Video Tutorials (12)". Runs from
     * updateVideoCount and again from onStart.
     */
    private void updateVideoTutorialsCount() {

        if (videoCount > 0 && isActive && homeTiles.size() > 0) {

            int index = 0;

            for (Badge badge : homeTiles) {

                // Exact match, so after the suffix is added the title no longer equals this text
                // and later calls leave the tile alone.
                if (badge.title.equals("Video Tutorials")) {

                    if (tilesAdapter != null) {

                        Badge videoBadge = homeTiles.get(index);

                        // Keeps a second call from producing "Video Tutorials (12) (12)".
                        if (!videoBadge.title.contains("(")) {

                            videoBadge.title = videoBadge.title + " ("
                                    + videoCount + ")";
                            homeTiles.set(index, videoBadge);

                            tilesAdapter.notifyItemChanged(index);
                        }
                    }

                    // Stops at the first match; index only advances past tiles that did not match,
                    // so it always equals the matched tile's position.
                    break;
                }

                index++;
            }
        }
    }

    /**
     * Compares the fixed local version 1.5 with the server version and mandatory flag cached in
     * the App_Version_ prefs. A newer server version opens RateOrUpdateActivity; otherwise, or
     * when either cached value is missing or does not parse, startup continues with
     * handleNotificationIntent.
     */
    private void checkForAppUpdate() {

        final PrefsHelper serverAppPrefs = new PrefsHelper(
                getApplicationContext(), "App_Version_");

        try {

            double serverVersionCode = Double.parseDouble(serverAppPrefs
                    .getString("ServerAppVersion"));
            int serverMandatory = Integer.parseInt(serverAppPrefs
                    .getString("ServerAppMandatory"));
            double appVersionCode = Double
                    .parseDouble("1.5");

            // e.g. a cached version 1.6 with mandatory 0 gives 1.5 < 1.6 and ComingFrom 2; the
            // same version with any non-zero mandatory value gives ComingFrom 1.
            if (appVersionCode < serverVersionCode) {

                // This path never calls handleNotificationIntent, so on an update launch the
                // subscribers pop-up, the greeting, deep links and notification routing are all
                // skipped.
                allowPopups = false;

                Intent intent = new Intent(getApplicationContext(),
                        RateOrUpdateActivity.class);
                intent.putExtra(
                        "ComingFrom",
                        ((serverMandatory == 0) ? 2
                                : 1));
                startActivity(intent);

            } else {
                handleNotificationIntent();
            }

        } catch (Exception e) {
            // A parse failure, e.g. no server version cached yet, is handled like an up-to-date
            // app.
            handleNotificationIntent();
            Log.v("ParseServerApp", "" + e);
        }
    }

    /**
     * Shows the subscribers dialog on the first call and then on every tenth, counting calls in
     * the SubscribersPopUp prefs.
     */
    private void showSubscribersPopUp() {

        PrefsHelper subscribersPopUp = new PrefsHelper(getApplicationContext(),
                "SubscribersPopUp");

        int dialogCount = subscribersPopUp
                .getInt("SubscriberDialogCount");
        dialogCount++;

        // e.g. a stored 9 becomes 10 and the dialog shows; stored values 10 through 18 become 11
        // through 19 and show nothing.
        if (dialogCount == 1 || dialogCount % 10 == 0) {

            DialogBuilder dialogBuilder = new DialogBuilder(this);
            final Dialog subscribersDialog = dialogBuilder
                    .create(R.layout.dialog_subscribers);
            ImageView imgBgHeader = (ImageView) subscribersDialog
                    .findViewById(R.id.imgBgHeader);
            ImageView imgHeader = (ImageView) subscribersDialog
                    .findViewById(R.id.imgHeader);
            ImageView imgYouTube = (ImageView) subscribersDialog
                    .findViewById(R.id.imgYouTube);

            Glide.with(getApplicationContext()).load(R.drawable.bg_subscribers_header)
                    .into(imgBgHeader);

            String subscribersCount = "";

            // subscriber_image and subscribers are written by fetchConfiguration, whose reply is
            // asynchronous, so they hold what an earlier reply stored; with no image saved, the
            // bundled header and a fixed 30,000 are used.
            if (!subscribersPopUp.getString("subscriber_image").equals(""))
            {
                subscribersCount = subscribersPopUp.getString("subscribers");
                Glide.with(getApplicationContext())
                        .load("http://www.learnhub.example/uploads/" + subscribersPopUp.getString("subscriber_image")).thumbnail(0.2f).into(imgHeader);

            } else {
                Glide.with(getApplicationContext())
                        .load(R.drawable.ic_subcribers_header).into(imgHeader);
                subscribersCount = "30,000";
            }

            Glide.with(getApplicationContext())
                    .load(R.drawable.ic_subscribers_youtube).into(imgYouTube);
            TextView txtMsgSubscribe = (TextView) subscribersDialog
                    .findViewById(R.id.txtMsgSubscribe);
                            // The count goes into HTML so that Html.fromHtml renders it bold and
                            // red inside the message.
                            txtMsgSubscribe
                            .setText(Html
                                    .fromHtml("Thanks for all the love & support! We are pleased to announce that we have grown to <font color=\"#ed1b24\"><b>"
                                            + subscribersCount
                                            + "</b></font> digital learners on YouTube and stay tuned with us, some exciting new features are on the way."));
            Button btnSubscribeLater = (Button) subscribersDialog
                    .findViewById(R.id.btnSubscribeLater);
            Button btnSubscribeNow = (Button) subscribersDialog
                    .findViewById(R.id.btnSubscribeNow);

            btnSubscribeLater.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    subscribersDialog.dismiss();
                }
            });

            btnSubscribeNow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    subscribersDialog.dismiss();
                    // Dismisses before leaving, then opens the YouTube link from resources as a
                    // plain view intent.
                    openSocialLink(getString(R.string.link_you_tube), false);
                }
            });

            // Not cancelable, so Back or an outside tap cannot close it; only the two buttons do.
            subscribersDialog.setCancelable(false);
            subscribersDialog.show();

        }

        // Saved whether or not the dialog appeared, so the next launch continues the count.
        subscribersPopUp.putInt("SubscriberDialogCount", dialogCount);

    }

    /**
     * Opens LoginActivity only when no user id is stored; this screen is not finished, so
     * returning from login lands back here.
     */
    private void redirectToLogin() {

        if (!isLoggedIn()) {

            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * A user counts as signed in when the stored id is non-blank after trimming; the repository is
     * read again on each call, so a login or logout on another screen is seen immediately.
     */
    private boolean isLoggedIn() {

        UserRepository userRepository = new UserRepository(this);
        UserData userData = userRepository.getUser();

        return (userData.getUserId().trim().length() > 0);
    }

    /************
     * Category Visibility
     ************************/
    private void fetchConfiguration() {

        // Fetches per-section switches and subscriber pop-up data. It runs only when online; a
        // failed call is only logged, and a non-success reply leaves the tiles as built.
        NetworkChecker networkChecker = new NetworkChecker(HomeActivity.this);

        if (networkChecker.isConnected()) {

            final ArrayList<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new RequestParam("app_type", AppConstants.versionCode));

            String url = "http://www.learnhub.example/api_new_latest/api_new/configuration.php";

            Log.d("URL_Config", url);

            ApiRequest request = new ApiRequest(url, params);
            request.executeGet(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("ConfigFailureAPI", "" + e);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // Closes the response before returning so the connection is released; a reply
                    // that is not 2xx, or has no body, changes nothing.
                    if (!response.isSuccessful() || response.body() == null) {
                        response.close();
                        return;
                    }

                    // Html.fromHtml(...).toString() strips markup and turns HTML entities into
                    // plain characters before the text is parsed as JSON.
                    String strResponse = Html.fromHtml(response.body().string())
                            .toString();
                    Log.d("ResConfig", strResponse);

                    try {

                        JSONObject resJson = new JSONObject(strResponse);
                        int resCode = resJson.getInt("response");
                        // Each section counts as on when its numeric field is greater than 0; a
                        // missing key throws, is caught below, and leaves every tile as it was.
                        if (resCode == 1 && resJson.has("message")) {

                            JSONObject msgObj = resJson.getJSONObject("message");

                            boolean interviewQuesEnabled = false;
                            boolean technicalTermsEnabled = false;
                            boolean keyTermsEnabled = false;
                            boolean quizTestsEnabled = false;
                            boolean practiceQuizEnabled = false;
                            boolean studyMaterialEnabled = false;
                            boolean blogs360Enabled = false;
                            boolean tipsAndTricksEnabled = false;

                            if (msgObj.getInt("interview_ques") > 0) {
                                interviewQuesEnabled = true;
                            }

                            if (msgObj.getInt("technical_terms") > 0) {
                                technicalTermsEnabled = true;
                            }

                            if (msgObj.getInt("key_terms") > 0) {
                                keyTermsEnabled = true;
                            }

                            if (msgObj.getInt("quiz") > 0) {
                                quizTestsEnabled = true;
                            }

                            if (msgObj.getInt("practical_quiz") > 0) {
                                practiceQuizEnabled = true;
                            }

                            if (msgObj.getInt("study_material") > 0) {
                                studyMaterialEnabled = true;
                            }

                            if (msgObj.getInt("marking_blog") > 0) {
                                blogs360Enabled = true;
                            }

                            if (msgObj.getInt("tips") > 0) {
                                tipsAndTricksEnabled = true;
                            }

                            // Stored for the next run of showSubscribersPopUp, before the tile
                            // check, so they are saved even when all switches are 0.
                            PrefsHelper subscribersPopUp = new PrefsHelper(HomeActivity.this, "SubscribersPopUp");
                            subscribersPopUp.putString("subscriber_image", msgObj.getString("subscriber_image"));
                            subscribersPopUp.putString("subscribers", msgObj.getString("subscribers"));

                            // When all eight switches are 0 the tiles are left untouched rather
                            // than every listed section being turned off.
                            boolean flag = false;
                            if (interviewQuesEnabled || technicalTermsEnabled || keyTermsEnabled
                                    || quizTestsEnabled || practiceQuizEnabled || studyMaterialEnabled
                                    || blogs360Enabled || tipsAndTricksEnabled)
                                flag = true;

                            // The reply is asynchronous, so tiles are not touched once the screen
                            // is finishing.
                            if (flag && !isFinishing()) {

                                for (int index = 0; index < homeTiles.size(); index++) {

                                    Badge badge = homeTiles.get(index);

                                    // Titles must match exactly; tiles with any other title keep
                                    // their current enabled state.
                                    switch (badge.title) {

                                        case "Interview Questions":
                                            badge.enabled = interviewQuesEnabled;
                                            homeTiles.set(index, badge);
                                            break;
                                        case "Technical Terms":
                                            badge.enabled = technicalTermsEnabled;
                                            homeTiles.set(index, badge);
                                            break;
                                        case "Key Terms & Concepts":
                                            badge.enabled = keyTermsEnabled;
                                            homeTiles.set(index, badge);
                                            break;
                                        case "Quiz Tests":
                                            badge.enabled = quizTestsEnabled;
                                            homeTiles.set(index, badge);
                                            break;
                                        case "Practice Quiz":
                                            badge.enabled = practiceQuizEnabled;
                                            homeTiles.set(index, badge);
                                            break;
                                        case "Study Material":
                                            badge.enabled = studyMaterialEnabled;
                                            homeTiles.set(index, badge);
                                            break;
                                        case "Blogs 360":
                                            badge.enabled = blogs360Enabled;
                                            homeTiles.set(index, badge);
                                            break;
                                        case "Tips & Tricks":
                                            badge.enabled = tipsAndTricksEnabled;
                                            homeTiles.set(index, badge);
                                            break;
                                    }
                                }

                                // Adapter notifications must run on the UI thread; the whole list
                                // is refreshed because several rows may have changed.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        try {
                                            if (tilesAdapter != null)
                                                tilesAdapter.notifyDataSetChanged();
                                        } catch (Exception e1) {
                                            Log.d("ExceptionNotify", "" + e1);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.d("ConfigParseExc", "" + e);
                    }
                }
            });
        }
    }

    /**
     * Routes the launching intent's URI path to a screen by substring match. A launch without data
     * makes getData() return null; the exception that follows is caught and logged, so ordinary
     * launches pass through with no effect.
     */
    private void handleDeepLink() {

        try {

            Intent intent = getIntent();
            Uri data = intent.getData();
            String action = intent.getAction();

            Log.d("DeepLinkAction", "" + action);

            String path = data.getPath();

            Log.d("DeepLinkData", data.getHost() + "\n" + path);

            Intent deepLinkIntent = new Intent();

            // Paths of two characters or fewer, such as "/", are ignored.
            if (path != null && path.trim().length() > 2) {

                if (path.contains("videos-tutorials")) {

                    deepLinkIntent.setClass(getApplicationContext(),
                            VideoTutorialsTabActivity.class);
                    deepLinkIntent.putExtra("SubCatId", "");
                    deepLinkIntent.putExtra("SubCatName", "");
                    deepLinkIntent.putExtra("SubCatHindiCount", "0");
                    deepLinkIntent.putExtra("SubCatEnglishCount", "0");
                    // Sends the same empty subcategory extras as openSection's Video Tutorials
                    // branch, plus Flag and ClearPrefs, which only this deep-link path sets.
                    deepLinkIntent.putExtra("Flag", "1");
                    deepLinkIntent.putExtra("ClearPrefs", true);
                    startActivity(deepLinkIntent);

                } else if (path.contains("news-feed")) {

                    deepLinkIntent.setClass(getApplicationContext(),
                            NewsListingActivity.class);
                    startActivity(deepLinkIntent);

                } else if (path.contains("blogs")) {

                    deepLinkIntent.setClass(getApplicationContext(),
                            BlogListingActivity.class);
                    startActivity(deepLinkIntent);

                } else if (path.contains("interview-questions")) {

                    // In-app sections clear the fragment back stack first so the opened section
                    // sits directly above the tile list.
                    popAllFragments();
                    openSection("Interview Questions");

                } else if (path.contains("technical-term")) {

                    popAllFragments();
                    openSection("Technical Terms");

                } else if (path.contains("practice-quiz")) {

                    // Tested before the plain "quiz" branch: "/practice-quiz" also contains
                    // "quiz", so swapping the two would send it to Quiz Tests.
                    popAllFragments();
                    openSection("Practice Quiz");

                } else if (path.contains("quiz")) {

                    popAllFragments();
                    openSection("Quiz Tests");

                } else if (path.contains("study-material")) {

                    popAllFragments();
                    openSection("Study Material");

                } else if (path.contains("questions-forum")) {

                    popAllFragments();
                    openSection("Questions & Answers");

                } else if (path.contains("tips-and-tricks")) {

                    popAllFragments();
                    openSection("Tips & Tricks");

                }
            }

        } catch (Exception e) {
            Log.d("DeepLinkNavExc", "" + e);
        }
    }

    /**
     * Commits the fragment through FragmentNavigator with the fixed arguments "add" and "yes", the
     * given title and the support fragment manager.
     */
    private void replaceFragment(Fragment fragment, String title) {

        FragmentNavigator navigator = new FragmentNavigator(this,
                "add", "yes",
                title);
        navigator.commitFragment(fragment, getSupportFragmentManager());
    }

    /**
     * Applies the app typeface to one menu item by wrapping its whole title in a FontSpan that
     * runs from 0 to the title length, with SPAN_INCLUSIVE_INCLUSIVE.
     */
    private void styleMenuItem(MenuItem item) {

        Typeface myTypeface = FontUtils.getTypeface(getAssets());

        SpannableString mNewTitle = new SpannableString(item.getTitle());
        FontSpan typefaceSpan = new FontSpan("", myTypeface);
        mNewTitle.setSpan(typefaceSpan, 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }

    /**
     * Central router for tiles, drawer entries and deep links. Branches test contains on the title
     * in order, so the first branch whose text appears wins; e.g. "Video Tutorials (12)" is cut at
     * the bracket to "Video Tutorials". Every section except Contact Us sends a signed-out user to
     * login instead.
     */
    private void openSection(String title) {

        // Tile titles may carry a count suffix such as " (12)"
        if (title.contains("("))
            title = title.substring(0, title.indexOf("(")).trim();

        if (title.contains("Leaderboard")) {

            // Leaderboard is placed straight into the drawerLayout container instead of going
            // through replaceFragment, so the toolbar color and title are not changed here.
            if (!isLoggedIn())
                redirectToLogin();
            else
                FragmentNavigator.replaceFragmentInContainer(getSupportFragmentManager(),
                        LeaderboardFragment.newInstance(), R.id.drawerLayout);

        } else if (title.contains("Video Tutorials")) {

            if (!isLoggedIn())
                redirectToLogin();
            else {

                Intent intent = new Intent(HomeActivity.this,
                        VideoTutorialsTabActivity.class);
                intent.putExtra("SubCatId", "");
                intent.putExtra("SubCatName", "");
                intent.putExtra("SubCatHindiCount", "0");
                intent.putExtra("SubCatEnglishCount", "0");
                startActivity(intent);

            }

        } else if (title.contains("Interview Questions")) {

            if (!isLoggedIn())
                redirectToLogin();
            else {

                // Fragment sections all follow this pattern: clear notificationMode, color the
                // toolbar with the section's own color, and open SubCategoriesFragment with the
                // localized title, which is also passed to replaceFragment.
                HomeActivity.disableNotificationMode();
                String title_ = getString(R.string.title_interview_ques);
                HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.color_tile_1));
                HomeActivity.this.replaceFragment(SubCategoriesFragment.newInstance(title_), title_);
            }

        } else if (title.contains("Quiz Tests")) {

            if (!isLoggedIn())
                redirectToLogin();
            else {

                HomeActivity.disableNotificationMode();
                String title_ = getString(R.string.title_quiz_test);
                HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.color_tile_2));
                HomeActivity.this.replaceFragment(SubCategoriesFragment.newInstance(title_), title_);
            }

        } else if (title.contains("Technical Terms")) {

            if (!isLoggedIn())
                redirectToLogin();
            else {

                HomeActivity.disableNotificationMode();
                String title_ = getString(R.string.title_technical_terms);
                HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.color_tile_3));
                HomeActivity.this.replaceFragment(SubCategoriesFragment.newInstance(title_), title_);
            }

        } else if (title.contains("Questions & Answers")) {

            if (!isLoggedIn())
                redirectToLogin();
            else {

                Intent intent = new Intent(HomeActivity.this, QuestionListActivity.class);
                // The value "all" for ComingFrom is what this screen sends to
                // QuestionListActivity.
                intent.putExtra("ComingFrom", "all");
                startActivity(intent);
            }

        } else if (title.contains("Study Material")) {

            if (!isLoggedIn())
                redirectToLogin();
            else {

                HomeActivity.disableNotificationMode();
                String title_ = getString(R.string.title_study_material);
                HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.color_tile_5));
                HomeActivity.this.replaceFragment(SubCategoriesFragment.newInstance(title_), title_);
            }

        } else if (title.contains("Contact Us")) {

            // Contact Us has no login check, so signed-out users reach it as well.
            String title_ = getString(R.string.title_contact_us);
            HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.color_tile_8));
            HomeActivity.this.replaceFragment(ContactFragment.newInstance(title_), title_);

        } else if (title.contains("News Feed")) {

            if (!isLoggedIn()) {
                redirectToLogin();
            } else {
                startActivity(new Intent(HomeActivity.this, NewsListingActivity.class));
            }

        } else if (title.contains("Blogs 360")) {

            if (!isLoggedIn())
                redirectToLogin();
            else
                startActivity(new Intent(HomeActivity.this, BlogListingActivity.class));

        } else if (title.contains("Key Terms & Concepts")) {

            if (!isLoggedIn())
                redirectToLogin();
            else
                startActivity(new Intent(HomeActivity.this, KeyTermsActivity.class));

        } else if (title.contains("Practice Quiz")) {

            if (!isLoggedIn())
                redirectToLogin();
            else {

                HomeActivity.disableNotificationMode();
                String title_ = getString(R.string.title_practice_quiz);
                HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(
                        HomeActivity.this, R.color.colorPracticeQuiz));
                HomeActivity.this.replaceFragment(
                        SubCategoriesFragment.newInstance(title_), title_);
            }

        } else if (title.contains("Tips & Tricks")) {

            if (!isLoggedIn())
                redirectToLogin();
            else {

                HomeActivity.disableNotificationMode();
                String title_ = getString(R.string.title_tips_tricks);
                HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.color_tile_8));
                HomeActivity.this.replaceFragment(SubCategoriesFragment.newInstance(title_), title_);
            }

        } else {
            // Reached when no branch matches, e.g. if a tile title in resources does not contain
            // any of the texts tested above.
            Toast.makeText(getApplicationContext(), "Invalid Option Clicked", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens a link with ACTION_VIEW. For the Facebook link it first tries the installed app
     * through its own URI scheme wrapping the web link, falling back to the plain link.
     */
    private void openSocialLink(String socialLink, boolean isFacebook) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (isFacebook) {

                try {

                    // getApplicationInfo throws NameNotFoundException when the package is not
                    // installed; the inner catch then uses the plain link, as does the else branch
                    // for an installed but disabled app.
                    if (getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {

                        intent.setData(Uri.parse("fb://facewebmodal/f?href=" + socialLink));
                        startActivity(intent);

                    } else {
                        intent.setData(Uri.parse(socialLink));
                        startActivity(intent);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    intent.setData(Uri.parse(socialLink));
                    startActivity(intent);
                }

            } else {

                intent.setData(Uri.parse(socialLink));
                startActivity(intent);
            }

        } catch (Exception e) {
            // Catches ActivityNotFoundException and any other failure when nothing can open the
            // URI; the tap then only logs.
            Log.d("ExcSocial", "" + e);
        }
    }

    /**
     * Parses the video_count reply on the UI thread; with response 1 it adds hindi_video and
     * english_video, e.g. 5 + 7 = 12, into videoCount and relabels the tile. Bad JSON or missing
     * keys are only logged.
     */
    private void updateVideoCount(boolean countHindi, final String result) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {

                    JSONObject resultObject = new JSONObject(result);

                    int response = resultObject.getInt("response");
                    if (response == 1) {

                        int hindiCount = resultObject.getInt("hindi_video");
                        int englishCount = resultObject.getInt("english_video");

                        videoCount = hindiCount + englishCount;
                        updateVideoTutorialsCount();

                    }

                } catch (Exception e) {
                    Log.v("JsonExceptionViewTotal", "" + e);
                }
            }
        });

    }

    /**
     * Builds a non-cancelable greeting dialog that loads the image with a placeholder and a 10
     * percent thumbnail first; only the cross icon closes it.
     */
    private void showGreetingDialog(String image) {

        DialogBuilder builder = new DialogBuilder(this);
        final Dialog greetingDialog = builder.create(R.layout.dialog_greeting);

        greetingDialog.setCancelable(false);

        ImageView imgGreeting = (ImageView) greetingDialog
                .findViewById(R.id.imgGreeting);
        ImageView imgCross = (ImageView) greetingDialog
                .findViewById(R.id.imgCross);

        Glide.with(getApplicationContext()).load(image)
                .placeholder(R.drawable.img_placeholder).thumbnail(0.1f).into(imgGreeting);

        imgCross.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (greetingDialog.isShowing())
                    greetingDialog.dismiss();
            }
        });

        // Skipped when the screen went to the background between the reply and this call.
        if (isActive)
            greetingDialog.show();
    }

    /**
     * Needs notificationItem and notificationCounter, which onCreateOptionsMenu binds, so it must
     * not run before the menu exists. It attaches the click handler that hides the counter and
     * opens the list; a count of 0 hides the counter and any larger count shows it.
     */
    private void showNotificationBadge(int notificationCount) {

        if (!isFinishing()) {

            Log.d("NotifyCount", "" + notificationCount);

            notificationItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    notificationCounter.setVisibility(View.GONE);
                    HomeActivity.disableNotificationMode();
                    popAllFragments();
                    openNotifications();
                }
            });

            notificationCounter.setText(String.valueOf(notificationCount));
            notificationCounter.setVisibility((notificationCount > 0) ? View.VISIBLE : View.GONE);
        }
    }

    public static void enableNotificationMode() {
        notificationMode = 1;
    }

    public static void disableNotificationMode() {
        notificationMode = 0;
    }

    /**
     * Formats today's date as day-month-year joined by hyphens, without zero padding;
     * Calendar.MONTH counts from 0, hence the + 1.
     */
    public static String getCurrentDate() {

        String date = "";
        Calendar cal = Calendar.getInstance();
        date = cal.get(Calendar.DATE) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.YEAR);
        return date;
    }

    /**
     * Subscribes this install to the all-users Firebase Cloud Messaging topic; any exception is
     * caught and logged so a messaging failure cannot break onCreate.
     */
    private void subscribeFcmTopics() {

        try {

            FirebaseMessaging.getInstance().subscribeToTopic("WebDevelopment-AllUsers");

            if ("release".equalsIgnoreCase("debug"))
                FirebaseMessaging.getInstance().subscribeToTopic("WebDevelopment-Dev");

        } catch (Exception e) {
            Log.d("ExcFcmTopic", "" + e);
        }
    }

    /**
     * Runs on every onResume. If the quiz history screen set returnToQuizTests, the flag is
     * consumed and Quiz Tests reopens; otherwise a use counter in the TimesOfUse prefs advances
     * and the rate screen opens on every eighteenth resume.
     */
    private void showRateUsIfDue() {

        if (QuizHistoryActivity.returnToQuizTests) {
            QuizHistoryActivity.returnToQuizTests = false;
            openSection("Quiz Tests");
        } else {

            PrefsHelper prefsHelper = new PrefsHelper(HomeActivity.this,
                    "TimesOfUse");
            String timesUse = prefsHelper.getString("Times_use");

            if (timesUse.trim().length() < 1) {

                // The first recorded use stores 1 without checking for the rate screen.
                timesUse = "1";

            } else {

                try {

                    int times = Integer.parseInt(timesUse);

                    if (times > 0) {

                        // e.g. a stored 18 opens RateOrUpdateActivity with ComingFrom 0 and saves
                        // 19, while a stored 17 only saves 18. A value of 0 or less, or one that
                        // does not parse, is saved back unchanged and never advances.
                        if ((times % 18 == 0)) {

                            // Skipped once an update launch or a notification launch has cleared
                            // allowPopups; the counter still advances.
                            if (allowPopups) {

                                Intent intent = new Intent(HomeActivity.this,
                                        RateOrUpdateActivity.class);
                                intent.putExtra("ComingFrom",
                                        0);
                                startActivity(intent);
                            }
                        }

                        timesUse = String.valueOf(times + 1);
                    }

                } catch (Exception e) {
                    Log.v("ExceptionRateUsDialog", "" + e);
                }
            }

            prefsHelper.putString("Times_use", timesUse);
        }
    }

    /**
     * Must run before setupToolbar and setupNavigationDrawer, which use these views. headerText
     * gets wrap-content size and left gravity so the course name sits at the start of the toolbar.
     */
    private void bindViews() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(this));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        headerText = (TextView) toolbar.findViewById(R.id.txtHeader);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        headerText.setLayoutParams(layoutParams);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
    }

    /**
     * Styles each top-level item and its submenu items with the app font, sets item visibility,
     * wires item selection and the drawer toggle, then fills the header. userSession must already
     * be loaded, as onCreate does before calling this.
     */
    private void setupNavigationDrawer() {

        Menu navigationViewMenu = navigationView.getMenu();

        int menuItemCount = navigationViewMenu.size();

        for (int i = 0; i < menuItemCount; i++) {

            MenuItem item = navigationViewMenu.getItem(i);
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    styleMenuItem(subMenuItem);
                }
            }

            switch (item.getItemId()) {

                case R.id.itemVideoTutorials:
                    videoTutorialsItem = item;
                    break;

                case R.id.itemTechnicalTerms:
                    technicalTermsItem = item;
                    break;
            }

            styleMenuItem(item);
        }

        if (videoTutorialsItem != null) {

            // Hidden for the same versionCode values 52 and 49 for which loadHomeTiles drops the
            // Video Tutorials tile, so drawer and tiles agree.
            videoTutorialsItem
                    .setVisible(!AppConstants.versionCode.equals("52")
                            && !AppConstants.versionCode.equals("49"));
        }

        MenuItem profileItemDrawer = navigationViewMenu.findItem(R.id.itemMyProfileDrawer);
        // Shown only when the stored user id is non-blank.
        profileItemDrawer
                .setVisible(((userSession.getUserId().trim().length() < 1) ? false : true));

        navigationView
                .setNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        // Closes the drawer before acting, so it slides away while the chosen
                        // screen opens.
                        drawerLayout.closeDrawers();

                        switch (item.getItemId()) {

                            case R.id.itemHome:

                                // Home clears the back stack and restores the course name and
                                // primary toolbar color of the tile list.
                                popAllFragments();

                                HomeActivity.headerText
                                        .setText(selectedCourseName);
                                HomeActivity.toolbar
                                        .setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                                break;

                            case R.id.itemMyProfileDrawer:

                                // Goes through onClick so the drawer entry gets the same login
                                // check and navigation as tapping the header.
                                if (myProfileLayout != null)
                                    onClick(myProfileLayout);
                                break;

                            case R.id.itemVideoTutorials:

                                // Video Tutorials opens a separate activity, so the fragment stack
                                // is left as it is.
                                openSection("Video Tutorials");
                                break;

                            case R.id.itemInterviewQues:

                                popAllFragments();
                                openSection("Interview Questions");

                                break;

                            case R.id.itemQuizTest:

                                popAllFragments();
                                openSection("Quiz Tests");

                                break;

                            case R.id.itemTechnicalTerms:

                                popAllFragments();
                                openSection("Technical Terms");

                                break;

                            case R.id.itemQuesAns:

                                if (!isLoggedIn())
                                    redirectToLogin();
                                else
                                    openSection("Questions & Answers");
                                break;

                            case R.id.itemNotifications:

                                if (!isLoggedIn())
                                    redirectToLogin();
                                else {
                                    HomeActivity.disableNotificationMode();
                                    popAllFragments();
                                    openNotifications();
                                }

                                break;

                            case R.id.itemTrainingCourses:
                                // Training courses, services and placed students push their
                                // fragment on top of whatever is showing, since the stack is not
                                // cleared first.
                                String title = getString(R.string.title_training_courses);
                                HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.color_tile_6));
                                replaceFragment(
                                        TrainingCoursesFragment.newInstance(title),
                                        title);

                                break;

                            case R.id.itemOurServices:
                                title = getString(R.string.title_our_services);
                                HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.color_tile_7));
                                replaceFragment(ServicesFragment.newInstance(title),
                                        title);

                                break;

                            case R.id.itemPlacedStudents:
                                title = getString(R.string.title_placed_students);
                                HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.color_tile_9));
                                replaceFragment(PlacedStudentsFragment.newInstance(title), title);
                                break;

                            case R.id.itemShare:

                                // Shares plain text with a store link built from this app's own
                                // package name.
                                String shareUrl = "https://play.google.com/store/apps/details?id="
                                        + getPackageName();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT,
                                        "Learn digital marketing and explore possibilities in the world of Internet Marketing\n\nDownload the app now\n"
                                                + shareUrl);
                                startActivity(intent);
                                break;

                            case R.id.itemSuggestions:

                                if (!isLoggedIn())
                                    redirectToLogin();
                                else {

                                    popAllFragments();
                                    title = getString(R.string.title_suggestions);
                                    HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
                                    replaceFragment(SuggestionsFragment.newInstance(title), title);
                                }

                                break;

                            case R.id.itemRateUs:
                                final String appPackageName = getPackageName();
                                try {
                                    // Tries the market: scheme first; ActivityNotFoundException
                                    // means no store app handles it, so the web store page opens
                                    // instead. Uses the static instance, which onCreate sets to
                                    // this screen.
                                    instance.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    instance.startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                    + appPackageName)));
                                }
                                break;

                            case R.id.itemContactUs:

                                popAllFragments();
                                openSection("Contact Us");
                                break;

                            case R.id.itemAboutUs:

                                popAllFragments();
                                title = getString(R.string.title_about_us);
                                replaceFragment(AboutUsFragment.newInstance(title),
                                        title);
                                break;

                        }

                        return true;
                    }
                });

        // The overridden callbacks only call super. The toggle ties the toolbar's drawer icon to
        // the drawer, and syncState sets the icon to the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.openDrawer,
                R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        setupNavHeader();
    }

    /**
     * A signed-in user gets name, email, a profile click target and a logout button; a signed-out
     * user sees linEvriRo, with the profile block hidden. The name, email and image views later
     * used by refreshProfileHeader are bound only on the signed-in branch.
     */
    private void setupNavHeader() {

        navHeaderView = navigationView.getHeaderView(0);

        myProfileLayout = (LinearLayout) navHeaderView.findViewById(R.id.linMyProfile);
        evriRoLayout = (LinearLayout) navHeaderView.findViewById(R.id.linEvriRo);

        if (userSession.getUserId().trim().length() > 0) {

            userNameText = (TextView) navHeaderView.findViewById(R.id.txtUserName);
            userEmailText = (TextView) navHeaderView.findViewById(R.id.txtUserEmail);
            userImage = (ImageView) navHeaderView.findViewById(R.id.imgUser);
            userNameText.setText(userSession.getUserName());
            userEmailText.setText(userSession.getUserEmail());
            myProfileLayout.setOnClickListener(this);

            Button logOutButton = (Button) navHeaderView.findViewById(R.id.btnLogOut);

            logOutButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Closes the drawer if it is open, then hands the confirm-and-logout flow to
                    // LogoutHelper.
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                        drawerLayout.closeDrawer(Gravity.LEFT);

                    LogoutHelper logoutHelper = new LogoutHelper(HomeActivity.this);
                    logoutHelper.confirmLogout();
                }
            });

        } else {

            evriRoLayout.setVisibility(View.VISIBLE);
            myProfileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * popBackStack is asynchronous, so the entry count does not drop inside the loop; one pop is
     * queued per entry, which empties the stack, e.g. three entries queue three pops.
     */
    private void popAllFragments() {

        FragmentManager fm = getSupportFragmentManager();

        for (int i = 0; i < fm.getBackStackEntryCount(); i++)
            fm.popBackStack();
    }

    /**
     * Builds tiles from three parallel resource arrays (titles, descriptions, colors) and a fixed
     * list of twelve icons, all read with the same index, so any reorder or addition must be made
     * in all four. A title at index 12 or beyond would make tileIcons.get throw.
     */
    private void loadHomeTiles() {

        // Cleared first so a repeated call does not duplicate tiles.
        homeTiles.clear();

        String[] tileTitles = getResources().getStringArray(R.array.array_home_tiles);
        String[] tileSubTitles = getResources().getStringArray(R.array.array_home_descriptions);
        int[] tileColors = getResources().getIntArray(R.array.array_home_tiles_colors);
        ArrayList<Integer> tileIcons = new ArrayList<Integer>();
        tileIcons.add(R.drawable.ic_tile_leaderboard);
        tileIcons.add(R.drawable.ic_tile_video_tutorial);
        tileIcons.add(R.drawable.ic_tile_interview_ques);
        tileIcons.add(R.drawable.ic_tile_quiz);
        tileIcons.add(R.drawable.ic_tile_technical_terms);
        tileIcons.add(R.drawable.ic_tile_ques_ans);
        tileIcons.add(R.drawable.ic_tile_key_terms);
        tileIcons.add(R.drawable.ic_tile_practice_quiz);
        tileIcons.add(R.drawable.ic_tile_study_material);
        tileIcons.add(R.drawable.ic_tile_tips_tricks);
        tileIcons.add(R.drawable.ic_news_feed_dialog);
        tileIcons.add(R.drawable.ic_tile_blog);

        for (int index = 0; index < tileTitles.length; index++) {

            Badge badge = new Badge();
            badge.title = tileTitles[index];
            badge.description = tileSubTitles[index];
            badge.color = tileColors[index];
            badge.iconRes = tileIcons.get(index);

            // The filters below test this same badge, so removing the last element undoes exactly
            // this add when versionCode excludes the section.
            homeTiles.add(badge);

            // Some courses do not offer every section; drop the tile just added
            if (badge.title.equals("Video Tutorials")
                    && (AppConstants.versionCode.equals("52") || AppConstants.versionCode
                    .equals("49"))) {

                if (homeTiles.size() > 0)
                    homeTiles.remove(homeTiles.size() - 1);
            }

            if (badge.title.equals("Study Material")
                    && (AppConstants.versionCode.equals("49")
                    || AppConstants.versionCode.equals("10") || AppConstants.versionCode
                    .equals("52"))) {

                if (homeTiles.size() > 0)
                    homeTiles.remove(homeTiles.size() - 1);
            }

            if ((badge.title.equals("Key Terms & Concepts") || badge.title
                    .equals("Tips & Tricks"))
                    && (
                    AppConstants.versionCode.equals("50") ||
                            AppConstants.versionCode.equals("55") ||
                            AppConstants.versionCode.equals("52"))) {

                if (homeTiles.size() > 0)
                    homeTiles.remove(homeTiles.size() - 1);
            }
        }

        // A new adapter is built on each call; the video count and configuration replies refresh
        // rows through it.
        tilesAdapter = new HomeTilesAdapter(this, homeTiles);
        recyclerView.setAdapter(tilesAdapter);

        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        // Offline, the tiles keep their resource defaults and no count suffix is shown.
        if (networkChecker.isConnected()) {

            fetchVideoCount();
            fetchConfiguration();
        }

    }

    /**
     * Routes a launch carrying a NotificationModel extra: type 11 opens blogs after resetting the
     * listing, 10 opens news, 6 opens the answers for the QuesModel extra, and any other type
     * opens the notification list. Without that extra, the ordinary startup pop-ups run in turn:
     * subscribers dialog, greeting, then deep link handling.
     */
    private void handleNotificationIntent() {

        try {

            NotificationModel notificationModel = (NotificationModel) getIntent()
                    .getSerializableExtra("NotificationModel");

            if (notificationModel != null) {

                // A notification launch also suppresses the rate screen through the static flag.
                allowPopups = false;

                if (notificationModel.getType().equalsIgnoreCase(
                        "11")) {

                    BlogListingActivity.resetListing(this);
                    Intent blogIntent = new Intent(HomeActivity.this, BlogListingActivity.class);
                    startActivity(blogIntent);

                } else if (notificationModel.getType().equalsIgnoreCase(
                        "10")) {

                    Intent newsIntent = new Intent(HomeActivity.this, NewsListingActivity.class);
                    startActivity(newsIntent);

                } else if (notificationModel.getType().equalsIgnoreCase(
                        "6")) {

                    QuestionModel questionModel = (QuestionModel) getIntent()
                            .getExtras().getSerializable("QuesModel");

                    Intent answerListIntent = new Intent(HomeActivity.this,
                            AnswerListActivity.class);
                    answerListIntent.putExtra("QuesModel",
                            questionModel);
                    startActivity(answerListIntent);

                } else
                    openNotifications();

            } else {

                showSubscribersPopUp();
                fetchGreeting();
                handleDeepLink();
            }

        } catch (Exception e) {
            // Any failure here, such as a null type, still shows the greeting but skips the
            // subscribers dialog and deep link handling.
            Log.v("ExceptionComing", "" + e);
            fetchGreeting();
        }

    }

    /**
     * Shows NotificationsFragment with the primary toolbar color; callers pop the back stack first
     * when the list should sit directly above the tiles.
     */
    private void openNotifications() {

        String title = getString(R.string.title_notifications);
        HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
        replaceFragment(NotificationsFragment.newInstance(title), title);

    }

    /**
     * Builds the URL with HttpUrl so app_type is encoded as a query parameter, and calls the
     * shared ApiRequest client directly. Only the newest entry (index 0) is examined; when its id
     * differs from LastNotifyId in the NotifyCount prefs, the id is saved and the badge shows 1.
     */
    private void fetchNotifications() {

        HttpUrl.Builder builder = HttpUrl.parse(
                "http://www.learnhub.example/api_new_latest/api_new/view_notification.php").newBuilder();
        builder.addQueryParameter("app_type", AppConstants.versionCode);
        String url = builder.build().toString();

        Request request = new Request.Builder().url(url).build();

        ApiRequest.client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e2) {
                Log.v("Failure", "" + e2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String resultString = Html.fromHtml(response.body().string()).toString();

                try {

                    Log.d("ResponseNoti", "" + resultString);

                    JSONObject resultObject = new JSONObject(resultString);
                    int responseCode = resultObject.getInt("response");

                    if (responseCode == 1) {

                        JSONArray notificationsArr = resultObject.getJSONArray("msg");

                        Log.d("NotificationsCount", "" + notificationsArr.length());

                        if (notificationsArr.length() > 0) {

                            JSONObject firstObj = notificationsArr.getJSONObject(0);
                            String notifyId = firstObj.getString("notification_id");

                            PrefsHelper notifyCount = new PrefsHelper(getApplicationContext(),
                                    "NotifyCount");
                            String lastNotifyId = notifyCount.getString("LastNotifyId");

                            // Equal ids mean nothing new since the last check. Because the id is
                            // stored before the badge shows, each new top entry lights the badge
                            // only once, e.g. ids 41 and then 41 again show nothing the second
                            // time.
                            if (!lastNotifyId.trim().equalsIgnoreCase(notifyId)) {

                                notifyCount.putString("LastNotifyId", notifyId);

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showNotificationBadge(1);
                                    }
                                });
                            }

                        }
                    }

                } catch (Exception e) {
                    Log.d("ExcNotification__", "" + e);
                }

            }
        });
    }

    /**
     * Installs the static toolbar as the action bar and blanks the default title so only
     * headerText shows the course name; bindViews and the course name lookup must come first.
     */
    public void setupToolbar() {

        setSupportActionBar(toolbar);
        headerText.setText(selectedCourseName);
        getSupportActionBar().setTitle("");
    }

    /**
     * Reloads the user, then, while active, refreshes name, email and picture in the drawer
     * header. An uploaded image name longer than one character loads from the uploads base URL;
     * otherwise a photo URL longer than ten characters loads directly; otherwise the default
     * circle drawable is used. The text views come from setupNavHeader's signed-in branch.
     */
    public void refreshProfileHeader() {

        UserRepository userRepository = new UserRepository(HomeActivity.this);
        userSession = userRepository.getUser();

        if (isActive) {

            userNameText.setText(userSession.getUserName());
            userEmailText.setText(userSession.getUserEmail());

            try {

                if (userSession.getUserImage().trim().length() > 1) {

                    new CircleImageLoader().loadImage(HomeActivity.this, "http://www.learnhub.example/uploads/"
                            + userSession.getUserImage(), userImage);

                } else if (userSession.getPhotoUrl().trim().length() > 10) {

                    new CircleImageLoader().loadImage(HomeActivity.this, userSession.getPhotoUrl(), userImage);
                } else
                    Glide.with(this).load(R.drawable.circle_user).into(userImage);

            } catch (Exception e) {
                Log.v("ExceptionProfileDetail", "" + e);
            }
        }

    }

    /**
     * Back closes an open drawer first; otherwise the tile list's header text and primary color
     * are restored before the default handling pops a fragment or closes the screen.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {

            drawerLayout.closeDrawer(Gravity.LEFT);

        } else {

            sessionCount++;
            HomeActivity.headerText.setText(selectedCourseName);
            HomeActivity.toolbar.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimary));
            super.onBackPressed();
        }
    }

    /**
     * Only the drawer header's profile layout is registered with this listener; a signed-out tap
     * goes to login instead.
     */
    @Override
    public void onClick(View v) {

        if (!isLoggedIn())
            redirectToLogin();
        else {
            switch (v.getId()) {

                case R.id.linMyProfile:
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    startActivity(new Intent(HomeActivity.this, MyProfileActivity.class));
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the status bar becomes transparent and content is laid out behind
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_home);

        // Order matters: views first, then the user (needed by the drawer), the course name
        // (needed by the toolbar), then drawer and tiles.
        bindViews();

        isActive = true;

        UserRepository userRepository = new UserRepository(this);
        userSession = userRepository.getUser();

        instance = this;

        final PrefsHelper courseSelection = new PrefsHelper(this,
                "CourseSelection");
        selectedCourseName = courseSelection.getString("SelectedCourseName");

        setupToolbar();
        setupNavigationDrawer();
        loadHomeTiles();

        // The title is read from the adapter at tap time, so it includes any count suffix, which
        // openSection strips.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                new RecyclerTouchListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {

                        try {

                            HomeTilesAdapter adapter = ((HomeTilesAdapter) recyclerView.getAdapter());
                            openSection(adapter.getItem(position).title);

                        } catch (Exception e) {
                            Log.d("homeAct rvTouchListener", e.toString());
                        }

                    }
                }));

        registerNotifications();

        // Either opens the update screen or continues into notification routing and the startup
        // pop-ups.
        checkForAppUpdate();

        // Starts data loads through static methods of other screens, passing this activity or the
        // application context.
        BadgesFragment.fetchBadgeInfo(HomeActivity.this);
        PointsInfoFragment.fetchPointsInfo(HomeActivity.this);

        subscribeFcmTopics();

        KeyTermsActivity.preloadKeyTerms(getApplicationContext());
    }

    /**
     * Picks the signed-in or signed-out menu; both must contain itemNotificationMenu with an
     * action view holding relNotificationItem and txtNotifyCounter, or the lookups below throw.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        if (isLoggedIn())
            inflater.inflate(R.menu.menu_after_login, menu);
        else
            inflater.inflate(R.menu.menu_before_login, menu);

        View actionView =
                menu.findItem(R.id.itemNotificationMenu).getActionView();
        notificationItem = (RelativeLayout) actionView.findViewById(R.id.relNotificationItem);
        notificationCounter = (TextView) actionView.findViewById(R.id.txtNotifyCounter);
        notificationCounter.setVisibility(View.GONE);
        // Called with 0 to attach the click handler and keep the counter hidden until
        // fetchNotifications finds a new id.
        showNotificationBadge(0);
        fetchNotifications();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so replies that land during teardown skip their UI work.
        isActive = false;
        // The static references would keep this destroyed screen's views alive
        if (instance == this) {
            instance = null;
            toolbar = null;
            headerText = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the toolbar menu. Every case except the login redirects falls through to super,
     * whose result is returned; a redirect returns true immediately.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag = true;

        switch (item.getItemId()) {

            case R.id.itemNotificationMenu:

                if (!isLoggedIn()) {
                    redirectToLogin();
                    return flag;
                }

                HomeActivity.disableNotificationMode();
                popAllFragments();
                openNotifications();

                break;

            case R.id.itemDailyQuotes:

                if (!isLoggedIn()) {
                    redirectToLogin();
                    return flag;
                }

                // The whole dailyQuotes list is passed as the ArrayBannerModel extra; when it is
                // empty a toast is shown instead.
                if (dailyQuotes.size() > 0) {

                    Intent quotesIntent = new Intent(
                            HomeActivity.this,
                            PopUpThoughtActivity.class);
                    quotesIntent.putExtra(
                            "ArrayBannerModel", dailyQuotes);
                    startActivity(quotesIntent);

                } else
                    Toast.makeText(HomeActivity.this, "No daily quotes available for now",
                            Toast.LENGTH_SHORT).show();

                break;

            case R.id.itemLeaderBoard:

                if (!isLoggedIn()) {
                    redirectToLogin();
                    return flag;
                }

                // Same container and fragment as the Leaderboard branch of openSection.
                FragmentNavigator.replaceFragmentInContainer(getSupportFragmentManager(),
                        LeaderboardFragment.newInstance(), R.id.drawerLayout);
                break;

            case R.id.itemMyProfile:
                Intent profileIntent = new Intent(HomeActivity.this,
                        MyProfileActivity.class);
                startActivity(profileIntent);
                break;

            case R.id.itemLogOut:
                LogoutHelper logoutHelper = new LogoutHelper(HomeActivity.this);
                logoutHelper.confirmLogout();
                break;

            case R.id.itemSelectCourse:
                resetCourseSelection();
                break;

            case R.id.itemWeb:
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("http://www.learnhub.example"));
                startActivity(webIntent);
                break;


            case R.id.itemFacebook:

                // Only the Facebook entry passes true, which turns on the installed-app check in
                // openSocialLink.
                openSocialLink(getString(R.string.link_facebook), true);
                break;

            case R.id.itemInstagram:

                openSocialLink(getString(R.string.link_instagram), false);
                break;


            case R.id.itemTwitter:

                openSocialLink(getString(R.string.link_twitter), false);
                break;


            case R.id.itemLinkedIn:

                openSocialLink(getString(R.string.link_linked_in), false);
                break;


            case R.id.itemYouTube:

                openSocialLink(getString(R.string.link_you_tube), false);
                break;


            case R.id.itemLogin:
                Intent intentLogin = new Intent(HomeActivity.this,
                        LoginActivity.class);
                startActivity(intentLogin);
                break;

            case R.id.itemRegister:
                Intent intentRegister = new Intent(HomeActivity.this,
                        RegisterActivity.class);
                startActivity(intentRegister);
                break;
        }

        flag = super.onOptionsItemSelected(item);
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen: ranking refresh, the rate or quiz-return check,
        // then a screen view for analytics.
        refreshUserRanking();
        showRateUsIfDue();

        AnalyticsTracker tracker = new AnalyticsTracker(this);
        tracker.trackScreen("Home Screen", getClass());

    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;

        // Reapplies the video count, since a reply that arrived while the screen was stopped was
        // skipped by the isActive check.
        updateVideoTutorialsCount();
        sessionCount++;
    }

    @Override
    protected void onStop() {
        // Marks the screen inactive so dialogs and view updates from late replies are skipped.
        isActive = false;
        super.onStop();
    }
}
