package com.evriro.webdevelopment.utils;

import android.app.Activity;

import evriro.webdevelopment.R;

public class FragmentNavigator {
    Activity activity;
    String action, addToBackStack;
    String backStackName = "";

    /**
     * An action of "add" in any case adds the fragment; any other value replaces it.
     * addToBackStack must equal "yes" in any case to take effect.
     */
    public FragmentNavigator(Activity activity, String action, String addToBackStack) {
        this.activity = activity;
        this.action = action;
        this.addToBackStack = addToBackStack;
    }

    public FragmentNavigator(Activity activity, String action, String addToBackStack, String backStackName) {
        this(activity, action, addToBackStack);
        this.backStackName = backStackName;
    }

    /**
     * Puts the fragment in android.R.id.content, the activity's root content view, and not in
     * frameContainer.
     */
    public static void replaceFragment(android.support.v4.a.o fragmentManager, android.support.v4.a.i fragment) {
        android.support.v4.a.u fragmentTransaction = fragmentManager.a();
        fragmentTransaction.a(4097);
        fragmentTransaction.a(android.R.id.content, fragment).a((String) null).c();
    }

    public static void replaceFragmentInContainer(android.support.v4.a.o fragmentManager, android.support.v4.a.i fragment, int containerId) {
        android.support.v4.a.u fragmentTransaction = fragmentManager.a();
        fragmentTransaction.a(4097);
        fragmentTransaction.a(containerId, fragment).a((String) null).c();
    }


    /**
     * A null fragment does nothing. action and addToBackStack must be non-null, or
     * equalsIgnoreCase throws.
     */
    public void commitFragment(android.support.v4.a.j fragment, android.support.v4.a.o fragmentManager) {
        if (fragment != null) {
            android.support.v4.a.u fragmentTransaction = fragmentManager.a();
            if (action.equalsIgnoreCase("add")) {
                fragmentTransaction.a(R.id.frameContainer, fragment);

            } else {
                fragmentTransaction.b(R.id.frameContainer, fragment);
            }
            if (addToBackStack.equalsIgnoreCase("yes")) {
                // backStackName is "" unless the four-argument constructor was used.
                fragmentTransaction.a(backStackName);
            }
            fragmentTransaction.c();
        }

    }
}
