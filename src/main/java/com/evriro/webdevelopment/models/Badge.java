package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** A home tile or a badge: title, description, colour and images. */
public class Badge implements Serializable {
    public String title = "", description = "";
    public int color, iconRes, imageRes;
    public boolean enabled = true;
}
