/*
 * Provides ad lifecycle hooks that each only write one debug log line, and a static counter kept
 * in the "AdCounts" preferences file; no method here reads the stored activity or view.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/** Ads stand-in: no ad service here; the lifecycle calls only log, trackCount keeps a counter. */
public class AdManager {
    Activity activity;
    View view;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public AdManager(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void init() {
        Log.d("AdManager", "init");
    }

    public void resume() {
        Log.d("AdManager", "resume");
    }

    public void pause() {
        Log.d("AdManager", "pause");
    }

    public void destroy() {
        Log.d("AdManager", "destroy");
    }

    /**
     * Adds n to whatever PrefsHelper returns for key and stores the sum, so 3 stored plus n of 2
     * leaves 5; with enabled false nothing is read or written.
     */
    public static void trackCount(Activity activity, boolean enabled, String key, int n) {
        if (!enabled)
            return;
        PrefsHelper counts = new PrefsHelper(activity, "AdCounts");
        counts.putInt(key, counts.getInt(key) + n);
    }
}
