/*
 * Decides what to do when the server reports new versions, based on the current OTA status and the
 * main entity's policy. If a package is already downloaded, it either force-installs or shows an
 * install notification. If downloading is forced and the network allows it, it starts an automatic
 * download. Otherwise it posts a plain new-version notification.
 */
package com.selmero.fota_demo_iot.engine;

import com.selmero.fota_demo_iot.data.constant.AidlAction;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.fota_demo_iot.service.OtaService;
import com.selmero.fota_demo_iot.utils.NotifyUtils;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.utils.NetUtils;
import com.selmero.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

public class NewVersionDispatcher {
    public static void dispatchNewVersion(List<VersionInfo> versionInfos) {
        // Reads element 0 only for logging, but the list must still be non-empty. An empty list
        // throws here, before anything is dispatched.
        Logger.info("NewVersionDispatcher", "onReceiverNewVersion() new version:" + versionInfos.get(0).versionAlias);

        App app = (App) App.appContext;
        DataManager otaEntityController = app.getProvider().getProvider().get(DataManager.class);
        OtaEntity mainEntity;
        try {
            mainEntity = otaEntityController.getMainEntity();
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            // With no main entity there is no policy to check, so nothing is dispatched.
            return;
        }
        OtaStatusMgr otaStatusManager = OtaStatusMgr.getInstance();
        OtaStatus curStatus = otaStatusManager.getCurStatus();
        PolicyManager policyManager = mainEntity.getPolicyManager();
        if (curStatus == OtaStatus.DOWNLOAD_FINISHED) {
            //Downloaded can install ota
            if (policyManager.isForceInstall()) {
                Logger.debug("NewVersionDispatcher", "onReceiverNewVersion() is Install Force");
                OtaService.startAction("action_com_selmero_install_task", AidlAction.InstallType.UPGRADE_FORCE.name());
            } else {
                Logger.debug("NewVersionDispatcher", "onReceiverNewVersion() will notice install");
                NotifyUtils.notifyUpdate(false);
            }
        } else if (policyManager.isDownloadForce()
                && (!policyManager.isRequestWifi() || "WIFI".equals(NetUtils.getNetworkState(App.appContext)))) {
            // This branch runs for any status other than DOWNLOAD_FINISHED, including DOWNLOADING.
            // Its network test matches NetworkChangeDispatcher's: Wi-Fi is needed only when the
            // policy requests it.
            Logger.debug("NewVersionDispatcher", "onReceiverNewVersion() is Download Force and not request wifi");
            OtaService.startAction("action_com_selmero_download_task", AidlAction.DownloadAction.DOWNLOAD_AUTO.name());
        } else {
            Logger.debug("NewVersionDispatcher", "onReceiverNewVersion() will notice new version");
            // Reached when downloading is not forced, or when it is forced but Wi-Fi is required
            // and the network is not Wi-Fi.
            NotifyUtils.notifyDefault();
        }
    }
}
