/*
 * Shows the user's badges in a full-screen dialog. The static fetchBadgeInfo can be called from
 * any activity before the dialog opens: it loads the preferences copy saved under "BadgeInfo" into
 * the shared static badgeJson, then fetches a new copy in the background. When the dialog starts,
 * it reveals the silver, gold and bronze images one at a time on 300 ms timers, then parses
 * badgeJson into Badge items for the RecyclerView. Refresh fetches again and repopulates on the UI
 * thread whether the request succeeds or fails. isActive is true between onStart and onStop, and
 * view updates are skipped while it is false.
 */
package com.evriro.webdevelopment.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evriro.webdevelopment.adapters.BadgeAdapter;
import com.evriro.webdevelopment.fonts.FontUtils;
import com.evriro.webdevelopment.models.Badge;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.PrefsHelper;

import jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import evriro.webdevelopment.R;

public class BadgesFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Shared by the static fetch and every dialog instance; populateBadges only ever parses this
     * string. While it is still empty, new JSONObject("") throws, so the no-data layout is shown
     * until a cached or fetched copy arrives.
     */
    public static String badgeJson = "";
    android.support.v7.app.AppCompatActivity activity;
    Toolbar toolbar;
    RecyclerView recyclerView;
    BadgeAdapter adapter;
    ArrayList<Badge> badges = new ArrayList<>();
    /**
     * Values 1 to 3 pick which image the next timer reveals, and 4 or more means the reveal is
     * finished. The field is never reset, so a dialog that is started again after a stop skips
     * straight to populating the list.
     */
    int animationStep = 1;
    boolean isActive = true;
    ImageView imgSilver, imgGold, imgBronze;
    RelativeLayout noDataLayout;
    Button refreshButton;
    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;

    public static DialogFragment newInstance() {

        return new BadgesFragment();
    }

    // Reveals one badge every 300 ms, then fills the list
    private void animateBadges() {

        // Three timer rounds come first: step 1 silver, step 2 gold, step 3 bronze. So the list is
        // filled about 900 ms after onStart.
        if (animationStep >= 4) {

            populateBadges();

        } else {


            final Animation animationZoomInOvershoot = AnimationUtils.loadAnimation(
                    activity, R.anim.zoom_in_overshoot_badge);

            // Duration and interval are both 300 ms, so only onFinish matters. Each step starts
            // the next from onFinish, which makes every reveal wait for the one before it.
            new CountDownTimer(300, 300) {
                public void onFinish() {

                    switch (animationStep) {
                        case 1:
                            imgSilver.setVisibility(View.VISIBLE);
                            imgSilver.startAnimation(animationZoomInOvershoot);
                            break;
                        case 2:
                            imgGold.setVisibility(View.VISIBLE);
                            imgGold.startAnimation(animationZoomInOvershoot);
                            break;
                        case 3:
                            imgBronze.setVisibility(View.VISIBLE);
                            imgBronze.startAnimation(animationZoomInOvershoot);
                            break;
                    }

                    // Must be incremented before the recursive call, or the same step would repeat
                    // forever and the list would never be filled.
                    animationStep++;
                    animateBadges();
                }

                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    private void setupToolbar() {

        // Makes the dialog's toolbar the host activity's support action bar, so the up arrow is
        // shown and its home item can dismiss the dialog.
        activity.setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void populateBadges() {

        try {

            // Cleared first because refresh and the failure path call this again; without it, the
            // badges would be listed twice.
            badges.clear();

            JSONObject object = new JSONObject(badgeJson);
            // Expects {"response":1,"message":[{"badge_title":...,"badge_desc":...}]}. Any other
            // response value shows the no-data layout. A missing key throws and falls into the
            // catch below.
            if (object.getInt("response") == 1) {

                JSONArray array = object.getJSONArray("message");

                for (int i = 0; i < array.length(); i++) {

                    JSONObject obj = array.getJSONObject(i);

                    Badge badge = new Badge();
                    badge.title = obj.getString("badge_title");
                    badge.description = obj.getString("badge_desc");

                    // The title is matched after trim and lower-casing, so " Gold " gets the gold
                    // image. A title other than these three gets no imageRes set here but is still
                    // added.
                    switch (badge.title.trim().toLowerCase()) {
                        case "bronze":
                            badge.imageRes = R.drawable.ic_badge_bronze;
                            break;
                        case "silver":
                            badge.imageRes = R.drawable.ic_badge_silver;
                            break;
                        case "gold":
                            badge.imageRes = R.drawable.ic_badge_gold;
                            break;
                    }

                    badges.add(badge);
                }

                // The badges list is filled even when the dialog has stopped; only the view
                // changes are skipped.
                if (isActive) {

                    recyclerView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);

                    // Builds a new adapter on every call and wraps it so the rows fade in.
                    adapter = new BadgeAdapter(activity, badges);
                    AlphaInAnimationAdapter wrapperAdapter = new AlphaInAnimationAdapter(adapter);
                    recyclerView.setAdapter(wrapperAdapter);
                }

            } else {

                if (isActive) {

                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // Any parse failure, including an empty badgeJson, ends up showing the no-data layout.
            Log.d("ExcAdapterFill", "" + e);
            if (isActive) {

                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static so it can prime the data before the dialog exists. It uses the cached copy at once,
     * then overwrites both badgeJson and the preferences on a successful response. It touches no
     * views, so it is fine that its callback runs off the UI thread.
     */
    public static void fetchBadgeInfo(Activity activity) {

        final PrefsHelper prefs = new PrefsHelper(activity, "BadgeInfo");
        String cached = prefs.getString("BadgeInfo").trim();

        // A trimmed value of length 0 or 1 is treated as no cache, so badgeJson keeps its current
        // value.
        if (cached.length() > 1)
            badgeJson = cached;

        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("app_type", AppConstants.versionCode));

        new ApiRequest("http://www.learning-app.example/api_new_latest/api_new/view_badge_info.php", params).executeGet(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Success
                if (response.isSuccessful()) {

                    // Html.fromHtml drops markup and decodes HTML entities. The result is what
                    // gets stored and later parsed as JSON.
                    String json = Html.fromHtml(response.body().string()).toString();
                    prefs.putString("BadgeInfo", json);
                    badgeJson = json;
                }
                else response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {

                //Failure
                Log.d("Failure", "" + e);
            }
        });
    }

    private void initViews(View view) {

        imgBronze = (ImageView) view.findViewById(R.id.imgBronze);
        imgSilver = (ImageView) view.findViewById(R.id.imgSilver);
        imgGold = (ImageView) view.findViewById(R.id.imgGold);
        // Brought to the front so the gold image draws above the silver and bronze images it
        // overlaps.
        imgGold.bringToFront();

        // Hidden at first; animateBadges makes each one visible in turn.
        imgBronze.setVisibility(View.INVISIBLE);
        imgSilver.setVisibility(View.INVISIBLE);
        imgGold.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // A single space rather than an empty title; the collapsing bar only shows "Badges" once
        // it is fully collapsed.
        toolbar.setTitle(" ");

        noDataLayout = (RelativeLayout) view.findViewById(R.id.relNoData);
        refreshButton = (Button) view.findViewById(R.id.btnRefresh);

        appBar = (AppBarLayout) view.findViewById(R.id.appBar);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTypeface(FontUtils.getTitleTypeface(activity.getAssets()));
        collapsingToolbar.setExpandedTitleTypeface(FontUtils.getTitleTypeface(activity.getAssets()));
        collapsingToolbar.setTitle(" ");

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is 0 when expanded and falls to -(collapsing height - toolbar
                // height) when fully collapsed. For example, 600 px and 168 px give -432, the only
                // offset that shows the title.
                if (verticalOffset == -collapsingToolbar.getHeight() + toolbar.getHeight()) {

                    collapsingToolbar.setTitle("Badges");
                } else {

                    collapsingToolbar.setTitle(" ");
                }
            }
        });
    }

    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            refreshBadges(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fragment_badges, container, false);
        view.setOnClickListener(this);
        initViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be an AppCompatActivity, or this cast throws. The reference is used for
        // the action bar, animations and runOnUiThread.
        this.activity = (android.support.v7.app.AppCompatActivity) context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The home item is the up arrow enabled in setupToolbar, and it closes this dialog.
            case android.R.id.home:
                dismiss();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed because the layout brings its own toolbar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set back to true so a dialog that was stopped and then started again updates its views
        // once more.
        isActive = true;
        setupToolbar();

        animateBadges();

        // Attached in onStart, after initViews has found the button.
        refreshButton.setOnClickListener(refreshListener);
    }

    @Override
    public void onStop() {
        // Cleared before super, so callbacks that arrive after the stop leave the views alone.
        isActive = false;
        super.onStop();
    }

    public void refreshBadges(boolean isManual) {

        final PrefsHelper prefs = new PrefsHelper(activity, "BadgeInfo");
        String cached = prefs.getString("BadgeInfo").trim();

        if (cached.length() > 1)
            badgeJson = cached;

        // Both the list and the no-data layout stay hidden until the callback repopulates them.
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        final ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("app_type", AppConstants.versionCode));

        new ApiRequest("http://www.learning-app.example/api_new_latest/api_new/view_badge_info.php", params).executeGet(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Success
                if (response.isSuccessful()) {

                    String json = Html.fromHtml(response.body().string()).toString();
                    prefs.putString("BadgeInfo", json);
                    badgeJson = json;

                    // The OkHttp callback runs off the main thread, so populateBadges, which
                    // changes views, is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            populateBadges();
                        }
                    });
                } else {

                    response.close();
                    // An HTTP error takes the same path as a network failure, so the UI is
                    // repopulated from whatever badgeJson already holds.
                    onFailure(call, new IOException("Unsuccessful response"));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                //Failure
                Log.d("Failure", "" + e);

                // Without a new answer the kept copy, or else the no-data layout, is shown
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        populateBadges();
                    }
                });
            }
        });
    }
}
