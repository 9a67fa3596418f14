/*
 * Shows a section's sub-categories as rows and decides what a tap does. Each row shows the item's
 * title, a "new" marker and an image that Glide loads by its file name. A tap looks up the row's
 * current position and hands the item to openItem, where the tile colour resource picks the
 * action: start QuizPlayActivity, or fetch the tips. The tips fetch is an OkHttp GET whose
 * callbacks run off the main thread. For that reason, toasts and the tip dialog are posted back
 * through activity.runOnUiThread. Choosing a tip in the dialog swaps in a TipDetailFragment.
 */
package com.evriro.webdevelopment.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evriro.webdevelopment.activities.QuizPlayActivity;
import com.evriro.webdevelopment.fragments.TipDetailFragment;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.models.SubCategoryItem;
import com.evriro.webdevelopment.models.TipModel;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.FragmentNavigator;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import evriro.webdevelopment.R;

/** A section's sub-categories; a tap starts a quiz or lists the tips, depending on the section. */
public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {
    /**
     * Used to inflate rows, to tie Glide loads to its lifecycle, to start activities, to post to
     * the UI thread and to build dialogs. showTips casts it to AppCompatActivity, so it must be
     * one whenever tips can be shown.
     */
    Activity activity;
    /**
     * The list is held by reference, not copied, so getItemCount and click lookups always read the
     * caller's current contents.
     */
    ArrayList<SubCategoryItem> items;
    /**
     * A colour resource id that selects the tap behaviour in openItem.
     */
    int tileColorRes;

    public SubCategoryAdapter(Activity activity, ArrayList<SubCategoryItem> items, int tileColorRes) {
        this.activity = activity;
        this.items = items;
        this.tileColorRes = tileColorRes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_sub_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SubCategoryItem item = items.get(position);
        holder.txtTitle.setText(item.getSubCategoryName());
        // GONE rather than INVISIBLE, so rows without new questions do not reserve space for the
        // marker.
        holder.txtNew.setVisibility(item.hasNewQuestions() ? View.VISIBLE : View.GONE);
        // The placeholder shows while the image loads, and it also fills the view when a recycled
        // holder is rebound.
        Glide.with(activity).load("http://www.learnhub.example/uploads/" + item.getImage()).placeholder(R.drawable.img_placeholder).into(holder.imgSubCategory);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of using the bound position, because
                // rows can move after binding. NO_POSITION, seen during a pending layout or after
                // removal, makes the tap do nothing.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) openItem(items.get(adapterPosition));
            }
        });
    }

    private void openItem(SubCategoryItem item) {
        // Example: color_tile_2 opens a normal quiz with IsPracticeQuiz false. colorPracticeQuiz
        // opens one with it true. color_tile_8 fetches tips, and any other colour leaves the tap
        // without effect.
        if (tileColorRes == R.color.color_tile_2 || tileColorRes == R.color.colorPracticeQuiz) {
            Intent intent = new Intent(activity, QuizPlayActivity.class);
            // Passed as a Serializable extra, which is possible because SubCategoryItem implements
            // Serializable.
            intent.putExtra("SubCategoryModel", item);
            intent.putExtra("IsPracticeQuiz", tileColorRes == R.color.colorPracticeQuiz);
            activity.startActivity(intent);
        } else if (tileColorRes == R.color.color_tile_8) {
            fetchTips(item);
        }
    }

    private void fetchTips(final SubCategoryItem item) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("sub_category_id", item.getSubCategoryId()));
        params.add(new RequestParam("app_type", AppConstants.versionCode));
        // OkHttp delivers both callbacks on a background thread, so nothing in them touches views
        // directly.
        new ApiRequest("http://www.learnhub.example/api_new_latest/api_new/views_tips.php", params).executeGet(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TipsFailure", "" + e);
                showToast(activity.getString(R.string.networkError));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closing the unread body releases the connection, since the success path
                    // below is skipped.
                    response.close();
                    showToast(activity.getString(R.string.networkError));
                    return;
                }
                final ArrayList<TipModel> tips = new ArrayList<>();
                try {
                    // The body can be read only once. A "response" value other than 1 leaves tips
                    // empty, which leads to the no-tips toast.
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("response") == 1) {
                        JSONArray array = json.getJSONArray("message");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            TipModel tip = new TipModel();
                            tip.title = obj.getString("tips_title");
                            tip.image = obj.getString("tips_image");
                            tip.content = obj.getString("tips_content");
                            tips.add(tip);
                        }
                    }
                } catch (Exception e) {
                    // Tips parsed before a failure are kept. If the third of three entries lacks
                    // tips_content, the first two are still shown.
                    Log.d("TipsParsing", "" + e);
                }
                // This covers a non-1 response, an empty array, and a parse failure on the first
                // entry.
                if (tips.size() < 1) {
                    showToast("No tips found for this topic");
                    return;
                }
                // The dialog must be built and shown on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTips(item, tips);
                    }
                });
            }
        });
    }

    private void showTips(SubCategoryItem item, final ArrayList<TipModel> tips) {
        String[] titles = new String[tips.size()];
        // Titles keep the list order, so the dialog's "which" index maps straight back into tips.
        for (int i = 0; i < tips.size(); i++) titles[i] = tips.get(i).title;
        // Any exception from building or showing the dialog is logged, and no dialog appears.
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(item.getSubCategoryName())
                    .setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogFragment tipFragment = TipDetailFragment.newInstance(tips.get(which));
                            tipFragment.setHasOptionsMenu(true);
                            // The chosen tip's fragment replaces the current one through the
                            // activity's support fragment manager.
                            FragmentNavigator.replaceFragment(((AppCompatActivity) activity).getSupportFragmentManager(), tipFragment);
                        }
                    })
                    .show();
        } catch (Exception e) {
            Log.d("TipsDialog", "" + e);
        }
    }

    /**
     * Callable from any thread, because the toast is always posted to the UI thread.
     */
    private void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks the row views up once, so that binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgSubCategory;
        TextView txtTitle, txtNew;

        public ViewHolder(View view) {
            super(view);
            imgSubCategory = (ImageView) view.findViewById(R.id.imgSubCategory);
            txtTitle = (TextView) view.findViewById(R.id.txtSubCategoryTitle);
            txtNew = (TextView) view.findViewById(R.id.txtNewMark);
        }
    }
}
