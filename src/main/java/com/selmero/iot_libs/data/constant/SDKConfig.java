/*
 * Static server settings, filled once by init from a system property.
 */
package com.selmero.iot_libs.data.constant;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.log.Logger;

/**
 * Server settings of the SDK.
 */
public class SDKConfig {

    /**
     * Base URL of the update server, without a trailing slash.
     */
    public static String HTTP_BASE_URL;

    /**
     * Password of the keystore "adcom.bks". The project keeps it out of the tree.
     */
    public static byte[] ADUPS_KEY = new byte[0];

    /**
     * Reads the server from the system property ro.fota.server, by reflection as
     * DefaultMainOtaConfig reads ro.fota.*.
     */
    public static void init() {
        try {
            // Uses the app's class loader, so OtaAgentPolicy.sCx must be set first; otherwise the
            // NullPointerException is caught and logged, and HTTP_BASE_URL stays null.
            Class c = OtaAgentPolicy.sCx.getClassLoader().loadClass("android.os.SystemProperties");
            // The receiver argument is ignored because get is static.
            HTTP_BASE_URL = (String) c.getMethod("get", String.class).invoke(c, "ro.fota.server");
        } catch (Exception e) {
            Logger.error("SDKConfig", e);
        }
    }
}
