/*
 * A plain screen titled "News Feed" with only the shared layout.
 */
package com.evriro.webdevelopment.activities;

public class NewsListingActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "News Feed";
    }
}
