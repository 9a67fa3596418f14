/*
 * Turns taps on RecyclerView rows into callbacks. onInterceptTouchEvent sees each touch passing
 * through the list, finds the row under the finger and feeds the event to a GestureDetector. It
 * calls the listener with that row and its adapter position only when the detector reports a
 * single tap up. Returning false leaves scrolling and the rows' own handlers untouched.
 */
package com.evriro.webdevelopment.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Reports a single tap on a RecyclerView row as onItemClick(row, position). */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    GestureDetector gestureDetector;
    OnItemClickListener listener;

    public RecyclerTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // For a row being removed the adapter position can be RecyclerView.NO_POSITION, which
            // is -1.
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
