/*
 * A PlainScreenActivity screen whose only override returns the fixed title "Video Tutorials".
 */
package com.evriro.webdevelopment.activities;

public class VideoTutorialsTabActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Video Tutorials";
    }
}
