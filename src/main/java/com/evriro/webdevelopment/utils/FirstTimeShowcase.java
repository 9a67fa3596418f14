package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.view.View;

import com.evriro.webdevelopment.fonts.FontUtils;

import evriro.webdevelopment.R;

public class FirstTimeShowcase {
    PrefsHelper prefs;
    Activity activity;
    String storedValue="";
    String prefKey="";
    /**
     * storedValue is read once here, so markShown() does not stop showTip() on this same instance;
     * only a new instance sees the change.
     */
    public FirstTimeShowcase(Activity activity,String prefKey) {
        this.activity = activity;
        this.prefKey=prefKey;
        prefs=new PrefsHelper(activity,"FirstTimeUse");
        storedValue=prefs.getString(prefKey);
    }
    public void markShown(){
        // Any non-blank value counts as shown; the stored text itself is never checked.
        prefs.putString(prefKey,"no");
    }

    // Shows the tip only while nothing has been stored for this key yet
    public void showTip(View v, String title, String msg, int buttonOkResId, boolean isCircular, com.d.a.c_2.a_2 listener){
        // Because of trim(), a stored value of only whitespace still counts as not shown.
        if (storedValue.trim().length()<1){
            com.d.a.c_2.a(activity,com.d.a.b_2.a(v,title,msg)
                            .a(R.color.color_tile_4)
                            .a(0.9f)
                            .b(android.R.color.white)
                            .e(20)
                            .c(android.R.color.white)
                            .f(18).d(android.R.color.white)
                            .a(FontUtils.getTypeface(activity.getAssets()))
                            .g(android.R.color.black)
                            .b(true)
                            .c(false)
                            .d(false).a(isCircular).h(buttonOkResId)
                    , listener);

        }
    }
}
