/*
 * Parses the first two entries of the comma-separated themeColors setting once, at class load,
 * into the primary and secondary colors.
 */
package com.selmero.fota_demo_iot.utils;

import android.graphics.Color;

import com.selmero.fota_demo_iot.data.config.AppConfig;

public class ThemeColors {

    static String[] colorNames = AppConfig.getInstance().themeColors.split(",");
    public static int primaryColor = Color.parseColor(colorNames[0]);
    public static int secondaryColor = Color.parseColor(colorNames[1]);

}
