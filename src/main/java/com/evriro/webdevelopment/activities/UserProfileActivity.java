/*
 * Shows another user's profile by passing the "UserModel" extra to ProfileStatsUi, in the same
 * layout as MyProfileActivity.
 */
package com.evriro.webdevelopment.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.utils.ProfileStatsUi;
import com.evriro.webdevelopment.utils.ToolbarHelper;

import evriro.webdevelopment.R;

/** Another user's profile (the "UserModel" extra), in the profile layout. */
public class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        ToolbarHelper.setupToolbar(this, "User Profile", true);
        // Uses the same true flag as MyProfileActivity, but no badge tap handler is attached here,
        // and a missing extra reaches ProfileStatsUi as null.
        new ProfileStatsUi(this, (UserData) getIntent().getSerializableExtra("UserModel"), true).populateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
