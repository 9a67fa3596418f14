/*
 * Shows one blog post in a full-screen dialog, built from a BlogModel passed as a serialized
 * argument. onStart fills the title, date and header image from the model. It then renders the
 * preferences copy if a successful fetch for this marketingId was marked today, and fetches from
 * the network otherwise. loadBlog covers three cases: offline (cached copy or an error view),
 * fetch (store, mark, render), and cache only. showBlogContent parses the JSON and loads the
 * post's HTML into the web view, whose links are handed to other apps through intents. Pulling to
 * refresh always refetches, and the ad manager follows the resume, pause and destroy callbacks.
 */
package com.evriro.webdevelopment.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.evriro.webdevelopment.activities.HomeActivity;
import com.evriro.webdevelopment.models.BlogModel;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.utils.AdManager;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.CustomWebView;
import com.evriro.webdevelopment.utils.EmptyStateView;
import com.evriro.webdevelopment.utils.NetworkChecker;
import com.evriro.webdevelopment.utils.PrefsHelper;
import com.evriro.webdevelopment.utils.ToolbarHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import evriro.webdevelopment.R;

public class BlogDetailFragment extends DialogFragment implements View.OnClickListener {

    android.support.v7.app.AppCompatActivity activity;
    Toolbar toolbar;
    ProgressWheel progressWheel;
    TextView txtBlogTitle, txtBlogDate;
    ImageView imgBlog;
    SwipeRefreshLayout swipeRefresh;
    CustomWebView webView;
    BlogModel blogModel;
    AdManager adManager;
    /**
     * Guards the web view update in showBlogContent, since a response can arrive after onStop.
     */
    boolean isActive = true;

    /**
     * The model is kept in the arguments so it survives the fragment being recreated; onStart
     * reads it back.
     */
    public static DialogFragment newInstance(BlogModel blogModel) {
        DialogFragment fragment = new BlogDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("BlogModel", blogModel);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * fromNetwork chooses between fetching and rendering the cache. showLoader true means the
     * swipe spinner is already showing, so the toolbar wheel is shown only when it is false. For
     * example, onStart without a cache passes (true, false) and shows the wheel, while a pull
     * passes (true, true) and does not.
     */
    private void loadBlog(boolean fromNetwork, boolean showLoader) {

        // Read first because the offline branch needs it. readCachedBlog returns "{}" when nothing
        // usable is stored.
        final String cachedBlog = readCachedBlog();

        NetworkChecker checker = new NetworkChecker(activity);

        if (!checker
                .isConnected()) {

            Log.d("OfflineBlog", cachedBlog);

            // readCachedBlog has already replaced anything without "result":1 by "{}", so this is
            // false only when no usable copy exists.
            if (cachedBlog.contains("\"result\":1")) {

                showBlogContent(cachedBlog);
            } else {

                EmptyStateView view = new EmptyStateView(activity);
                view.showError(getString(R.string.connectionError));
            }
            // The offline branch has no callback, so the swipe spinner is stopped here.
            swipeRefresh.setRefreshing(false);
        } else {

            if (fromNetwork) {

                if (!showLoader)
                    progressWheel.setVisibility(View.VISIBLE);

                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("marketing_id", blogModel.marketingId));
                params.add(new RequestParam("app_type", AppConstants.versionCode));

                new ApiRequest("http://www.learning-app.example/api_new_latest/api_new/view_news_blogs.php?", params).executeGet(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // Both loaders are hidden before the response is checked, so an HTTP error
                        // stops them too.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressWheel.setVisibility(View.GONE);
                                swipeRefresh.setRefreshing(false);
                            }
                        });

                        //Success
                        if (response.isSuccessful()) {

                            // The raw body is stored and rendered without changes.
                            String responseJson = response.body().string();

                            Log.d("Response", responseJson);

                            final PrefsHelper prefs = new PrefsHelper(activity, "BlogDetail");
                            prefs.putString("BlogDetail_" + blogModel.marketingId, responseJson);
                            // Two entries are written: "BlogDetail_<id>" holds the JSON, and
                            // "BlogDetail_<id>_<date>" marks it fetched on that date. isCached
                            // reads the same dated key, so on a new date the post is fetched
                            // again.
                            prefs.putBoolean("BlogDetail_" + blogModel.marketingId + "_" + HomeActivity.getCurrentDate(), true);

                            // Called on the OkHttp thread; showBlogContent parses here and posts
                            // only the web view work to the UI thread.
                            showBlogContent(responseJson);
                        } else {

                            response.close();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                        //Failure
                        Log.d("Failure", "" + e);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressWheel.setVisibility(View.GONE);
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                    }
                });
            } else {

                // The cached value may be "{}". In that case getInt("result") throws inside
                // showBlogContent, which logs it, and nothing is rendered.
                Log.d("OfflineBlog", cachedBlog);
                showBlogContent(cachedBlog);
            }
        }
    }

    private void setupToolbar() {

        activity.setSupportActionBar(toolbar);
        ToolbarHelper.applyTitleFont(activity, toolbar);

        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The close icon stands in for the up arrow; the home item it produces dismisses the
            // dialog.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_dialog_close);
        }
    }

    private String readCachedBlog() {

        PrefsHelper prefs = new PrefsHelper(activity, "BlogDetail");
        String cached = prefs.getString("BlogDetail_" + blogModel.marketingId);

        // Any value without "result":1, including an empty stored value, becomes "{}" so that
        // callers always get a JSON object string.
        if (!cached.contains("\"result\":1"))
            cached = "{}";

        return cached;
    }

    // Tells whether this blog was already fetched today; a successful fetch marks it
    private boolean isCached() {

        boolean cached;

        PrefsHelper prefs = new PrefsHelper(activity, "BlogDetail");
        String cachedDate = HomeActivity.getCurrentDate();

        cached = prefs.getBoolean("BlogDetail_" + blogModel.marketingId + "_" + cachedDate);

        return cached;
    }

    private void initViews(View view) {

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("Blogs 360");

        // The progress wheel sits inside the toolbar layout, so it is looked up from the toolbar
        // rather than the root view.
        progressWheel = (ProgressWheel) toolbar.findViewById(R.id.progressWheel);
        progressWheel.setVisibility(View.GONE);

        txtBlogTitle = (TextView) view.findViewById(R.id.txtBlogTitle);
        txtBlogDate = (TextView) view.findViewById(R.id.txtBlogDate);
        imgBlog = (ImageView) view.findViewById(R.id.imgBlog);
        webView = (CustomWebView) view.findViewById(R.id.webView);

        // Given the root view to set up its ad views; it is paused, resumed and destroyed
        // alongside this fragment.
        adManager = new AdManager(activity, view);
        adManager.init();
    }

    private void showBlogContent(final String responseJson) {

        try {

            JSONObject object = new JSONObject(responseJson);
            // Expects {"result":1,"msg":{"marketing_description":"<html>"}}. Any other result
            // leaves the web view unchanged, and a parse error is logged in the catch below.
            if (object.getInt("result") == 1) {

                final JSONObject obj = object.getJSONObject("msg");
                final String description = obj.getString("marketing_description");

                activity.runOnUiThread(new Runnable() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void run() {

                        // The response may come after onStop; the web view is then left alone.
                        if (isActive) {

                            webView.getSettings().setDefaultTextEncodingName("utf-8");
                            // The description is loaded as HTML text with no base URL, decoded as
                            // UTF-8.
                            webView.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    try {
                                        Log.d("RecdUrl", url);
                                        String mCurrentAction;
                                        // mailto links open a send action, tel links open the
                                        // dialer, and anything else opens a view action. For
                                        // example, "tel:123" opens the dialer with that number.
                                        // Returning true means the web view never navigates away
                                        // from the post itself.
                                        if (url.startsWith("mailto:")) {
                                            mCurrentAction = Intent.ACTION_SENDTO;
                                        } else {
                                            if (url.startsWith("tel:")) {
                                                mCurrentAction = Intent.ACTION_DIAL;
                                            } else {
                                                mCurrentAction = Intent.ACTION_VIEW;
                                            }
                                        }
                                        Uri mCurrentUri = Uri.parse(url);
                                        Intent mCurrentIntent = new Intent(mCurrentAction, mCurrentUri);
                                        startActivity(mCurrentIntent);
                                    } catch (Exception e) {
                                        Log.d("Exc_WebView", "" + e);
                                    }

                                    return true;
                                }
                            });
                        }
                    }
                });
            }

        } catch (Exception e) {
            Log.d("ExcBlog_", "" + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fragment_blog_detail, container, false);
        view.setOnClickListener(this);
        initViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (android.support.v7.app.AppCompatActivity) context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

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
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        isActive = true;

        // Read at every start, before anything that uses blogModel runs. Both the header and
        // loadBlog need marketingId and the other fields.
        blogModel = (BlogModel) getArguments().getSerializable("BlogModel");
        setupToolbar();

        txtBlogDate.setText(blogModel.getDate().trim());
        txtBlogTitle.setText(blogModel.title.trim());

        // The image name from the model is appended to the server's uploads path and loaded into
        // the header.
        Glide.with(activity).load("http://www.learning-app.example/uploads/" + blogModel.image).into(imgBlog);
        swipeRefresh.setColorSchemeResources(R.color.color_tile_7);

        // A pull always refetches, whether or not today's copy is cached.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBlog(true, true);
            }
        });

        // A copy fetched today is rendered without a network call; otherwise the post is fetched
        // with the toolbar wheel showing.
        if (isCached()) {

            loadBlog(false, false);
        } else {

            loadBlog(true, false);
        }
    }

    @Override
    public void onStop() {
        isActive = false;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ad views are resumed and paused with the fragment, and destroyed in onDestroy.
        adManager.resume();
    }

    @Override
    public void onPause() {

        adManager.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        adManager.destroy();

        Log.d("IsDestroyed", "yes");

        // Records a quit under "BlogDetailQuitCount" through AdManager.trackCount.
        AdManager.trackCount(activity, true, "BlogDetailQuitCount", 1);

        super.onDestroy();
    }
}
