/*
 * Shows a modal dialog from a fixed layout that offers either to go to the login screen or to
 * cancel; both buttons close the dialog first, and the login one then starts LoginActivity from
 * the activity given to the constructor.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evriro.webdevelopment.activities.LoginActivity;
import com.evriro.webdevelopment.fragments.DialogBuilder;

import evriro.webdevelopment.R;

public class ComingSoonDialog {
    Activity activity;

    public ComingSoonDialog(Activity activity) {
        this.activity = activity;
    }

    public void showComingSoon() {
        final Dialog dialog = new DialogBuilder(activity)
                .create(R.layout.dialog_ques_ans_coming_soon);

        // The views are looked up on the dialog rather than the activity, since the buttons belong
        // to the dialog's layout.
        TextView txtLoginNow = (TextView) dialog.findViewById(R.id.txtLogin);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        txtLoginNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent in = new Intent(activity, LoginActivity.class);
                activity.startActivity(in);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
