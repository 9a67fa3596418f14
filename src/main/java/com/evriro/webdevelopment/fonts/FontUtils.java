/*
 * Creates each of the two typefaces from assets on first request and returns the cached instance
 * afterwards. The AssetManager argument is used only on that first call, and later calls ignore
 * it.
 */
package com.evriro.webdevelopment.fonts;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/** Loads the app's two fonts from assets once and keeps them. */
public class FontUtils {
    private static Typeface typeface;
    private static Typeface titleTypeface;

    public static Typeface getTypeface(AssetManager assets) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(assets, "fonts/Regular.ttf");
        return typeface;
    }

    public static Typeface getTitleTypeface(AssetManager assets) {
        if (titleTypeface == null)
            titleTypeface = Typeface.createFromAsset(assets, "fonts/Title.ttf");
        return titleTypeface;
    }
}
