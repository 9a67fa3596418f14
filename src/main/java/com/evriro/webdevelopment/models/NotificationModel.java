package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** A notification the app was opened from, by type. */
public class NotificationModel implements Serializable {
    public String type = "";

    public String getType() {
        return type;
    }
}
