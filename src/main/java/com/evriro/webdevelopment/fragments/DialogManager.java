/*
 * Builds and shows small modal dialogs for a given activity through DialogBuilder: general error,
 * network error, success, quit confirmation, and sent. Each method creates a new dialog from a
 * layout, fills in its text and sometimes its icon, starts a slide-up animation on the root
 * container, and shows it. The success and quit dialogs are stored in currentDialog, so listeners
 * passed in by the caller can reach them through getCurrentDialog. The other dialogs are local and
 * close themselves when OK is tapped.
 */
package com.evriro.webdevelopment.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.evriro.webdevelopment.activities.HomeActivity;

import evriro.webdevelopment.R;

public class DialogManager {

    Activity activity;
    /**
     * Set only by showSuccess and showQuitConfirm, and replaced on each such call, so it refers to
     * the most recent of those two dialogs.
     */
    Dialog currentDialog;

    /**
     * Constructor
     *
     * @param activity Context
     */
    public DialogManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Getter for current Dialog
     *
     * @return currentDialog
     */
    public Dialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Method to show error dialog when a general error occurs
     *
     * @param message Error message to be shown
     */
    public void showGeneralError(String message) {

        final Dialog dialog;

        // The general error, network error and success dialogs share this layout; this method
        // swaps in the error icon and pads it.
        dialog = new DialogBuilder(activity).create(R.layout.dialog_internet);
        // Not cancelable, so back and outside taps are ignored and only OK closes it.
        dialog.setCancelable(false);

        TextView txt = (TextView) dialog.findViewById(R.id.txt);
        TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
        ImageView img = (ImageView) dialog.findViewById(R.id.img);
        img.setImageResource(R.drawable.ic_general_error);

        // The same dim_7 padding is applied on all four sides of the icon.
        int imgPad = activity.getResources().getDimensionPixelSize(R.dimen.dim_7);
        img.setPadding(imgPad, imgPad, imgPad, imgPad);

        final LinearLayout linParent = (LinearLayout) dialog.findViewById(R.id.linParent);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txt.setText(message);
        // The animation is set before show, so it runs when the dialog is first drawn.
        linParent.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));

        dialog.show();
    }

    /**
     * Method to show error dialog when network error occurs
     *
     * @param message Error message to be shown
     */
    public void showNetworkError(final String message) {

        final Dialog dialog;

        dialog = new DialogBuilder(activity).create(R.layout.dialog_internet);
        // Keeps the layout's default icon and padding, unlike the general error and success
        // dialogs.
        dialog.setCancelable(false);

        TextView txt = (TextView) dialog.findViewById(R.id.txt);
        TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);

        final LinearLayout linParent = (LinearLayout) dialog.findViewById(R.id.linParent);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Only when the message matches the networkError string (ignoring case) and the
                // host is HomeActivity does OK also trigger a back press. Any other message just
                // closes the dialog.
                if (message.equalsIgnoreCase(activity.getResources().getString(R.string.networkError))) {

                    if (activity instanceof HomeActivity)
                        activity.onBackPressed();
                }
            }
        });

        txt.setText(message);
        linParent.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));

        dialog.show();
    }

    /**
     * Method to show success message
     *
     * @param message  Success Message to be shown
     * @param listener OnClickListener for ok text
     */
    public void showSuccess(String message, View.OnClickListener listener) {

        // Stored so the caller's listener can reach it through getCurrentDialog. OK runs only that
        // listener, so the dialog stays open unless the listener dismisses it.
        currentDialog = new DialogBuilder(activity).create(R.layout.dialog_internet);
        currentDialog.setCancelable(false);

        TextView txt = (TextView) currentDialog.findViewById(R.id.txt);
        TextView txtOk = (TextView) currentDialog.findViewById(R.id.txtOk);
        ImageView img = (ImageView) currentDialog.findViewById(R.id.img);
        img.setImageResource(R.drawable.ic_tick_circle);

        int imgPad = activity.getResources().getDimensionPixelSize(R.dimen.dim_7);
        img.setPadding(imgPad, imgPad, imgPad, imgPad);

        final LinearLayout linParent = (LinearLayout) currentDialog.findViewById(R.id.linParent);
        txtOk.setOnClickListener(listener);

        txt.setText(message);
        linParent.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));

        currentDialog.show();
    }

    /**
     * Method to show quit confirm dialog
     *
     * @param message  Quit message
     * @param listener OnClickListener for yes text
     */
    public void showQuitConfirm(String message, View.OnClickListener listener) {

        currentDialog = new DialogBuilder(activity).create(R.layout.dialog_sure_quit);
        // Unlike the error dialogs, back and outside taps can close it.
        currentDialog.setCancelable(true);

        TextView txtMessage = (TextView) currentDialog.findViewById(R.id.txtMessage);
        TextView txtYes = (TextView) currentDialog.findViewById(R.id.txtYes);
        TextView txtCancel = (TextView) currentDialog.findViewById(R.id.txtCancel);
        RelativeLayout relParent = (RelativeLayout) currentDialog.findViewById(R.id.relParent);

        txtMessage.setText(message);
        txtYes.setText("Yes");
        txtCancel.setText("No");

        // Yes runs the caller's listener only; No just dismisses the dialog.
        txtYes.setOnClickListener(listener);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                currentDialog.dismiss();
            }
        });

        relParent.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));
        currentDialog.show();
    }

    /**
     * Method to show the sent dialog
     */
    public void showSentDialog() {

        // Cancelable, and OK also dismisses it; this dialog is not stored in currentDialog.
        final Dialog dialog = new DialogBuilder(activity).create(R.layout.dialog_sent);
        dialog.setCancelable(true);

        TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
        RelativeLayout relParent = (RelativeLayout) dialog.findViewById(R.id.relParent);

        LinearLayout linSent = (LinearLayout) dialog.findViewById(R.id.linSent);
        ProgressWheel progressBar = (ProgressWheel) dialog.findViewById(R.id.progressBar);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        relParent.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));
        dialog.show();
    }
}
