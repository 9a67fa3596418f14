package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** One tip: title, image and HTML content. */
public class TipModel implements Serializable {
    public String title = "", image = "", content = "";
}
