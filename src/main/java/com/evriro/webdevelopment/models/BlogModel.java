package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** One blog entry of the listing: id, title, image and date. */
public class BlogModel implements Serializable {
    public String marketingId = "", title = "", image = "";
    private String date = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
