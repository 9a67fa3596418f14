// A small working stand-in for the TapTargetView library, which has no build for the support library here.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

public class TapTarget {
    final View view;
    final String title, description;
    int outerColorRes, targetColorRes, titleColorRes, descriptionColorRes, dimColorRes, id;
    int titleSp = 20, descriptionSp = 18;
    float alpha = 0.96f;
    Typeface typeface;
    boolean shadow, cancelable = true, tint, transparent;

    TapTarget(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget outerCircleColor(int colorRes) { outerColorRes = colorRes; return this; }
    /**
     * Any alpha is stored as given; the library's outerCircleAlpha throws for values outside 0 to
     * 1.
     */
    public TapTarget outerCircleAlpha(float value) { alpha = value; return this; }
    public TapTarget targetCircleColor(int colorRes) { targetColorRes = colorRes; return this; }
    public TapTarget titleTextSize(int sp) { titleSp = sp; return this; }
    public TapTarget titleTextColor(int colorRes) { titleColorRes = colorRes; return this; }
    public TapTarget descriptionTextSize(int sp) { descriptionSp = sp; return this; }
    public TapTarget descriptionTextColor(int colorRes) { descriptionColorRes = colorRes; return this; }
    public TapTarget textTypeface(Typeface value) { typeface = value; return this; }
    public TapTarget dimColor(int colorRes) { dimColorRes = colorRes; return this; }
    public TapTarget drawShadow(boolean value) { shadow = value; return this; }
    public TapTarget cancelable(boolean value) { cancelable = value; return this; }
    public TapTarget tintTarget(boolean value) { tint = value; return this; }
    public TapTarget transparentTarget(boolean value) { transparent = value; return this; }
    public TapTarget id(int value) { id = value; return this; }
}
