/*
 * Shows a one-time TapTargetView highlight over a view, keyed by a preference name in the
 * FirstTimeUse preferences file. The stored value is read once when the object is built. showTip
 * shows the tip only if that value was blank, and markShown stores a value so that later instances
 * skip it.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.view.View;

import com.evriro.webdevelopment.fonts.FontUtils;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import evriro.webdevelopment.R;

public class FirstTimeShowcase {
    PrefsHelper prefs;
    Activity activity;
    String storedValue="";
    String prefKey="";
    public FirstTimeShowcase(Activity activity,String prefKey) {
        this.activity = activity;
        this.prefKey=prefKey;
        prefs=new PrefsHelper(activity,"FirstTimeUse");
        // A snapshot: markShown does not refresh it, so only instances created afterwards see the
        // key as set.
        storedValue=prefs.getString(prefKey);
    }
    public void markShown(){
        prefs.putString(prefKey,"no");
    }

    // Shows the tip only while nothing has been stored for this key yet
    public void showTip(View v, String title, String msg, int buttonOkResId, boolean isCircular, TapTargetView.Listener listener){
        if (storedValue.trim().length()<1){
            TapTargetView.showFor(activity,TapTarget.forView(v,title,msg)
                            .outerCircleColor(R.color.color_tile_4)
                            .outerCircleAlpha(0.9f)
                            .targetCircleColor(android.R.color.white)
                            .titleTextSize(20)
                            .titleTextColor(android.R.color.white)
                            .descriptionTextSize(18).descriptionTextColor(android.R.color.white)
                            .textTypeface(FontUtils.getTypeface(activity.getAssets()))
                            .dimColor(android.R.color.black)
                            .drawShadow(true)
                            .cancelable(false)
                            .tintTarget(false).transparentTarget(isCircular).id(buttonOkResId)
                    , listener);

        }
    }
}
