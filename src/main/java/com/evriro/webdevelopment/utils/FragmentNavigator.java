/*
 * Puts fragments on screen with support-library fragment transactions. The static helpers add a
 * DialogFragment on top of the whole content area or of a given container, and always push it on
 * the back stack. commitFragment instead uses the mode and back-stack choice given to the
 * constructor to add or replace the fragment in R.id.frameContainer.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;

import evriro.webdevelopment.R;

public class FragmentNavigator {
    Activity activity;
    String action, addToBackStack;
    String backStackName = "";

    public FragmentNavigator(Activity activity, String action, String addToBackStack) {
        this.activity = activity;
        this.action = action;
        this.addToBackStack = addToBackStack;
    }

    public FragmentNavigator(Activity activity, String action, String addToBackStack, String backStackName) {
        this(activity, action, addToBackStack);
        this.backStackName = backStackName;
    }

    public static void replaceFragment(android.support.v4.app.FragmentManager fragmentManager, android.support.v4.app.DialogFragment fragment) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adds rather than replaces, so fragments already in the content area stay underneath; the
        // unnamed back-stack entry lets Back remove it.
        fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    public static void replaceFragmentInContainer(android.support.v4.app.FragmentManager fragmentManager, android.support.v4.app.DialogFragment fragment, int containerId) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(containerId, fragment).addToBackStack(null).commit();
    }


    public void commitFragment(android.support.v4.app.Fragment fragment, android.support.v4.app.FragmentManager fragmentManager) {
        if (fragment != null) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // An action of "add", in any case, adds over what is in the container; any other value
            // replaces it.
            if (action.equalsIgnoreCase("add")) {
                fragmentTransaction.add(R.id.frameContainer, fragment);

            } else {
                fragmentTransaction.replace(R.id.frameContainer, fragment);
            }
            // Only "yes", in any case, records the transaction, under backStackName, which is
            // empty when the three-argument constructor was used.
            if (addToBackStack.equalsIgnoreCase("yes")) {
                fragmentTransaction.addToBackStack(backStackName);
            }
            fragmentTransaction.commit();
        }

    }
}
