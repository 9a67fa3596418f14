/*
 * Binds a list of Badge models to row_badge rows in a RecyclerView, one row per badge. Each
 * ViewHolder looks up its three views once per inflated row, and onBindViewHolder fills them again
 * for each position as rows are reused.
 */
package com.evriro.webdevelopment.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evriro.webdevelopment.models.Badge;

import java.util.ArrayList;

import evriro.webdevelopment.R;

/** The badges: image, title and how to earn it. */
public class BadgeAdapter extends RecyclerView.Adapter<BadgeAdapter.ViewHolder> {
    Activity activity;
    ArrayList<Badge> badges;

    public BadgeAdapter(Activity activity, ArrayList<Badge> badges) {
        this.activity = activity;
        // The caller's list is stored as given, so later changes to it show once the caller
        // notifies the adapter.
        this.badges = badges;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_badge, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Badge badge = badges.get(position);
        holder.txtTitle.setText(badge.title);
        holder.txtDescription.setText(badge.description);
        // A zero imageRes means no image. INVISIBLE keeps the image's space, so text lines up with
        // rows that have one, and both branches set visibility so a reused row never keeps an
        // earlier badge's state.
        if (badge.imageRes != 0) {
            holder.imgBadge.setImageResource(badge.imageRes);
            holder.imgBadge.setVisibility(View.VISIBLE);
        } else {
            holder.imgBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgBadge;
        TextView txtTitle, txtDescription;

        public ViewHolder(View view) {
            super(view);
            imgBadge = (ImageView) view.findViewById(R.id.imgBadge);
            txtTitle = (TextView) view.findViewById(R.id.txtBadgeTitle);
            txtDescription = (TextView) view.findViewById(R.id.txtBadgeDescription);
        }
    }
}
