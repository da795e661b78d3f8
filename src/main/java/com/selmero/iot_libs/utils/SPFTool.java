/*
 * Key-value storage over the SharedPreferences file "fota_spf", opened once and kept in a static
 * field. Every getter and setter goes through sp(), which opens the file lazily from
 * OtaAgentPolicy.sCx when init was never called. Getters fall back to their default while no
 * context exists, but setters need one.
 */
package com.selmero.iot_libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmero.iot_libs.OtaAgentPolicy;

/**
 * The SDK's and the app's preferences, one SharedPreferences file. Writes are committed at once,
 * as a reboot into recovery may follow them.
 */
public class SPFTool {

    private static SharedPreferences sp;

    public static void init(Context context) {
        // The application context is the one used, so passing an Activity does not keep it alive
        // past its life; a second init reopens the same file.
        sp = context.getApplicationContext().getSharedPreferences("fota_spf", Context.MODE_PRIVATE);
    }

    /**
     * Before init, OtaAgentPolicy.sCx serves; null while no context is known, when reads give
     * their defaults.
     */
    private static SharedPreferences sp() {
        if (sp == null && OtaAgentPolicy.sCx != null) {
            init(OtaAgentPolicy.sCx);
        }
        return sp;
    }

    public static String getString(String key, String defValue) {
        // sp() runs first and may set sp, so the field read after it sees the opened file.
        return sp() == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit() writes synchronously; its boolean result is ignored.
        sp().edit().putString(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return sp() == null ? defValue : sp.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp() == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return sp() == null ? defValue : sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }
}
