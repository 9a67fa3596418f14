package com.evriro.webdevelopment.analytics;

import android.app.Activity;
import android.util.Log;

/** Analytics stand-in: no analytics service here; screens are only logged. */
public class AnalyticsTracker {
    Activity activity;

    public AnalyticsTracker(Activity activity) {
        this.activity = activity;
    }

    public void trackScreen(String name, Class<?> cls) {
        Log.d("AnalyticsTracker", name + " (" + (cls == null ? "" : cls.getSimpleName()) + ")");
    }
}
