// A small working stand-in for the TapTargetView library, which has no build for the support library here.
package com.d.a;

import android.graphics.Typeface;
import android.view.View;

public class b_2 {
    final View view;
    final String title, description;
    int outerColorRes, targetColorRes, titleColorRes, descriptionColorRes, dimColorRes, iconRes;
    int titleSp = 20, descriptionSp = 18;
    float alpha = 0.96f;
    Typeface typeface;
    boolean shadow, cancelable = true, tint, transparent;

    b_2(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static b_2 a(View view, String title, String description) {
        return new b_2(view, title, description);
    }

    public b_2 a(int colorRes) { outerColorRes = colorRes; return this; }
    public b_2 a(float value) { alpha = value; return this; }
    public b_2 b(int colorRes) { targetColorRes = colorRes; return this; }
    public b_2 e(int sp) { titleSp = sp; return this; }
    public b_2 c(int colorRes) { titleColorRes = colorRes; return this; }
    public b_2 f(int sp) { descriptionSp = sp; return this; }
    public b_2 d(int colorRes) { descriptionColorRes = colorRes; return this; }
    public b_2 a(Typeface value) { typeface = value; return this; }
    public b_2 g(int colorRes) { dimColorRes = colorRes; return this; }
    public b_2 b(boolean value) { shadow = value; return this; }
    public b_2 c(boolean value) { cancelable = value; return this; }
    public b_2 d(boolean value) { tint = value; return this; }
    public b_2 a(boolean value) { transparent = value; return this; }
    public b_2 h(int res) { iconRes = res; return this; }
}
