// A small working stand-in for the TapTargetView library, which has no build for the support library here.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TapTargetView extends FrameLayout {

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }
    }

    TapTargetView(Context context) {
        super(context);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, final Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final TapTargetView view = new TapTargetView(activity);
        int outer = target.outerColorRes == 0 ? Color.BLACK : ContextCompat.getColor(activity, target.outerColorRes);
        view.setBackgroundColor(Color.argb(Math.round(target.alpha * 255), Color.red(outer), Color.green(outer), Color.blue(outer)));

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(48, 24, 48, 24);
        texts.addView(text(activity, target.title, target.titleSp, target.titleColorRes, target));
        texts.addView(text(activity, target.description, target.descriptionSp, target.descriptionColorRes, target));

        int[] location = new int[2];
        target.view.getLocationInWindow(location);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (decor.getHeight() > 0 && location[1] > decor.getHeight() / 2) {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = decor.getHeight() - location[1];
        } else {
            params.gravity = Gravity.TOP;
            params.topMargin = location[1] + target.view.getHeight();
        }
        view.addView(texts, params);

        // A tap anywhere on the overlay counts as a target tap, and the overlay is dismissed even
        // if the listener does not dismiss it, unlike the library.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTargetClick(view);
                view.dismiss(true);
            }
        });
        decor.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    static TextView text(Context context, String value, int sp, int colorRes, TapTarget target) {
        TextView text = new TextView(context);
        text.setText(value);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(colorRes == 0 ? Color.WHITE : ContextCompat.getColor(context, colorRes));
        if (target.typeface != null) text.setTypeface(target.typeface);
        return text;
    }

    /**
     * Removes the overlay at once and ignores tappedTarget, with no dismiss animation or listener
     * callback as in the library.
     */
    public void dismiss(boolean tappedTarget) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}
