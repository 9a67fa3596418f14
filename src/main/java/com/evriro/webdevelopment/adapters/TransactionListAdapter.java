/*
 * Binds points transactions into rows that show type, date and signed points. The flag decides the
 * sign. Binding the last row posts a call to the listener with that row's position and its
 * progress wheel, and that call is how paging begins. Because each bind of the last row posts
 * another call, the listener must ignore requests it is already serving.
 */
package com.evriro.webdevelopment.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evriro.webdevelopment.models.PointsItem;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import evriro.webdevelopment.R;

/** The user's points transactions; binding the last row asks the listener for the next page. */
public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.ViewHolder> {
    Activity activity;
    ArrayList<PointsItem> transactions;
    TransactionListener listener;

    /**
     * Gets the position of the last bound row and the progress wheel in that row, which it may
     * show while the next page loads.
     */
    public interface TransactionListener {
        void loadNextPage(int currentPage, ProgressWheel progressBar);
    }

    public TransactionListAdapter(Activity activity, ArrayList<PointsItem> transactions, TransactionListener listener) {
        this.activity = activity;
        this.transactions = transactions;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PointsItem item = transactions.get(position);
        holder.txtType.setText(item.type);
        holder.txtDate.setText(item.getDate());
        // Flag "1" gives "+", and any other value, including "", gives "-". Example: points "20"
        // with flag "1" shows "+20", and with flag "0" shows "-20".
        holder.txtPoints.setText(("1".equals(item.flag) ? "+" : "-") + item.points);
        // Reset on every bind because holders are recycled. Otherwise a wheel left visible by the
        // listener would reappear on a reused row.
        holder.progressWheel.setVisibility(View.GONE);
        // A null listener turns paging off. An empty list binds no rows, so it never asks for a
        // page. post defers the call until binding has finished.
        if (position == transactions.size() - 1 && listener != null)
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    listener.loadNextPage(position, holder.progressWheel);
                }
            });
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtType, txtDate, txtPoints;
        ProgressWheel progressWheel;

        public ViewHolder(View view) {
            super(view);
            txtType = (TextView) view.findViewById(R.id.txtTransactionType);
            txtDate = (TextView) view.findViewById(R.id.txtTransactionDate);
            txtPoints = (TextView) view.findViewById(R.id.txtTransactionPoints);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheelRow);
        }
    }
}
