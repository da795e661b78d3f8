/*
 * Gathers device identity for the FOTA client: build properties read from the hidden
 * android.os.SystemProperties by reflection, the IMEI and serial with generated fallbacks, and the
 * MAC address of eth0 or wlan0. Everything is static; the MAC values persist in static fields
 * between calls, and the property readers need App.appContext to be set first. Failures are
 * printed or ignored instead of thrown, so callers get null, an empty value or a fallback id.
 */
package com.selmero.fota_demo_iot.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selmero.fota_demo_iot.data.local.DeviceIds;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.iot_libs.data.local.CustomOtaConfig;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {

    /**
     * Start as empty strings, which getMacAddress treats as no address; formatMacAddress can later
     * store null in either.
     */
    private static String ethMacAddress = "", wifiMacAddress = "";
    private static String cachedMacAddress = "";
    /**
     * Read once when the class loads. It is null if App.appContext is not yet set or the
     * reflective call fails, because every exception is caught.
     */
    public static final String fotaVersion = readFotaVersion();

    public static String readFotaVersion() {
        String fotaVersion = null;
        try {
            Class<?> cls = App.appContext.getClassLoader().
                    loadClass("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            // SystemProperties is not public API, so it is reached by reflection. The receiver
            // passed to invoke is ignored because get is static.
            fotaVersion = (String) method.invoke(cls, "ro.fota.version");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fotaVersion;
    }


    /**
     * @return 拼装MAC地址，形如XX:XX:XX:XX...
     */
    public static String formatMacAddress(NetworkInterface networkInterface) throws SocketException {
        // getHardwareAddress returns null when the interface has no address or it cannot be read,
        // which makes the result null rather than empty.
        byte[] mac = networkInterface.getHardwareAddress();

        if (mac == null)
            return null;

        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // A negative byte still prints as two hex digits. For example, bytes 00 1A AB become
            // "00:1A:AB:" before the trailing colon is dropped.
            sb.append(String.format("%02X:", b));
        }
        // An empty address gives "" rather than null.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Fills the OEM, model, device type and platform of config from the ro.fota properties through
     * chained setters.
     */
    public static void fillOtaConfig(CustomOtaConfig config) {
        try {
            Class<?> cls = App.appContext.getClassLoader().
                    loadClass("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            String oem = (String) method.invoke(cls, "ro.fota.oem");
            String model = (String) method.invoke(cls, "ro.fota.device");
            String platform = (String) method.invoke(cls, "ro.fota.platform");
            String type = (String) method.invoke(cls, "ro.fota.type");

            // The setters run only after all four reads succeed, so any failure leaves config
            // untouched.
            config.setOem(oem)
                    .setModels(model)
                    .setDeviceType(type)
                    .setPlatform(platform);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids must be 4 to 64 characters and not "unknown". The placeholder prefixes built by getImei
     * and getSerial also fail this check.
     */
    public static boolean isValidId(String id) {
        // Examples: 1234 passes, 123 fails on length, UNKNOWN fails regardless of case, and a
        // 65-character id fails.
        return !TextUtils.isEmpty(id) &&
                !"unknown".equalsIgnoreCase(id) &&
                id.length() >= 4 && id.length() <= 64 &&
                !id.startsWith("default-imei") && !id.startsWith("default-sn");
    }

    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) App.appContext.
                getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService may give null, in which case the fallback id is used without asking for
        // the IMEI.
        if (null != tm) {
            String imei = tm.getDeviceId();
            if (isValidId(imei))
                return imei;
        }
        return "default-imei-" + getUniqueId();
    }

    public static String getSerial() {
        // Build.SERIAL is read in both the check and the result; a value such as unknown falls
        // back to default-sn- plus getUniqueId().
        return isValidId(Build.SERIAL) ? Build.SERIAL : "default-sn-" + getUniqueId();
    }

    public static String getMacAddress() {
        // Rescans every interface on each call, so a newly configured eth0 is picked up.
        loadMacAddresses();
        // eth0 first, wlan0 as fallback when eth0 has no address
        cachedMacAddress = (ethMacAddress == null || ethMacAddress.length() == 0) ? wifiMacAddress : ethMacAddress;
        return cachedMacAddress;
    }

    //读取wifi, eth0
    public static void loadMacAddresses() {
        try {
            // Values from earlier calls are kept when an interface is missing or an exception is
            // swallowed.
            List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : nis) {
                // Only eth0 and wlan0 are read; the loop does not stop at a match, so both fields
                // can be refreshed in one pass.
                if ("eth0".equalsIgnoreCase(networkInterface.getName()))
                    ethMacAddress = DeviceUtils.formatMacAddress(networkInterface);
                if ("wlan0".equalsIgnoreCase(networkInterface.getName()))
                    wifiMacAddress = DeviceUtils.formatMacAddress(networkInterface);
            }
        } catch (Exception ex) {
        }
    }

    public static String getUniqueId() {
        // Delegates entirely to DeviceIds.generate with the application context.
        return DeviceIds.generate(App.appContext);
    }
}
