/*
 * Reads and writes string values in a named SharedPreferences file by delegating to a PrefsHelper
 * opened on that same file.
 */
package com.evriro.webdevelopment.utils;

import android.content.Context;

public class StringPrefs {
    String prefsName;
    Context context;
    PrefsHelper prefs;

    public StringPrefs(Context context, String prefsName) {
        this.prefsName = prefsName;
        this.context = context;
        prefs=new PrefsHelper(context,prefsName);
    }

    public String getString(String key) {
        return prefs.getString(key);
    }

    public void putString(String key, String value) {
        prefs.putString(key, value);
    }
}
