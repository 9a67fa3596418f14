/*
 * Shows the leaderboard as a dialog: a collapsing header with the signed-in user's name, points
 * and picture, and a list of ranked users. onCreateView binds the views and creates the ad helper,
 * which the later lifecycle callbacks rely on. onStart refreshes the header and toolbar, and
 * fetches rankings only while the list is still empty. An online fetch caches the response body in
 * preferences and then parses it, while an offline start parses the cached copy. showRankings
 * fills the shared rankings list and assigns ranks, then builds the adapter on the UI thread;
 * tapping a row closes the dialog and opens that user's profile.
 */
package com.evriro.webdevelopment.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.evriro.webdevelopment.activities.HomeActivity;
import com.evriro.webdevelopment.activities.UserProfileActivity;
import com.evriro.webdevelopment.adapters.RankingAdapter;
import com.evriro.webdevelopment.fonts.FontUtils;
import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRankingRefresher;
import com.evriro.webdevelopment.user.UserRepository;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.CircleImageLoader;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.NetworkChecker;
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

public class LeaderboardFragment extends DialogFragment implements View.OnClickListener {

    /**
     * View references are null until bindViews runs from onCreateView.
     */
    RecyclerView recyclerView;
    TextView emptyText;
    Toolbar toolbar;
    TextView userNameText, userPointsText;
    ImageView userImage;
    UserData currentUser;
    ProgressWheel progressWheel;
    LinearLayout emptyLayout;
    LottieAnimationView lottieHeader;
    com.evriro.webdevelopment.utils.AdManager adHelper;
    /**
     * Written by onStart and onStop and read by bindUserInfo.
     */
    boolean isVisible = true;
    AppCompatActivity activity;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;

    /**
     * Shared between the network callback thread, which fills it in showRankings, and the UI
     * thread, which reads it in the adapter and click handler. onStart treats a non-empty list as
     * already loaded.
     */
    ArrayList<UserData> rankings = new ArrayList<>();

    public static DialogFragment newInstance() {
        LeaderboardFragment fragment = new LeaderboardFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_users_list_ranking, container, false);
        // Registering a listener makes the root view clickable, so taps on it are consumed even
        // though onClick does nothing.
        view.setOnClickListener(this);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adHelper is created in bindViews, so this relies on onCreateView having run first.
        adHelper.resume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an AppCompatActivity, or this cast throws. Everything that uses activity
        // later depends on it.
        activity = (AppCompatActivity) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // This fragment inflates no menu items of its own; it only hides two items the host added,
        // and only when the host is HomeActivity.
        if (activity instanceof HomeActivity) {
            menu.findItem(R.id.action_more).setVisible(false);
            menu.findItem(R.id.itemNotificationMenu).setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home item is the close indicator installed by setupToolbar.
            case android.R.id.home:

                dismiss();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        adHelper.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        adHelper.destroy();
        super.onDestroy();
    }

    public void bindUserInfo() {
        currentUser = new UserRepository(activity).getUser();
        // isVisible is true between onStart() and onStop(), so the header views are written only in that
        // window. The user is still reloaded every time.
        if (isVisible) {
            userNameText.setText(currentUser.getUserName());
            userPointsText.setText(currentUser.getUserPoints() + " pts");
            // An uploaded image name longer than one character after trimming takes priority, for
            // example "a.png". Otherwise a photo URL longer than ten characters is used. If
            // neither applies, the image view is left unchanged.
            if (currentUser.getUserImage().trim().length() > 1)
                new CircleImageLoader().loadImageWithPlaceholder(activity, "http://www.tutorial-site.example/uploads/" + currentUser.getUserImage(), userImage, R.drawable.circle_user_2);
            else if (currentUser.getPhotoUrl().trim().length() > 10)
                new CircleImageLoader().loadImageWithPlaceholder(activity, currentUser.getPhotoUrl(), userImage, R.drawable.circle_user_2);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content is set, which
        // DialogFragment does after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Both network callbacks run off the main thread, so the view changes are posted to the UI
     * thread. The flag does not change what happens here.
     */
    private void stopLoading(final boolean isError, final ProgressWheel progressWheel) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                lottieHeader.cancelAnimation();
                progressWheel.setVisibility(View.GONE);
            }
        });
    }

    private void setupToolbar() {
        // The dialog's toolbar becomes the activity's support action bar, so up/close presses
        // reach onOptionsItemSelected through the options menu.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_dialog_close);
        }
    }

    private void loadRankings() {
        // The progress wheel is shown only on the online path; the offline path never shows it.
        if (new NetworkChecker(activity).isConnected()) {
            progressWheel.setVisibility(View.VISIBLE);
            ArrayList<RequestParam> requestParams = new ArrayList<>();
            requestParams.add(new RequestParam("app_type", AppConstants.versionCode));
            ApiRequest apiRequest = new ApiRequest("http://www.tutorial-site.example/api_new_latest/api_new/view_users.php", requestParams);
            apiRequest.executeGet(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body can be read only once. Html.fromHtml turns the markup into
                        // plain text before it is cached and parsed as JSON.
                        String result = Html.fromHtml(response.body().string()).toString();
                        new PrefsHelper(activity, "UsersRankingList").putString("UsersRankingList", result);
                        // Parsing runs on the OkHttp callback thread; showRankings posts only the
                        // view changes to the UI thread.
                        showRankings(result);
                    }
                    else response.close();
                    stopLoading(false, progressWheel);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("Failure", e + "");
                    stopLoading(true, progressWheel);
                }
            });

        } else {
            // Offline: fall back to the last cached ranking response
            String result = new PrefsHelper(activity, "UsersRankingList").getString("UsersRankingList");
            // Cached text of ten or fewer characters after trimming is ignored, so the list stays
            // empty and no empty-state view is shown.
            if (result.trim().length() > 10)
                showRankings(result);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
        bindUserInfo();
        setupToolbar();
        // An empty result, or a failed parse that leaves the list empty, is retried on the next
        // start.
        if (rankings.size() == 0)
            loadRankings();
        new UserRankingRefresher(activity, isVisible, this).refresh();
    }


    private void bindViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.linNoRecordFound);
        emptyText = (TextView) view.findViewById(R.id.txtMsg);
        emptyText.setText("No leaderboard standings currently for web development.");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        userImage = (ImageView) view.findViewById(R.id.imgUser);
        userNameText = (TextView) view.findViewById(R.id.txtUserName);
        userPointsText = (TextView) view.findViewById(R.id.txtUserPoints);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        lottieHeader = (LottieAnimationView) view.findViewById(R.id.lottieHeader);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBar);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTypeface(FontUtils.getTitleTypeface(activity.getAssets()));
        collapsingToolbar.setExpandedTitleTypeface(FontUtils.getTitleTypeface(activity.getAssets()));
        collapsingToolbar.setTitle(" ");

        // Show the title only once the toolbar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when the header is expanded and becomes negative as it
                // collapses. With a 600px collapsing layout and a 150px toolbar, the title appears
                // only at an offset of -450.
                if (verticalOffset == -collapsingToolbar.getHeight() + toolbar.getHeight())
                    collapsingToolbar.setTitle("Leaderboard");
                else
                    collapsingToolbar.setTitle(" ");
            }
        });

        // Uses getActivity() rather than the field; both refer to the host once onAttach has run.
        adHelper = new com.evriro.webdevelopment.utils.AdManager(getActivity(), view);
        adHelper.init();
    }

    private void showRankings(String result) {
        try {
            int uniqueRank = 1;
            JSONObject mainObject = new JSONObject(result);
            // Any code other than 1 leaves the list as it was, but the UI update below still runs
            // and shows the empty layout if the list is empty.
            int resultCode = mainObject.getInt("result");
            if (resultCode == 1) {
                JSONArray array = mainObject.getJSONArray("msg");
                // The old list is cleared before the loop. If a later entry throws, the list keeps
                // only the rows added before it, and no UI update is posted.
                rankings.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    UserData userModel = new UserData();
                    userModel.setUserId(jsonObject.getString("seo_users_id"));
                    userModel.setUserName(jsonObject.getString("seo_users_name"));
                    userModel.setUserImage(jsonObject.getString("user_image"));
                    // Points arrive as a string. A non-numeric value throws NumberFormatException,
                    // which the catch below handles.
                    userModel.setUserPoints(Integer.parseInt(jsonObject.getString("user_points")));
                    userModel.setUserBadges(jsonObject.getString("user_badges"));
                    rankings.add(userModel);
                }
                // Users with equal points share a rank; the next distinct score gets the next rank
                int count = 0;
                // Ranks follow the array order as received; nothing here sorts by points. For
                // points 90, 90, 70, 70, 50 the ranks are 1, 1, 2, 2, 3.
                for (UserData user : rankings) {
                    if (count == 0) {
                        user.rank = uniqueRank;
                    } else {
                        UserData olderUser = rankings.get(count - 1);
                        if (user.getUserPoints() != olderUser.getUserPoints())
                            uniqueRank++;
                        user.rank = uniqueRank;
                    }
                    rankings.set(count, user);
                    count++;
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built on every call, so a second parse replaces the
                    // displayed list.
                    if (rankings.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        RankingAdapter adapter = new RankingAdapter(activity, rankings, new RankingAdapter.RankingClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The dialog is dismissed before the profile opens. The position
                                // indexes the same rankings list the adapter was given.
                                LeaderboardFragment.this.dismiss();
                                Intent intent = new Intent(activity, UserProfileActivity.class);
                                // Passing UserData as an extra requires it to be Serializable or
                                // Parcelable.
                                intent.putExtra("UserModel", rankings.get(position));
                                activity.startActivity(intent);
                            }
                        });
                        AlphaInAnimationAdapter wrappedAdapter = new AlphaInAnimationAdapter(adapter);

                        recyclerView.setAdapter(wrappedAdapter);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            // JSON and number errors are only logged. The progress wheel is still hidden by the
            // caller, and the previous list display stays.
            Log.d("Exc_", e + "");
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onStop() {
        // Header updates from bindUserInfo stop until the next onStart.
        isVisible = false;
        super.onStop();
    }
}
