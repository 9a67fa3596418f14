/*
 * Shows the signed-in user's points balance and a paged list of point transactions fetched from
 * the server. After a 700 ms delay the cup badge animates in and the first page is requested, and
 * later pages are pulled when the adapter calls loadNextPage. Each successful page response is
 * cached in preferences under its page numbers, and when offline the cached copy is parsed
 * instead. Parsed items collect in one shared list that the adapter displays. currentPage and
 * totalPages track paging, and isActive gates UI updates to the started state.
 */
package com.evriro.webdevelopment.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.evriro.webdevelopment.adapters.TransactionListAdapter;
import com.evriro.webdevelopment.analytics.AnalyticsTracker;
import com.evriro.webdevelopment.fonts.FontUtils;
import com.evriro.webdevelopment.models.PointsItem;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRepository;
import com.evriro.webdevelopment.utils.AdManager;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.EmptyStateView;
import com.evriro.webdevelopment.utils.NetworkChecker;
import com.evriro.webdevelopment.utils.PrefsHelper;
import com.evriro.webdevelopment.utils.ToolbarHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import evriro.webdevelopment.R;

public class PointsTransactionsActivity extends AppCompatActivity implements TransactionListAdapter.TransactionListener {

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    TextView pointsText;
    ImageView cupImage;
    RecyclerView recyclerView;
    TransactionListAdapter adapter;
    ProgressWheel progressWheel;
    UserData userSession;
    AdManager adManager;


    /**
     * Parsed items are only appended here, and the adapter is built over this same list, so adding
     * items and notifying the adapter is enough to show them.
     */
    ArrayList<PointsItem> transactions = new ArrayList<>();

    /**
     * currentPage is the next page to request, starting at 1; totalPages comes from the last
     * parsed response and bounds loadNextPage.
     */
    int totalPages = 1, currentPage = 1;
    /**
     * True from onCreate/onStart until onStop; background callbacks check it so views are not
     * touched while the screen is stopped.
     */
    boolean isActive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_transactions);
        bindViews();
        isActive = true;
        // The session supplies the user id for requests and the balance shown once the badge
        // appears.
        userSession = new UserRepository(this).getUser();
        ToolbarHelper.setupToolbar(this, "", true);
        // Defers the first page load until the badge appears, about 700 ms later.
        startCupAnimation();
        adManager = new AdManager(this);
        adManager.init();
    }

    @Override
    protected void onDestroy() {
        adManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        adManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
        AnalyticsTracker tracker = new AnalyticsTracker(this);
        // Counts a screen view on every resume, not just on creation.
        tracker.trackScreen("Points Listing Screen", getClass());
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        isActive = false;
        super.onStop();
    }

    /**
     * Requests page currentPage, either from the offline cache or from the network callback, and
     * hands the body to parseTransactions; the given wheel is hidden when loading ends.
     */
    private void loadTransactions(final ProgressWheel progressBar) {
        NetworkChecker checker = new NetworkChecker(this);
        if (!checker.isConnected()) {
            // Offline: fall back to the cached copy of this page
            PrefsHelper helper = new PrefsHelper(PointsTransactionsActivity.this, "TxnListing");
            // The key pairs the page number with totalPages as known at call time, e.g. page 2 of
            // 3 reads TxnListing_2_3.
            String response = helper.getString("TxnListing_" + currentPage + "_" + totalPages);
            Log.d("OfflineTxn", response);
            // Only a cached body containing a success flag is parsed; anything else hides the
            // wheel and shows the connection error.
            if (response.contains("\"response\": 1")) parseTransactions(response, progressBar);
            else {
                progressBar.setVisibility(View.GONE);
                EmptyStateView stateView = new EmptyStateView(this);
                stateView.showError(getString(R.string.connectionError));
            }
            return;
        }


        progressBar.setVisibility(View.VISIBLE);

        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("seo_users_id", userSession.getUserId()));
        params.add(new RequestParam("page_no", "" + currentPage));
        params.add(new RequestParam("app_type", AppConstants.versionCode));


        ApiRequest request = new ApiRequest("http://www.app-server.example/api_new_latest/api_new/user_transactions.php?", params);
        request.executeGet(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Html.fromHtml turns the body into plain text before it is cached and parsed.
                    final String tempResponse = Html.fromHtml(response.body().string()).toString();
                    PrefsHelper helper = new PrefsHelper(PointsTransactionsActivity.this, "TxnListing");
                    // Cached before parsing, while currentPage and totalPages are not yet
                    // advanced, so the key matches the one the offline branch builds for the same
                    // page.
                    helper.putString("TxnListing_" + currentPage + "_" + totalPages, tempResponse);
                    // The list is shown by the adapter, so it changes only on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseTransactions(tempResponse, progressBar);
                        }
                    });
                } else {
                    response.close();
                    // A non-success status and a network failure both end with the generic network
                    // error.
                    finishLoading(true, progressBar);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Failure", e + "");
                finishLoading(true, progressBar);
            }
        });
    }

    /**
     * For a response whose response field is 1, appends every item, refreshes the list and
     * advances the page; any other code only refreshes the list.
     */
    private void parseTransactions(String response, ProgressWheel progressBar) {
        try {
            Log.d("ResponseTxn", response);
            JSONObject object = new JSONObject(response);
            int responseCode = object.getInt("response");

            if (responseCode == 1) {
                // Re-read on every page, so the bound used by loadNextPage follows the server's
                // latest count.
                totalPages = object.getInt("total_page");
                JSONArray transactionList = object.getJSONArray("data");

                for (int i = 0; i < transactionList.length(); i++) {
                    JSONObject transactionItem = transactionList.getJSONObject(i);

                    PointsItem item = new PointsItem();
                    item.id = transactionItem.getString("txn_id");
                    item.points = transactionItem.getString("txn_points");
                    item.setDate(transactionItem.getString("txn_date_time"));
                    item.type = transactionItem.getString("txn_type");
                    item.setFlag(transactionItem.getString("txn_flag"));

                    transactions.add(item);
                }

                showTransactions();

                // With total_page 3, parsing pages 1, 2 and 3 moves currentPage to 2, 3 and then
                // 4, after which loadNextPage sees 4 > 3 and stops requesting.
                if (currentPage <= totalPages) currentPage++;
            } else {
                showTransactions();
            }
        } catch (Exception e) {
            Log.v("TxnApiException", e + "");
            finishLoading(true, progressBar);
            return;
        }
        finishLoading(false, progressBar);
    }

    /**
     * Posted to the UI thread because the network callbacks also reach it; while the activity is
     * stopped, the wheel and error are left untouched.
     */
    private void finishLoading(final boolean showError, final ProgressWheel progressBar) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    progressBar.setVisibility(View.GONE);
                    if (showError) {
                        EmptyStateView view = new EmptyStateView(PointsTransactionsActivity.this);
                        view.showError(getString(R.string.networkError));
                    }
                }
            }
        });
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pointsText = (TextView) findViewById(R.id.txtValuePoints);
        cupImage = (ImageView) findViewById(R.id.imgPointsCup);
        // Hidden until startCupAnimation reveals it with the zoom animation.
        cupImage.setVisibility(View.INVISIBLE);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        appBar = (AppBarLayout) findViewById(R.id.appBar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTypeface(FontUtils.getTypeface(getAssets()));
        collapsingToolbar.setExpandedTitleTypeface(FontUtils.getTypeface(getAssets()));

        // Show the title only once the toolbar is fully collapsed
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fully collapsed means the offset equals minus the difference of the two heights,
                // e.g. a 300 px collapsing bar and a 56 px toolbar give -244; any other offset
                // blanks the title with a single space.
                if (verticalOffset == -collapsingToolbar.getHeight() + toolbar.getHeight()) {
                    collapsingToolbar.setTitle("Points History");
                } else {
                    collapsingToolbar.setTitle(" ");
                }
            }
        });
    }

    private void startCupAnimation() {
        // A single 700 ms interval: onTick does nothing and all work happens in onFinish.
        new CountDownTimer(700, 700) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                cupImage.setVisibility(View.VISIBLE);
                cupImage.startAnimation(AnimationUtils.loadAnimation(PointsTransactionsActivity.this, R.anim.zoom_in_overshoot_badge));

                // The balance comes from the stored session, not from the transaction response.
                pointsText.setText(userSession.getUserPoints() + " Pts");
                loadTransactions(progressWheel);
            }
        }.start();
    }

    /**
     * On the first non-empty result, builds the adapter and wraps it in a fade-in adapter; on
     * later pages it only notifies the existing one, which already holds the shared list.
     */
    private void showTransactions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isActive) {
                    if (transactions.size() > 0) {
                        if (adapter != null) recyclerView.getAdapter().notifyDataSetChanged();
                        else {
                            adapter = new TransactionListAdapter(PointsTransactionsActivity.this, transactions, PointsTransactionsActivity.this);
                            jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter wrappedAdapter = new jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter(adapter);
                            recyclerView.setAdapter(wrappedAdapter);
                        }
                    } else {
                        // When nothing has been parsed, an empty-state message is shown instead of
                        // the list.
                        EmptyStateView stateView = new EmptyStateView(PointsTransactionsActivity.this);
                        if (transactions.size() == 0) {
                            stateView.showError("Oops!\nYou haven't earned any points yet");
                        } else {
                            stateView.hideEmptyState();
                        }
                    }
                }

            }
        });
    }


    /**
     * Called by the adapter with its own wheel; the decision uses this activity's currentPage
     * field, and once that passes totalPages the wheel is hidden and no request is made.
     */
    @Override
    public void loadNextPage(int currentPage, ProgressWheel progressBar) {
        if (this.currentPage <= totalPages) {
            progressBar.setVisibility(View.VISIBLE);
            loadTransactions(progressBar);
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }
}
