/*
 * Decides whether an update download is forced. This holds only when the server policy entry
 * download_forceDownload equals "true" and no activity of the app is showing. doParse calls
 * FotaInjector.inject(this) first because getServerConfig reads versionInfo, which in the shown
 * code only PolicyForceDownload$$FotaInject writes.
 */
package com.selmero.fota_demo_iot.engine.policyParse;

import com.selmero.fota_demo_iot.utils.ActivityStack;
import com.selmero.fotainject.FotaInjector;
import com.selmero.iot_libs.data.remote.PolicyMapInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.interact.callback.IParsePolicyListener;
import com.selmero.sdk_annotation.Inject;

public class PolicyForceDownload implements IParsePolicyListener {

    @Inject
    VersionInfo versionInfo;

    @Override
    public boolean doParse() {
        FotaInjector.inject(this);
        // The && short-circuits, so ActivityStack is consulted only when the server asks to force
        // the download.
        return getServerConfig() && !appIsShowing();
    }

    private boolean appIsShowing() {
        return ActivityStack.isAnyShowing();
    }

    private boolean getServerConfig() {
        boolean res = false;
        // A null versionInfo or policyHashMap throws NullPointerException here, and the catch
        // turns it into false.
        try {
            PolicyMapInfo info = versionInfo.policyHashMap.get("download_forceDownload");
            // The comparison is exact and case-sensitive, so a value such as "TRUE" or "required"
            // does not force the download.
            if (info != null && "true".equals(info.key_value)) {
                res = true;
            }
        } catch (Exception e) {
            return res;
        }
        return res;
    }
}
