/*
 * Fetches a blog list from the server, parses each entry into a BlogModel, shows their titles, and
 * a tapped row replaces the current fragment with that blog's detail. loadBlogs first shows any
 * JSON stored under the "BlogListing" preference, then, only when online, requests a fresh copy. A
 * fresh response is stored and shown only if it parses, and it is shown on the UI thread.
 * showBlogs replaces the blogs field and the adapter rows together, so a tap position indexes the
 * same list the titles came from. resetListing blanks the stored copy, so the next load shows
 * nothing until the network answers.
 */
package com.evriro.webdevelopment.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evriro.webdevelopment.fragments.BlogDetailFragment;
import com.evriro.webdevelopment.models.BlogModel;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.FragmentNavigator;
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

/** Lists the blogs (kept copy first, then the server's) and opens a tapped one in BlogDetailFragment. */
public class BlogListingActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Replaced as a whole by showBlogs and read by the row tap; it starts empty, and the list view
     * has no rows until showBlogs runs.
     */
    ArrayList<BlogModel> blogs = new ArrayList<>();
    PrefsHelper prefs;

    /**
     * Writes an empty string instead of removing the key; loadBlogs trims the value and treats
     * length zero as nothing stored.
     */
    public static void resetListing(Context context) {
        new PrefsHelper(context, "BlogListing").putString("BlogListing", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_listing);
        ToolbarHelper.setupToolbar(this, "Blogs 360", true);
        prefs = new PrefsHelper(this, "BlogListing");

        listView = (ListView) findViewById(R.id.listBlogs);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter built in showBlogs, whose rows match blogs
                // one for one.
                FragmentNavigator.replaceFragment(getSupportFragmentManager(),
                        BlogDetailFragment.newInstance(blogs.get(position)));
            }
        });

        loadBlogs();
    }

    private void loadBlogs() {
        // Trimming makes a stored value of only spaces count as nothing stored.
        final String kept = prefs.getString("BlogListing").trim();
        if (kept.length() > 0) {
            showBlogs(parseBlogs(kept));
        }

        // Offline with a stored copy, that copy is already on screen, so no toast is shown;
        // offline with nothing stored, the connection error is shown instead.
        if (!new NetworkChecker(this).isConnected()) {
            if (kept.length() < 1) {
                Toast.makeText(this, getString(R.string.connectionError), Toast.LENGTH_LONG).show();
            }
            return;
        }

        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("app_type", AppConstants.versionCode));
        // OkHttp runs this callback off the main thread, so the list view is only touched through
        // runOnUiThread.
        new ApiRequest("http://www.learnhub.example/api_new_latest/api_new/view_news_blogs.php", params).executeGet(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("BlogListingFailure", "" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status closes the response and keeps what is already on screen and
                // in preferences.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                String json = response.body().string();
                final ArrayList<BlogModel> list = parseBlogs(json);
                // Storing only JSON that parses means a later offline start never reads back a
                // failed payload.
                if (list != null) {
                    prefs.putString("BlogListing", json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBlogs(list);
                        }
                    });
                }
            }
        });
    }
    private static ArrayList<BlogModel> parseBlogs(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Any result other than 1 counts as failure; a missing field or bad JSON throws and is
            // caught below, so callers get null and never a partial list.
            if (object.getInt("result") != 1) {
                return null;
            }
            JSONArray array = object.getJSONArray("msg");
            ArrayList<BlogModel> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                BlogModel blog = new BlogModel();
                // optString returns an empty string for a missing key instead of throwing, so one
                // incomplete entry doesn't drop the whole list.
                blog.marketingId = obj.optString("marketing_id");
                blog.title = obj.optString("marketing_title");
                blog.image = obj.optString("marketing_image");
                blog.setDate(obj.optString("marketing_date"));
                list.add(blog);
            }
            return list;
        } catch (Exception e) {
            Log.d("ExcBlogListing", "" + e);
            return null;
        }
    }

    private void showBlogs(ArrayList<BlogModel> list) {
        // A null list means parsing failed, and isFinishing stops a late network callback from
        // setting an adapter on a closing screen.
        if (list == null || isFinishing()) {
            return;
        }
        blogs = list;
        ArrayList<String> titles = new ArrayList<>();
        for (BlogModel blog : blogs) {
            titles.add(blog.title);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar acts as back; the event is still passed to super and its result
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
