/*
 * Logs the user out after a confirmation dialog. confirmLogout shows the dialog and, on confirm,
 * performLogout ends any Facebook session, replaces the stored user with a new UserData and
 * restarts HomeActivity with a toast.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import com.evriro.webdevelopment.activities.HomeActivity;
import com.evriro.webdevelopment.fragments.DialogManager;
import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRepository;

public class LogoutHelper {
    Activity activity;
    UserData session;

    public LogoutHelper(Activity activity) {
        this.activity = activity;
        session= new UserRepository(activity).getUser();
    }

    private void performLogout() {
        try {
            // The Facebook logout runs only for a logged-in stored user holding an unexpired
            // access token; any exception is just logged, so the local logout still continues.
            if (new UserRepository(activity).getUser().isLoggedIn()) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null && !accessToken.isExpired()) {
                    LoginManager.getInstance().logOut();
                }
            }
        } catch (Exception e) {
            Log.d("UserLogOutException_",""+e);
        }
        session = new UserData();
        new UserRepository(activity).saveUser(session);
        // Finishes the existing home screen held in the static instance before a new one is
        // started, then the current activity finishes too.
        if (HomeActivity.instance!=null){
            HomeActivity.instance.finish();
        }



        Toast.makeText(activity, "You have been successfully logged out!", Toast.LENGTH_LONG).show();
        Intent in = new Intent(activity, HomeActivity.class);

        activity.startActivity(in);

        try {
            activity.finish();
        } catch (Exception e) {
            Log.d("Finishing_Exc",""+e);
        }
    }

    public void confirmLogout() {
        final DialogManager dialog = new DialogManager(activity);
        dialog.showQuitConfirm("Are you sure you want to log out?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getCurrentDialog().dismiss();
                performLogout();
            }
        });
    }
}
