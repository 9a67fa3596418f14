/*
 * Installs a Toolbar as the activity's action bar, sets its title and optional up arrow, then
 * restyles the title text. setupToolbar finds the toolbar by id and delegates to setupToolbarView,
 * which must set the title before applyTitleFont runs, since the font is applied by matching a
 * child TextView against the toolbar's title.
 */
package com.evriro.webdevelopment.utils;

import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evriro.webdevelopment.fonts.FontUtils;

import evriro.webdevelopment.R;

public class ToolbarHelper {

    public static void applyTitleFont(AppCompatActivity activity, Toolbar toolbar){
        // Only the first child TextView whose text equals the title gets the font and size 18 sp;
        // if none matches, nothing changes.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface titleFont = FontUtils.getTypeface(activity.getAssets());
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTypeface(titleFont);
                    tv.setTextSize(18);
                    break;
                }
            }
        }
    }
    public static void setupToolbar(AppCompatActivity activity,
                                    String title,
                                    boolean isBackRequired){

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        setupToolbarView(activity,title,isBackRequired,toolbar);
    }

    public static void setupToolbarView(AppCompatActivity activity,
                                       String title,
                                       boolean isBackRequired,
                                       Toolbar toolbar){

        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setTitle(title);
        // When false, the up arrow is left as it was rather than turned off.
        if(isBackRequired) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(isBackRequired);
        }

        ToolbarHelper.applyTitleFont(activity,toolbar);
    }
}
