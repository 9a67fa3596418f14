/*
 * A titled plain page. newInstance stores the title through withTitle.
 */
package com.evriro.webdevelopment.subcategories;

import android.support.v4.app.Fragment;

public class AboutUsFragment extends TitledPageFragment {

    public static Fragment newInstance(String title) {
        return withTitle(new AboutUsFragment(), title);
    }
}
