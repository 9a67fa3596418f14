/*
 * refresh returns at once when no user is signed in. Otherwise it sends an OkHttp GET for the user
 * list. The callback runs on a background thread and passes the body to storeRanking. storeRanking
 * walks the list in server order, finds the signed-in user, stores that user's points, badge and
 * rank, and saves them. A leaderboard fragment, when one is given and isActive is true, is then
 * asked on the UI thread to redraw the user's info.
 */
package com.evriro.webdevelopment.user;

import android.app.Activity;
import android.util.Log;

import com.evriro.webdevelopment.fragments.LeaderboardFragment;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

/** Reads the leaderboard and stores the signed-in user's points, badge and rank. */
public class UserRankingRefresher {
    Activity activity;
    /**
     * Fixed at construction. Together with a non-null fragment it decides whether bindUserInfo is
     * called after saving.
     */
    boolean isActive;
    LeaderboardFragment fragment;

    public UserRankingRefresher(Activity activity, boolean isActive) {
        this(activity, isActive, null);
    }

    public UserRankingRefresher(Activity activity, boolean isActive, LeaderboardFragment fragment) {
        this.activity = activity;
        this.isActive = isActive;
        this.fragment = fragment;
    }

    public void refresh() {
        // A signed-out user sends no request, so stored data stays unchanged.
        if (!new UserRepository(activity).getUser().isLoggedIn())
            return;
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("app_type", AppConstants.versionCode));
        ApiRequest apiRequest = new ApiRequest("http://www.learnhub.example/api_new_latest/api_new/view_users.php", params);
        apiRequest.executeGet(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged, and the stored user keeps its previous values.
                Log.d("Failure", "" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. A non-success response is closed without
                // parsing.
                if (response.isSuccessful())
                    storeRanking(response.body().string());
                else response.close();
            }
        });
    }

    private void storeRanking(String result) {
        try {
            JSONObject mainObject = new JSONObject(result);
            // Any other result value stores nothing.
            if (mainObject.getInt("result") != 1)
                return;
            UserRepository repository = new UserRepository(activity);
            UserData user = repository.getUser();
            JSONArray array = mainObject.getJSONArray("msg");
            // Equal points share a rank; the next distinct score gets the next rank.
            int rank = 1;
            // previousPoints is compared only when i > 0, so its starting value never matters.
            // Example: points 50, 50, 40, 30 give ranks 1, 1, 2, 3. Ranks follow changes between
            // neighbours in server order rather than a sort, so 50, 40, 50 give 1, 2, 3.
            int previousPoints = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // A non-numeric value throws, and the catch below ends the whole scan. A user
                // listed after that entry is not updated.
                int points = Integer.parseInt(jsonObject.getString("user_points"));
                if (i > 0 && points != previousPoints)
                    rank++;
                previousPoints = points;
                // Matching is by seo_users_id against the stored user id.
                if (user.isLoggedIn() && jsonObject.getString("seo_users_id").equals(user.getUserId())) {
                    user.setUserPoints(points);
                    user.setBadge(jsonObject.getString("user_badges"));
                    user.rank = rank;
                    // The user is saved before any UI update. The return below stops the scan at
                    // the first match.
                    repository.saveUser(user);
                    if (fragment != null && isActive) {
                        // Needed because this code runs on OkHttp's background thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.bindUserInfo();
                            }
                        });
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // JSON or number errors end parsing. A user saved earlier in this call stays saved.
            Log.d("Exc_", "" + e);
        }
    }
}
