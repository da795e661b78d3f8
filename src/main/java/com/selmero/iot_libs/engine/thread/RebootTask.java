/*
 * Settles, after a reboot, any update installed before it. For each registered product it reads
 * the version, delta id and file path saved before the reboot and compares that version with what
 * the product's update engine now reports. On a match it deletes the update file; on a mismatch
 * for the main product it saves a recovery log. Each outcome is reported through ReportManager and
 * broadcast locally as action_fota_update_result, and the saved record is then reset. Last, with
 * the default status mechanism and exactly one product, an UPGRADING or UPGRADE_PAUSE status
 * returns to IDLE.
 */
package com.selmero.iot_libs.engine.thread;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selmero.log.Logger;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.local.UpgradeParamInfo;
import com.selmero.iot_libs.engine.core.RebootUpdateSave;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.report.LogManager;
import com.selmero.iot_libs.engine.report.ReportManager;
import com.selmero.iot_libs.utils.NetUtils;

import java.io.File;
import java.util.List;

public class RebootTask extends NamedRunnable {
    public RebootTask() {
        super("RebootTask");
    }

    @Override
    protected void execute() {
        Logger.log("RebootTask", "reboot task start... ");
        //to handle multiple products
        List<OtaEntity> otaEntityList = OtaAgentPolicy.getOtaEntityController().getOtaEntities();
        for (OtaEntity otaEntity : otaEntityList) {
            String productId = otaEntity.getProductInfo().productId;
            try {
                String versionName = RebootUpdateSave.getInstance().getVersionName(productId);
                String deltaId = RebootUpdateSave.getInstance().getDeltaId(productId);
                String fileFullPath = RebootUpdateSave.getInstance().getUpdateFilePath(productId);
                // A product without all three saved values has no pending update to judge. This
                // continue still passes through the finally block, so its record is reset as well.
                if (TextUtils.isEmpty(versionName) || TextUtils.isEmpty(deltaId) || TextUtils.isEmpty(fileFullPath))
                    continue;

                // Without an update engine the device version is unknown; a custom agent's caller
                // reports through setUpdateResult instead.
                if (otaEntity.updateInter == null)
                    continue;
                String deviceVersionName = otaEntity.updateInter.getVersion();
                Logger.log("RebootTask",
                        "device version:" + deviceVersionName + " ,update version " + versionName);

                // versionName is known to be non-empty here, so calling equals on it cannot fail,
                // and a null device version simply counts as a failure.
                boolean updateSuccess = versionName.equals(deviceVersionName);

                if (updateSuccess) {
                    Logger.log("RebootTask", "boot_process() update success!");
                    //Delete file
                    if (!TextUtils.isEmpty(fileFullPath)) {
                        File file = new File(fileFullPath);
                        file.delete();
                    }
                } else {
                    Logger.log("RebootTask", "boot_process() update failed!");
                    if (otaEntity.isMainProduct()){
                        LogManager.getInstance().saveRecoveryLog(deltaId);
                    }
                }

                //upgrade report
                String mid = OtaAgentPolicy.getParamsController().getParams().mid;
                UpgradeParamInfo upgradeParamInfo = new UpgradeParamInfo(otaEntity.getProductInfo().productId,
                        mid, deltaId, String.valueOf(updateSuccess ? 1 : 99));
                ReportManager.getInstance().report(upgradeParamInfo);

                //send broadcast
                Intent intent = new Intent("action_fota_update_result");
                intent.putExtra("key_fota_update_productid", otaEntity.getProductInfo().productId);
                intent.putExtra("key_fota_update_result", updateSuccess);
                intent.putExtra("key_fota_update_deltaid", deltaId);
                // Receivers read the product id, the boolean result and the delta id under the
                // three keys set above.
                LocalBroadcastManager.getInstance(OtaAgentPolicy.sCx).sendBroadcast(intent);

                // send report
                if (NetUtils.isNetWorkAvailable()) {
                    // Only attempted when online; the report(upgradeParamInfo) call above runs
                    // whatever the network state.
                    ReportManager.getInstance().report();
                }
            }finally {
                // Runs on every path out of the try, including both continue statements and any
                // exception. As a result, each product's saved record is reset once per run.
                RebootUpdateSave.getInstance().resetRebootUpdate(productId);
            }
        }

        //restore ota status
        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism){
            OtaStatusMgr otaStatusMgr = OtaStatusMgr.getInstance();
            // With more than one product the status is left unchanged, even if it is UPGRADING or
            // UPGRADE_PAUSE.
            if ((otaStatusMgr.getCurStatus() == OtaStatus.UPGRADING || otaStatusMgr.getCurStatus() == OtaStatus.UPGRADE_PAUSE)
                    && otaEntityList.size() == 1){
                OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.IDLE);
            }
        }
    }
}
