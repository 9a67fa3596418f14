/*
 * Shows home screen tiles in row_home_tile cards, each a Badge used as a tile for its title,
 * description, card color and icon. getItem lets a caller map a tapped position back to its tile.
 * A disabled tile is collapsed to zero height instead of being removed, so adapter positions still
 * match list indices.
 */
package com.evriro.webdevelopment.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evriro.webdevelopment.models.Badge;

import java.util.ArrayList;

import evriro.webdevelopment.R;

/** The home screen's section tiles; a tile whose enabled is false is hidden but keeps its position. */
public class HomeTilesAdapter extends RecyclerView.Adapter<HomeTilesAdapter.ViewHolder> {
    Activity activity;
    ArrayList<Badge> tiles;

    public HomeTilesAdapter(Activity activity, ArrayList<Badge> tiles) {
        this.activity = activity;
        this.tiles = tiles;
    }

    /**
     * Positions match list indices one to one, including hidden tiles.
     */
    public Badge getItem(int position) {
        return tiles.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_home_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Badge tile = tiles.get(position);
        holder.txtTitle.setText(tile.title);
        holder.txtDescription.setText(tile.description);
        holder.cardTile.setCardBackgroundColor(tile.color);
        // A zero iconRes skips setting the icon.
        if (tile.iconRes != 0) holder.imgIcon.setImageResource(tile.iconRes);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // GONE together with zero height collapses the row; the enabled branch restores
        // WRAP_CONTENT because a recycled holder may still carry zero height from a disabled tile.
        if (tile.enabled) {
            holder.itemView.setVisibility(View.VISIBLE);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            holder.itemView.setVisibility(View.GONE);
            params.height = 0;
        }
        // Setting the params back makes the row lay out again with its new height.
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardTile;
        ImageView imgIcon;
        TextView txtTitle, txtDescription;

        public ViewHolder(View view) {
            super(view);
            cardTile = (CardView) view.findViewById(R.id.cardTile);
            imgIcon = (ImageView) view.findViewById(R.id.imgTileIcon);
            txtTitle = (TextView) view.findViewById(R.id.txtTileTitle);
            txtDescription = (TextView) view.findViewById(R.id.txtTileDescription);
        }
    }
}
