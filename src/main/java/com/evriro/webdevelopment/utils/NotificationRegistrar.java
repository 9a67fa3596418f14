/*
 * Makes sure the "Device" preferences file holds an id: a stored non-blank id is kept, otherwise
 * the platform ANDROID_ID is stored, or a random UUID when that is null or blank.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.provider.Settings;

import java.util.UUID;

/** Push-registration stand-in: no push service here; it only keeps this device's id in "Device"/"DeviceId". */
public class NotificationRegistrar {
    Activity activity;

    public NotificationRegistrar(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        PrefsHelper deviceHelper = new PrefsHelper(activity, "Device");
        // Returning here makes repeated calls keep the first id.
        if (deviceHelper.getString("DeviceId").trim().length() > 0)
            return;
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.trim().length() < 1)
            deviceId = UUID.randomUUID().toString();
        deviceHelper.putString("DeviceId", deviceId);
    }
}
