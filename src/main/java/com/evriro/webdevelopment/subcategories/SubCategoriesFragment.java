/*
 * Shows the list of sub-categories for one section of the app, chosen by the title passed to
 * newInstance. onStart reads that title, configureForTitle picks the endpoint, question type and
 * tile colour, and then either fetchFromNetwork or loadFromCache fills the shared response string.
 * Which one runs depends on connectivity and on a flag that resets each day. displayResults parses
 * that string on the UI thread into subCategories and installs a fresh adapter. The active flag,
 * set true in onStart and false in onPause and onStop, gates every view update, because network
 * and UI-thread callbacks can arrive after the fragment has stopped.
 */
package com.evriro.webdevelopment.subcategories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.evriro.webdevelopment.adapters.SubCategoryAdapter;
import com.evriro.webdevelopment.activities.HomeActivity;
import com.evriro.webdevelopment.models.SubCategoryItem;
import com.evriro.webdevelopment.fcm_package.FcmTracker;
import com.evriro.webdevelopment.fragments.DialogManager;
import com.evriro.webdevelopment.utils.AdManager;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.EmptyStateView;
import com.evriro.webdevelopment.utils.NetworkChecker;
import com.evriro.webdevelopment.utils.PrefsHelper;
import com.evriro.webdevelopment.utils.StringPrefs;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import evriro.webdevelopment.R;

public class SubCategoriesFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept so that EmptyStateView and AdManager, which are built outside onCreateView, can reach
     * the inflated layout.
     */
    View rootView;
    AdManager adManager;
    /**
     * Every callback checks this before touching views. While it is false, fetched data is still
     * written to the cache but is not shown.
     */
    Boolean active;

    /**
     * The title is stored under "Title". onStart() reads it back and passes it to configureForTitle,
     * which picks the endpoint and colour from it.
     */
    public static Fragment newInstance(String title) {
        Fragment frag = new SubCategoriesFragment();
        Bundle bundle = new Bundle();
        //Putting the title to the bundle
        bundle.putString("Title", title);
        //Setting up the bundle as the argument of the fragment
        frag.setArguments(bundle);
        //Returning the fragment object
        return frag;
    }

    //Widgets
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onAttach and used as the Context for the layout manager, the prefs helpers, the
     * tracker and the ads.
     */
    Activity activity;
    ProgressWheel progressWheel;
    DialogManager errorView;
    RecyclerView recyclerView;

    /**
     * Must run before configureForTitle and fetchFromNetwork, since both use swipeRefresh and
     * progressWheel.
     */
    private void bindViews(View rootView) {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.mSwipeRefreshLayout);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

    }


    //Common Variables
    String title = "", url = "", questionType = "1";
    /**
     * Holds a colour resource id, not a colour value. It stays 0 until configureForTitle assigns
     * it, so that method must run before anything resolves it.
     */
    int tileColor = 0;
    SubCategoryAdapter adapter;
    /**
     * The same list instance is reused across refreshes and handed to each new adapter, so
     * clearing it empties the visible list.
     */
    ArrayList<SubCategoryItem> subCategories = new ArrayList<>();
    /**
     * Holds either the HTML-decoded server body, the cached copy of it, or the localized network
     * error text, which displayResults treats as a marker.
     */
    String response = "";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sub_categories_interview, container, false);
        // The listener itself does nothing, but registering it makes the root view clickable, so
        // taps on empty areas are consumed here.
        rootView.setOnClickListener(this);
        this.rootView = rootView;
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context would throw
        // ClassCastException here.
        activity = (Activity) context;
    }

    public void fetchFromNetwork(final boolean silent) {
        // Resolves tileColor through ContextCompat, so configureForTitle must already have set it.
        progressWheel.setBarColor(android.support.v4.content.ContextCompat.getColor(HomeActivity.instance, tileColor));
        // A silent fetch comes from swipe-to-refresh, where the swipe indicator already shows
        // progress.
        if (!silent) progressWheel.setVisibility(View.VISIBLE);

        //Parameter
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // The builder appends these three parameters after any query already present in url.
        urlBuilder.addQueryParameter("category_id", AppConstants.versionCode);
        urlBuilder.addQueryParameter("app_type", AppConstants.versionCode);
        urlBuilder.addQueryParameter("question_type", questionType);

        // The built address adds the query parameters; url stays the base for the next fetch.
        String requestUrl = urlBuilder.build().toString();
        Request serverRequest = new Request.Builder().url(requestUrl).build();
        Log.d("SubCat_URL", requestUrl);
        // The call is asynchronous and OkHttp runs these callbacks on a background thread, so all
        // view work is posted through runOnUiThread.
        ApiRequest.client.newCall(serverRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is cached and shown only when response.isSuccessful() is true. Otherwise nothing
                // is stored and the failure path below runs.
                if (response.isSuccessful()) {
                    // Html.fromHtml decodes entities in the body before it is stored. The field is
                    // written here on the background thread and read later on the UI thread in
                    // displayResults.
                    SubCategoriesFragment.this.response = Html.fromHtml(response.body().string()).toString();
                    Log.v("ResponsePostSuccess", SubCategoriesFragment.this.response);
                    //Save the response to the cache
                    new StringPrefs(HomeActivity.instance, "SubCategoriesList").putString("InterviewSubCat_" + title.replaceAll(" ", "_") + "_" + AppConstants.versionCode, SubCategoriesFragment.this.response);
                    // The flag key is the cache key plus "_" and today's date. For title "Quiz
                    // Tests" it becomes "InterviewSubCat_Quiz_Tests_" + versionCode + "_" + date,
                    // which is exactly the key hasCachedData reads.
                    new PrefsHelper(activity, "SubCategoriesList").putBoolean("InterviewSubCat_" + title.replaceAll(" ", "_") + "_" + AppConstants.versionCode + "_" + HomeActivity.getCurrentDate(), true);
                    // Needs no thread switch here, because displayResults posts its own Runnable.
                    displayResults();
                } else {
                    // The body is never read on this path, so it is closed to release the
                    // connection.
                    response.close();
                    // Routes HTTP errors through the same code as transport failures, so the
                    // spinner stop and the toast live in one place.
                    onFailure(call, new IOException("Unsuccessful response"));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // HomeActivity.instance is static and may be null once the activity is gone, in
                // which case the failure is dropped silently.
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Swallows any exception, for example from getString when the fragment
                            // has been detached.
                            try {
                                if (active) {
                                    //Stop the loading spinner
                                    swipeRefresh.setRefreshing(false);
                                    progressWheel.setVisibility(View.GONE);
                                    //Show error message
                                    Toast.makeText(HomeActivity.instance, SubCategoriesFragment.this.getString(R.string.networkError), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });

    }


    /**
     * Maps each known title to an endpoint, tile colour and analytics slug. An unmatched title
     * leaves url, questionType and tileColor unchanged. Titles that don't assign questionType keep
     * the value already set, which is "1" on a fresh instance.
     */
    public void configureForTitle() {
        FcmTracker aTracker = new FcmTracker(activity);
        switch (title) {
            case "Interview Questions":
                url = "http://www.learnapi.example/api_new_latest/api_new/view_sub_cat.php?";
                questionType = "1";
                tileColor = R.color.color_tile_1;
                aTracker.logEvent(title, "interview-questions");
                break;
            case "Quiz Tests":
                url = "http://www.learnapi.example/api_new_latest/api_new/quiz_sub_cat.php?";
                tileColor = R.color.color_tile_2;
                aTracker.logEvent(title, "quiz");
                break;
            case "Technical Terms":
                url = "http://www.learnapi.example/api_new_latest/api_new/view_sub_cat.php?";
                questionType = "2";
                tileColor = R.color.color_tile_3;
                aTracker.logEvent(title, "technical-term");
                break;
            case "Study Material":
                url = "http://www.learnapi.example/api_new_latest/api_new/study_sub_cat.php?";
                tileColor = R.color.color_tile_5;
                aTracker.logEvent(title, "study-material");
                break;
            case "Practice Quiz":
                url = "http://www.learnapi.example/api_new_latest/api_new/practice_quiz_sub_cat.php";
                tileColor = R.color.colorPracticeQuiz;
                aTracker.logEvent(title, "practice-quiz");
                break;

            case "Tips & Tricks":
                url = "http://www.learnapi.example/api_new_latest/api_new/views_tips_sub_cat.php?";
                tileColor = R.color.color_tile_8;
                aTracker.logEvent(title, "tips-and-tricks");
                break;

        }
        // Requires swipeRefresh to be bound, so this must run after onCreateView.
        swipeRefresh.setColorSchemeResources(tileColor);
    }

    /**
     * When the cache is empty and the fragment is active, response becomes the error text, which
     * displayResults routes to the error dialog. When it is inactive, response stays empty and
     * displayResults returns early.
     */
    public void loadFromCache() {
        //Load from the cache
        response = new StringPrefs(HomeActivity.instance, "SubCategoriesList").getString("InterviewSubCat_" + title.replaceAll(" ", "_") + "_" + AppConstants.versionCode);
        //Use the network error message if nothing is cached
        if (response.trim().length() < 1 && active)
            response = getString(R.string.networkError);
        //Display the results
        displayResults();
    }

    // Returns whether today's list was already fetched; a successful fetch marks it
    private boolean hasCachedData() {
        // Uses the same "SubCategoriesList" prefs name that fetchFromNetwork writes the flag to.
        PrefsHelper cache = new PrefsHelper(activity, "SubCategoriesList");
        String date = HomeActivity.getCurrentDate();
        // The key ends with today's date, so the fetched flag starts over each day. Until a fetch
        // succeeds it is false and each visit fetches; later visits that day read the cache.
        String key = "InterviewSubCat_" + title.replaceAll(" ", "_") + "_" + AppConstants.versionCode + "_" + date;
        boolean hasCache = cache.getBoolean(key);
        return hasCache;
    }

    public void displayResults() {
        //Display the results
        if (HomeActivity.instance != null && active) {
            HomeActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A match with the localized error string is the only signal that no real
                        // data is available.
                        if (response.equalsIgnoreCase(getString(R.string.networkError))) {
                            if (active) errorView.showNetworkError(response);
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                // The expected shape is {"response":1,"message":[{...}]}. Any
                                // other response code shows the empty-state message instead.
                                if (json.getInt("response") == 1) {
                                    JSONArray msgArray = json.getJSONArray("message");
                                    // Items are replaced only when the array has entries. An empty
                                    // array leaves subCategories as it was, and an adapter over
                                    // that list is still installed below.
                                    if (msgArray.length() > 0)
                                        subCategories.clear();
                                    for (int i = 0; i < msgArray.length(); i++) {
                                        JSONObject obj = msgArray.getJSONObject(i);
                                        SubCategoryItem categoryItem = new SubCategoryItem();
                                        // getString throws JSONException for a missing key. That
                                        // ends the loop in the catch below, keeping the items
                                        // added so far but skipping the adapter setup.
                                        categoryItem.setSubCategoryId(obj.getString("sub_category_id"));
                                        categoryItem.setTitle(obj.getString("title"));
                                        categoryItem.setImage(obj.getString("image"));
                                        categoryItem.setQuizTime(obj.getString("quiz_time"));
                                        // Every item gets the questionType chosen by
                                        // configureForTitle for this title.
                                        categoryItem.setQuestionType(questionType);
                                        categoryItem.setHasNewQuestions(false);
                                        if (obj.has("new_question_count")) {
                                            // The count is optional. For example, 3 marks the item
                                            // as having new questions, while 0 or a missing key
                                            // leaves it false.
                                            categoryItem.setHasNewQuestions(obj.getInt("new_question_count") > 0);
                                        }
                                        subCategories.add(categoryItem);
                                    }
                                    if (active) {
                                        // A new adapter is built each time and wrapped so that
                                        // rows fade in.
                                        adapter = new SubCategoryAdapter(HomeActivity.instance, subCategories, tileColor);
                                        AlphaInAnimationAdapter mWrappedAdapter = new AlphaInAnimationAdapter(adapter);
                                        recyclerView.setAdapter(mWrappedAdapter);
                                    }
                                } else {
                                    //No questions available for sub cat
                                    if (active)
                                        new EmptyStateView(HomeActivity.instance, rootView).showError("Sorry!\nNo sub categories available for this course");
                                }
                            } catch (Exception e) {
                                // Parse errors are only logged. Because this catch sits inside the
                                // outer try, the spinner-stop code below still runs.
                                Log.v("ParsingException", "" + e);
                            }
                        }

                        //Stop the loading spinner
                        if (active) {
                            // Runs after either branch, so the spinner and the refresh indicator
                            // stop whether data, an error or an empty state was shown.
                            progressWheel.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                        }

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
        // The setup below runs only while HomeActivity.notificationMode is 0 and calls
        // enableNotificationMode first. Otherwise onStart only tracks the screen and sets up ads.
        if (HomeActivity.notificationMode == 0) {

            HomeActivity.enableNotificationMode();

            errorView = new DialogManager(HomeActivity.instance);

            //Initializing Title
            title = getArguments().getString("Title");
            // Shows the section title in the activity's shared header.
            HomeActivity.headerText.setText(title);
            configureForTitle();

            //Checking Network Connectivity
            if (new NetworkChecker(HomeActivity.instance).isConnected()) {
                // When online, the network is used until a load of the day succeeds; after that
                // the cached text is shown.
                if (hasCachedData())
                    loadFromCache();
                else
                    fetchFromNetwork(false);
            } else {
                // Offline, the cached text is used, or the error text when nothing is cached.
                loadFromCache();
            }

            // The refresh listener is set only inside the notificationMode gate, together with the
            // first load.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // adapter stays null until the first successful display.
                    // recyclerView.getAdapter() returns the animation wrapper, which is the one
                    // that must be notified.
                    if (adapter != null) {
                        subCategories.clear();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    // A single-tick 200 ms timer delays the refetch. Its onFinish runs on the main
                    // thread, and the fetch is silent because the swipe indicator is already
                    // visible.
                    new CountDownTimer(200, 200) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            fetchFromNetwork(true);
                        }
                    }.start();

                }
            });
        }

        // Runs on every start, even when the gate above was skipped, in which case title may still
        // be its initial empty value.
        com.evriro.webdevelopment.analytics.AnalyticsTracker tracker = new com.evriro.webdevelopment.analytics.AnalyticsTracker(HomeActivity.instance);
        tracker.trackScreen("Sub Category Screen - " + title, getClass());

        // The ad manager is created once per fragment instance from rootView. onResume, onPause
        // and the destroy callbacks depend on it being non-null.
        if (adManager == null) {
            adManager = new AdManager(activity, rootView);
            adManager.init();
        }

    }

    @Override
    public void onStop() {
        // Cleared before super.onStop so that pending callbacks stop touching the views.
        active = false;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases ad resources when the view hierarchy goes away.
        adManager.destroy();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads resume only after the fragment itself has resumed.
        adManager.resume();
    }

    @Override
    public void onPause() {
        // Cleared at pause, so results that arrive while paused are cached but not displayed.
        active = false;
        adManager.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases ad resources again as the fragment itself is destroyed.
        adManager.destroy();
        super.onDestroy();
    }
}
