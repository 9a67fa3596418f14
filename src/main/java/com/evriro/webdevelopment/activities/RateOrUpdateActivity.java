/*
 * Shows one of three prompts chosen by the integer "ComingFrom" extra, and sends the user to this
 * app's store listing. The action button opens the store app by package name, falls back to the
 * web listing, and closes the screen either way. The later button only closes the screen.
 */
package com.evriro.webdevelopment.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evriro.webdevelopment.utils.ToolbarHelper;

import evriro.webdevelopment.R;

/** Asks for a rating ("ComingFrom" 0), or says an update is needed (1) or available (2). */
public class RateOrUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_or_update);
        // A missing extra defaults to 0, the rating prompt; any value other than 0 or 1 takes the
        // final branch.
        int comingFrom = getIntent().getIntExtra("ComingFrom", 0);
        // No up button is shown, so the two buttons and system back are the ways out.
        ToolbarHelper.setupToolbar(this, comingFrom == 0 ? "Rate Us" : "Update", false);

        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        Button btnAction = (Button) findViewById(R.id.btnAction);
        Button btnLater = (Button) findViewById(R.id.btnLater);

        if (comingFrom == 0) {
            txtMessage.setText("Enjoying the app? Please rate us");
            btnAction.setText("Rate Now");
        } else if (comingFrom == 1) {
            txtMessage.setText("A new version is available. Please update to continue");
            btnAction.setText("Update Now");
            // Without the later button, this prompt offers only the update action on screen.
            btnLater.setVisibility(View.GONE);
        } else {
            txtMessage.setText("A new version is available. Update now?");
            btnAction.setText("Update Now");
        }

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    // A market: link needs a store app; without one, ActivityNotFoundException
                    // leads to the https listing, which a browser can open.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Closes the prompt after handing off, so returning to the app does not show it
                // again.
                finish();
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
