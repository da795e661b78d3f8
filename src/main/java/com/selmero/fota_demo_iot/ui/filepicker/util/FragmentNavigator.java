/*
 * Swaps directory lists in one container through the activity's support FragmentManager: the first
 * list is added without a back-stack entry, later ones replace it and are recorded, so popping
 * returns through opened directories in reverse order.
 */
package com.selmero.fota_demo_iot.ui.filepicker.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows the picker's directory lists in one container; each opened directory goes on the back
 * stack.
 */
public class FragmentNavigator {

    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        // commit schedules the change, so it is not yet applied when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Returns false when no opened directory is left to go back from.
     */
    public static boolean popFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().popBackStackImmediate();
    }
}
