package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** One request parameter: a key and a value, or a file part when isFile is set. */
public class RequestParam implements Serializable {
    private String key = "";
    private String value = "";
    private boolean isFile = false;

    public RequestParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public RequestParam(String key, String value, boolean isFile) {
        this.key = key;
        this.value = value;
        this.isFile = isFile;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isFile() {
        return isFile;
    }
}
