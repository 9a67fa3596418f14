/*
 * A TypefaceSpan whose family name goes only to the superclass, while drawing and measuring both
 * use the stored Typeface. Because both paths set it, the measured text width matches the glyphs
 * that are drawn.
 */
package com.evriro.webdevelopment.fonts;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/** A span that draws its text in the given typeface. */
public class FontSpan extends TypefaceSpan {
    private final Typeface typeface;

    public FontSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
