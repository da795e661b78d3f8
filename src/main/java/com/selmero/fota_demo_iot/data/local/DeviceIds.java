/*
 * Returns an id that stays the same across calls on the same device.
 */
package com.selmero.fota_demo_iot.data.local;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id for this device, for the placeholder IMEI and serial of utils.DeviceUtils.
 */
public class DeviceIds {

    /**
     * The Android id; without one, a UUID made from the build's fingerprint and model.
     */
    public static String generate(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            // nameUUIDFromBytes hashes its input into a name-based UUID, so the same fingerprint
            // and model always give the same id.
            id = UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.MODEL).getBytes()).toString();
        }
        return id;
    }
}
