/*
 * Wraps one private SharedPreferences file, named at construction, with typed getters and setters
 * that default to an empty string, 0 or false for absent keys. Every put opens a fresh editor and
 * applies it, so reads see the value at once while the disk write runs in the background. It also
 * keeps per-day flags whose keys end in the current date: checkAndMarkFirstUse sets them and
 * removeKeysStartingWith resets them.
 */
package com.evriro.webdevelopment.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evriro.webdevelopment.activities.HomeActivity;

import java.util.Map;

public class PrefsHelper {
    public SharedPreferences prefs;
    private String prefsName = "";
    Context context;
    SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
        prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        String value = "";
        value = prefs.getString(key, "");
        return value;
    }

    public void putInt(String key, int value) {
        editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public int getInt(String key) {
        int value = 0;
        value = prefs.getInt(key, 0);
        return value;
    }

    public boolean getBoolean(String key) {
        boolean value = false;
        value = prefs.getBoolean(key, false);
        return value;
    }

    // Resets matching keys: keys containing the current date become false, all others become empty strings
    public void removeKeysStartingWith(String prefix) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        Map<String, ?> prefsMap = preferences.getAll();
        String todayDate = HomeActivity.getCurrentDate();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            if (entry.getKey().trim().startsWith(prefix)) {
                SharedPreferences.Editor editor = preferences.edit();
                Log.d("KEY_FOUND", entry.getKey().trim());
                // Keys matching the prefix after trimming that include today's date are set back
                // to false, so checkAndMarkFirstUse returns false again today; older ones are
                // overwritten with empty strings.
                if (entry.getKey().trim().contains(todayDate)) {
                    editor.putBoolean(entry.getKey().trim(), false);
                    Log.d("DataType", "boolean");
                } else {
                    editor.putString(entry.getKey().trim(), "");
                    Log.d("DataType", "string");
                }
                editor.apply();
            }
        }
    }

    public boolean checkAndMarkFirstUse(String key) {
        String datedKey= key+"_"+ HomeActivity.getCurrentDate();
        // Returns the flag as it was before this call. The first call of the day gives false and,
        // if online, stores true, so later calls that day give true; offline, nothing is stored
        // and the next call reports false again.
        boolean shouldRun = getBoolean(datedKey);
        if (!shouldRun) {
            NetworkChecker nc=new NetworkChecker(context);
            if (nc.isConnected()){
                putBoolean(datedKey, true);
            }
        }
        return shouldRun;
    }

}
