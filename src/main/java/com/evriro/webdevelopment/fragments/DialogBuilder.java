package com.evriro.webdevelopment.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/** Builds a title-less dialog with a transparent window around the given layout; the caller shows it. */
public class DialogBuilder {
    Activity activity;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public Dialog create(int layoutRes) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
