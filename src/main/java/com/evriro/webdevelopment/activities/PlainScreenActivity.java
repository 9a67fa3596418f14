/*
 * Base for screens whose only behavior is a title. Subclasses supply getScreenTitle, and onCreate
 * sets the shared layout before the toolbar is set up on it.
 */
package com.evriro.webdevelopment.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.evriro.webdevelopment.utils.ToolbarHelper;

import evriro.webdevelopment.R;

/** A plain screen: a toolbar titled by getScreenTitle() with up as back, and a message line. */
public abstract class PlainScreenActivity extends AppCompatActivity {

    /**
     * Called from the base onCreate, before any subclass code after super runs, so it must not
     * depend on fields the subclass sets later.
     */
    protected abstract String getScreenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ToolbarHelper.setupToolbar(this, getScreenTitle(), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true consumes the up event so it is not passed on.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
