/*
 * Update engine that FotaInitTask hands to the main project config. It writes the package through
 * Android's RecoverySystem and reports its version from DeviceUtils.
 */
package com.selmero.fota_demo_iot.engine;

import android.os.RecoverySystem;

import com.selmero.fota_demo_iot.utils.DeviceUtils;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.interact.callback.UpdateInter;
import com.selmero.log.Logger;

import java.io.File;
import java.io.IOException;

public class RecoveryUpdateEngine implements UpdateInter {
    @Override
    public void writePackage(String upgradePath, Callback callback) {

        try {
            // installPackage reboots the device into recovery to apply the file. Only an
            // IOException comes back here, and it is reported to the callback as code 7004.
            RecoverySystem.installPackage(OtaAgentPolicy.sCx, new File(upgradePath));
        } catch (IOException e) {
            callback.onUpgradeFail(7004);
            Logger.error("DefaultMainOtaConfig", e);
        }
    }

    @Override
    public String getVersion() {
        return DeviceUtils.fotaVersion;
    }
}
