/*
 * Binds UserData entries to leaderboard rows and reports taps to a RankingClickListener by
 * position. onBindViewHolder sets the rank, name, points with a " pts" suffix and the badge text,
 * then starts a circular image load from the uploads path plus the user's image name. The click
 * handler reads the holder's current adapter position when the tap happens, not the position bound
 * earlier, so it stays correct after inserts or removals.
 */
package com.evriro.webdevelopment.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.utils.CircleImageLoader;

import java.util.ArrayList;

import evriro.webdevelopment.R;

/** The leaderboard's rows: rank, picture, name, points and badge. */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder> {
    Activity activity;
    ArrayList<UserData> users;
    /**
     * May be null; taps are then ignored.
     */
    RankingClickListener listener;

    /**
     * Receives the adapter position of the tapped row, which the caller uses as an index into its
     * own user list.
     */
    public interface RankingClickListener {
        void onItemClick(int position);
    }

    public RankingAdapter(Activity activity, ArrayList<UserData> users, RankingClickListener listener) {
        this.activity = activity;
        this.users = users;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_ranking, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        UserData user = users.get(position);
        // String.valueOf keeps setText from treating the int rank as a resource ID.
        holder.txtRank.setText(String.valueOf(user.rank));
        holder.txtName.setText(user.getUserName());
        holder.txtPoints.setText(user.getUserPoints() + " pts");
        holder.txtBadge.setText(user.getUserBadges());
        // Setting the placeholder first clears a recycled row's old picture before the new load
        // finishes.
        holder.imgUser.setImageResource(R.drawable.circle_user_2);
        new CircleImageLoader().loadImageWithPlaceholder(activity, "http://www.learnhub.example/uploads/" + user.getUserImage(), holder.imgUser, R.drawable.circle_user_2);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION comes back while a row is being removed or before its position is
                // laid out; such a tap is dropped.
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION)
                    listener.onItemClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtRank, txtName, txtPoints, txtBadge;
        ImageView imgUser;

        public ViewHolder(View view) {
            super(view);
            txtRank = (TextView) view.findViewById(R.id.txtRank);
            txtName = (TextView) view.findViewById(R.id.txtRankName);
            txtPoints = (TextView) view.findViewById(R.id.txtRankPoints);
            txtBadge = (TextView) view.findViewById(R.id.txtRankBadge);
            imgUser = (ImageView) view.findViewById(R.id.imgRankUser);
        }
    }
}
