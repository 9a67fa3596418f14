/*
 * Binds PointsItem entries to row_points_info rows, showing each rule's remark beside its score.
 * ViewHolder finds the two text views once per inflated row, and onBindViewHolder only swaps their
 * text as rows are reused, so the row count always follows the list's size.
 */
package com.evriro.webdevelopment.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evriro.webdevelopment.models.PointsItem;

import java.util.ArrayList;

import evriro.webdevelopment.R;

/** The points rules: what earns or costs points, and how many. */
public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.ViewHolder> {
    Activity activity;
    ArrayList<PointsItem> points;

    public PointsAdapter(Activity activity, ArrayList<PointsItem> points) {
        this.activity = activity;
        // The list is stored as given and read again on each bind.
        this.points = points;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_points_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PointsItem item = points.get(position);
        holder.txtRemark.setText(item.remark);
        holder.txtScore.setText(item.score);
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    /**
     * Caches the remark and score views so binding does not search the row each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtRemark, txtScore;

        public ViewHolder(View view) {
            super(view);
            txtRemark = (TextView) view.findViewById(R.id.txtPointsRemark);
            txtScore = (TextView) view.findViewById(R.id.txtPointsScore);
        }
    }
}
