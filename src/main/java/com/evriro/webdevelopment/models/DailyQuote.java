package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** A daily quote banner: its id and image name. */
public class DailyQuote implements Serializable {
    public String id = "", imageName = "";
}
