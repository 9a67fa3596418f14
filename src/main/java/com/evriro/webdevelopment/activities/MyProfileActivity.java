/*
 * Shows the stored user's profile through ProfileStatsUi, and opens the badges list as a fragment
 * when the badge info text is tapped.
 */
package com.evriro.webdevelopment.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.evriro.webdevelopment.fragments.BadgesFragment;
import com.evriro.webdevelopment.user.UserRepository;
import com.evriro.webdevelopment.utils.FragmentNavigator;
import com.evriro.webdevelopment.utils.ProfileStatsUi;
import com.evriro.webdevelopment.utils.ToolbarHelper;

import evriro.webdevelopment.R;

/** The signed-in user's profile: stats, badge, rank and most-liked question and answer. */
public class MyProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        ToolbarHelper.setupToolbar(this, "My Profile", true);
        // The user comes from UserRepository, so this screen shows whatever LoginActivity last
        // saved; ProfileStatsUi fills in the views itself.
        new ProfileStatsUi(this, new UserRepository(this).getUser(), true).populateViews();

        findViewById(R.id.txtBadgeInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps a fragment into this activity's own fragment manager instead of starting
                // another screen.
                FragmentNavigator.replaceFragment(getSupportFragmentManager(), BadgesFragment.newInstance());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
