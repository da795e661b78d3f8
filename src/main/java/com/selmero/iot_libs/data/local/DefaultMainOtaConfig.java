/*
 * Builds the main OTA configuration from device system properties and this app's manifest
 * meta-data, then registers it with an update engine. The private constructor runs init, so gen
 * either returns a fully set-up instance or throws a FotaException. Code 202 means the system
 * properties could not be read; 203 means the product id or secret is missing or lacks the "fota/"
 * prefix. init needs OtaAgentPolicy.sCx to be set before it runs.
 */
package com.selmero.iot_libs.data.local;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RecoverySystem;
import android.text.TextUtils;

import com.selmero.log.Logger;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.callback.UpdateInter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class DefaultMainOtaConfig extends OtaConfig {

    /**
     * Set from ro.fota.version in init and returned by the engine's getVersion.
     */
    String currentVersion = "";

    private DefaultMainOtaConfig() throws FotaException {
        init();
    }


    public static DefaultMainOtaConfig gen() throws FotaException {
        return new DefaultMainOtaConfig();
    }

    public void init() throws FotaException {
        CustomOtaConfig config = new CustomOtaConfig();
        try {
            // SystemProperties is reached through reflection, so any lookup or invoke failure
            // becomes FotaException 202.
            Class c = OtaAgentPolicy.sCx.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            currentVersion = (String) get.invoke(c, "ro.fota.version");
            config.setOem((String) get.invoke(c, "ro.fota.oem"));
            config.setModels((String) get.invoke(c, "ro.fota.device"));
            config.setPlatform((String) get.invoke(c, "ro.fota.platform"));
            config.setDeviceType((String) get.invoke(c, "ro.fota.type"));
        } catch (Exception e) {
            throw new FotaException(202, e);
        }
        String pid = null;
        String key = null;
        try {
            PackageManager pm = OtaAgentPolicy.sCx.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(OtaAgentPolicy.sCx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                pid = (String) appInfo.metaData.get("fota_configuration_product_id");
                key = (String) appInfo.metaData.get("fota_configuration_product_secret");
            }
            // Both values must be non-empty and start with "fota/". For example, "fota/abc "
            // becomes "abc", because replace strips every "fota/" occurrence and trim drops the
            // space.
            if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(key) || !pid.startsWith("fota/") || !key.startsWith("fota/"))
                throw new FotaException(203);
            else {
                pid = pid.replace("fota/", "").trim();
                key = key.replace("fota/", "").trim();
            }
            config.setProductId(pid).setProductSecret(key);
        } catch (Exception e) {
            // Any failure in this block becomes a plain 203 with no cause attached. That includes
            // the 203 thrown above and a ClassCastException from non-String meta-data.
            throw new FotaException(203);
        }
        //非必填写参数
        config.setDownloadFilePath(OtaAgentPolicy.sCx.getFilesDir() + File.separator + "update.zip");
        setOtaConfig(config);
        setMainConfig(true);
        setUpdateEngine(new UpdateInter() {
            @Override
            public String getVersion() {
                return currentVersion;
            }

            @Override
            public void writePackage(String pkg, Callback callback) {
                try {
                    // Only an IOException reports 7004 to the callback; no success callback is
                    // made here.
                    RecoverySystem.installPackage(OtaAgentPolicy.sCx, new File(pkg));
                } catch (IOException e) {
                    callback.onUpgradeFail(7004);
                    Logger.error("DefaultMainOtaConfig", e);
                }
            }
        });
    }
}
