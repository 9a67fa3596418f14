package com.evriro.webdevelopment.fcm_package;

import android.app.Activity;
import android.util.Log;

/** Analytics stand-in: no analytics service here; events are only logged. */
public class FcmTracker {
    Activity activity;

    public FcmTracker(Activity activity) {
        this.activity = activity;
    }

    public void logEvent(String title, String slug) {
        Log.d("FcmTracker", title + " / " + slug);
    }
}
