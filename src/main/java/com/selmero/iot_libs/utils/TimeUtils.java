/*
 * Thin wrappers over String.format, the system clock and the package manager's version name.
 */
package com.selmero.iot_libs.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class TimeUtils {

    public static String format(String format, Object... args) {
        // Formats in the default locale, so digits and separators follow the device's language.
        return String.format(format, args);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Request timestamp, in milliseconds.
     */
    public static long getTimestamp() {
        // Reads the same clock as getCurrentTime. It is wall time, which moves if the user or the
        // network changes the clock.
        return System.currentTimeMillis();
    }

    /**
     * The app's versionName, "" when unknown.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
