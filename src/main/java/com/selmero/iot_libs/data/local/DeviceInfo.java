/*
 * Holds the five strings that describe the device; isValid tells whether all of them are present,
 * and getDeviceKey joins four of them.
 */
package com.selmero.iot_libs.data.local;

import android.text.TextUtils;

/**
 * Identity of the device as sent to the server.
 */
public class DeviceInfo {
    public String version;
    public String oem;
    public String models;
    public String platform;
    public String deviceType;

    public void initInfo(String version, String oem, String models, String platform, String deviceType) {
        this.version = version;
        this.oem = oem;
        this.models = models;
        this.platform = platform;
        this.deviceType = deviceType;
    }

    /**
     * Every field is needed by the server requests.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so one missing field fails the whole check.
        return !TextUtils.isEmpty(version) && !TextUtils.isEmpty(oem) && !TextUtils.isEmpty(models)
                && !TextUtils.isEmpty(platform) && !TextUtils.isEmpty(deviceType);
    }

    /**
     * Built from the identity fields without the version, so an update keeps the key while
     * another device identity changes it.
     */
    public String getDeviceKey() {
        // With oem o, models m, platform p and deviceType t the key is o_m_p_t; a null field
        // appears as the text null.
        return oem + "_" + models + "_" + platform + "_" + deviceType;
    }

    @Override
    public String toString() {
        return "version:" + version + ",oem:" + oem + ",models:" + models + ",platform:" + platform
                + ",deviceType:" + deviceType;
    }
}
