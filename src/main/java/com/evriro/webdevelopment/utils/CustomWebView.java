/*
 * Adds nothing to WebView; its two constructors forward so it can be created in code or inflated
 * from a layout with attributes.
 */
package com.evriro.webdevelopment.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView the blog detail layout uses. */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
