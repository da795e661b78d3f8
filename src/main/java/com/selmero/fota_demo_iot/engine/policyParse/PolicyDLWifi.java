/*
 * Decides whether a download must wait for Wi-Fi. doParse first calls FotaInjector.inject(this)
 * and then reads versionInfo, which among the shown code only PolicyDLWifi$$FotaInject writes. A
 * one-shot static override from chooseToDL makes the next decision false; otherwise the server
 * policy or a stored preference can make it true.
 */
package com.selmero.fota_demo_iot.engine.policyParse;

import com.selmero.fotainject.FotaInjector;
import com.selmero.iot_libs.data.remote.PolicyMapInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.interact.callback.IParsePolicyListener;
import com.selmero.iot_libs.utils.SPFTool;
import com.selmero.sdk_annotation.Inject;

public class PolicyDLWifi implements IParsePolicyListener {

    @Inject
    VersionInfo versionInfo;

    /**
     * Shared by every instance: chooseToDL sets it and the next doParse on any instance consumes
     * it.
     */
    private static boolean CHOOSE_DL = false;

    public static void chooseToDL() {
        CHOOSE_DL = true;
    }

    @Override
    public boolean doParse() {
        // Must run before getServerConfig, which reads the injected versionInfo.
        FotaInjector.inject(this);
        boolean res = false;
        // Example: after chooseToDL(), the first doParse returns false and clears the flag, so the
        // second doParse goes back to checking the server and the preference.
        if (CHOOSE_DL) {
            CHOOSE_DL = false;
        } else {
            // The || short-circuits, so the sp_only_wifi_download preference is read only when the
            // server policy is not "required".
            res = getServerConfig() || SPFTool.getBoolean("sp_only_wifi_download", false);
        }
        return res;
    }

    /**
     * 从服务器获得最新配置
     */
    private boolean getServerConfig() {
        // A missing versionInfo and a missing download_wifi entry both give false.
        PolicyMapInfo info = versionInfo == null ? null : versionInfo.policyHashMap.get("download_wifi");
        return null != info && "required".equals(info.key_value);
    }

}
