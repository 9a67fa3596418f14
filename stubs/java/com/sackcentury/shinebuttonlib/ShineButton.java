// A small stand-in for the like button library: an ImageView that turns liked when clicked.
package com.sackcentury.shinebuttonlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShineButton extends ImageView {
    private boolean checked;

    public ShineButton(Context context) {
        this(context, null);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) setImageResource(android.R.drawable.btn_star_big_off);
        setClickable(true);
        showState();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        // The state flips at once with no shine animation, unlike the library.
        checked = !checked;
        showState();
        return super.performClick();
    }

    private void showState() {
        setSelected(checked);
        setColorFilter(checked ? Color.rgb(0xE5, 0x39, 0x35) : Color.GRAY, PorterDuff.Mode.SRC_IN);
    }
}
