/*
 * Fetches key terms as raw JSON into a static string and a preference, and lists them as "title —
 * description" rows. preloadKeyTerms can run before this screen opens: it seeds keyTerms from the
 * stored copy, then overwrites both on any successful response. onCreate uses the static string
 * when it holds more than one non-space character, else it falls back to the preference. A screen
 * opened before the request returns therefore shows the last stored copy.
 */
package com.evriro.webdevelopment.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;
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

/** Lists the kept key terms; preloadKeyTerms fetches and keeps them. */
public class KeyTermsActivity extends AppCompatActivity {

    /**
     * Shared between the background callback and onCreate; it holds the unparsed response body,
     * not rows.
     */
    public static String keyTerms = "";

    public static void preloadKeyTerms(Context context) {
        final PrefsHelper prefs = new PrefsHelper(context, "KeyTerms");
        String cached = prefs.getString("KeyTerms").trim();
        // A length above one skips both an empty value and a single leftover character.
        if (cached.length() > 1)
            keyTerms = cached;

        ArrayList<RequestParam> params = new ArrayList<>();
        // Both parameters send the same version code value.
        params.add(new RequestParam("category_id", AppConstants.versionCode));
        params.add(new RequestParam("app_type", AppConstants.versionCode));

        new ApiRequest("http://www.learnhub.example/api_new_latest/api_new/view_key_terms.php", params).executeGet(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any successful body is stored without checking that it parses; onCreate's parser
                // then meets a bad one and shows the no-data text.
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    prefs.putString("KeyTerms", json);
                    keyTerms = json;
                }
                else response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("KeyTermsFailure", "" + e);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_terms);
        ToolbarHelper.setupToolbar(this, "Key Terms & Concepts", true);

        String json = keyTerms.trim().length() > 1 ? keyTerms : new PrefsHelper(this, "KeyTerms").getString("KeyTerms");
        ArrayList<String> rows = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            // Only response 1 yields rows; any other value or a parse error leaves rows empty.
            if (object.getInt("response") == 1) {
                JSONArray array = object.getJSONArray("message");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    rows.add(obj.optString("key_term_title") + " — " + obj.optString("key_term_description"));
                }
            }
        } catch (Exception e) {
            Log.d("ExcKeyTerms", "" + e);
        }

        ListView listView = (ListView) findViewById(R.id.listKeyTerms);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Exactly one of the list and the no-data text is visible, chosen by whether any row was
        // parsed.
        findViewById(R.id.txtNoData).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
