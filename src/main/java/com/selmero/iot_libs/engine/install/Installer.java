/*
 * Starts, completes and reports OTA installs for products looked up by id, sending every failure
 * through two shared notify helpers. startUpdate and startUpdateWithVersion check the entity, its
 * UpdateInter and the battery, then enqueue an install task on the Dispatcher.
 * updateWithCustomAgent instead saves per-product reboot data and runs a caller-supplied agent on
 * the calling thread. With the default client status mechanism on, startUpdate and
 * updateWithCustomAgent gate on OtaStatusMgr and move it to UPGRADING. The failure helpers then
 * move it back and post callbacks to the main thread.
 */
package com.selmero.iot_libs.engine.install;

import android.os.Handler;
import android.os.Looper;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.constant.OtaConstants;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.core.RebootUpdateSave;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.DownloadTaskFactory;
import com.selmero.iot_libs.interact.callback.IRebootUpgradeCallBack;
import com.selmero.iot_libs.interact.callback.IUpdateAgent;
import com.selmero.iot_libs.interact.callback.InstallListener;
import com.selmero.iot_libs.interact.callback.UpdateInter;
import com.selmero.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.List;

public class Installer {

    private static volatile Installer instance;

    /**
     * Created on the first failure and bound to the main looper, so listener and callback methods
     * run on the main thread after the notify method returns.
     */
    private Handler handler;

    public static Installer getInstance(){
        if (instance == null){
            synchronized (Installer.class){
                if (instance == null) {
                    instance = new Installer();
                }
            }
        }
        return instance;
    }

    /**
     * needUpdateStatus is false only when the status was never moved to UPGRADING, leaving it
     * untouched. Otherwise, with two OTA entities the status becomes UPGRADE_FAIL, while with one
     * or none it becomes IDLE.
     */
    private void notifyRebootFailed(OtaEntity entity, IRebootUpgradeCallBack iRebootUpgradeCallBack, int status, boolean needUpdateStatus){
        Logger.d("Installer", "onRebootCallbackFailed() reboot failed:" + status);
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism && needUpdateStatus){
            //自动刷新otaStatus为失败状态
            if (DataManager.getInstance().getOtaEntities().size() > 1){
                OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.UPGRADE_FAIL);
            }else {
                OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.IDLE);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                iRebootUpgradeCallBack.onError(status);
            }
        });
        // Callers that pass a null entity, or an entity without version info, get no report task,
        // only the callback.
        if (entity != null && entity.getVersionInfo() != null)
            Dispatcher.getDispatcher().enqueue(DownloadTaskFactory.getInstance().createReportTask().build(entity, status));
    }

    /**
     * Same status and report rules as notifyRebootFailed, except that a null listener is allowed
     * and simply not called.
     */
    public void notifyInstallFailed(OtaEntity entity, InstallListener installListener, int status, boolean needUpdateStatus){
        Logger.d("Installer", "onRebootCallbackFailed() reboot failed:" + status);
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism&& needUpdateStatus){
            //自动刷新otaStatus为失败状态
            if (DataManager.getInstance().getOtaEntities().size() > 1){
                OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.UPGRADE_FAIL);
            }else {
                OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.IDLE);
            }
        }
        if (installListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    installListener.onFailed(status);
                }
            });
        if (entity != null && entity.getVersionInfo() != null)
            Dispatcher.getDispatcher().enqueue(DownloadTaskFactory.getInstance().createReportTask().build(entity, status));
    }

    /**
     * The gate lets an install start only from the download-finished, paused or failed states. The
     * status is set to UPGRADING before the lookups, so every later failure passes true to move it
     * back.
     */
    public void startUpdate(String productId, InstallListener installListener) {
        //check otaStatus in advance
        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
            OtaStatusMgr statusMgr = OtaStatusMgr.getInstance();
            if ( (!statusMgr.isDownloadFinished())
                    &&  (!statusMgr.isUpgradePause())
                    &&  (!statusMgr.isUpgradeFail())){
                Logger.w("Installer", "updateInter() 发起升级任务失败，当前ota status:"+statusMgr.getCurStatus().name());
                // Passes false because the status was never changed by this call.
                notifyInstallFailed(null, installListener, 1010,false);
                return;
            }else {
                statusMgr.refreshOtaStatus(OtaStatus.UPGRADING);
            }
        }
        OtaEntity otaEntity;
        UpdateInter updateInter;
        try {
            otaEntity = OtaAgentPolicy.getOtaEntityController().getEntityByProduct(productId);
            updateInter = otaEntity.updateInter;
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            // Error codes here: 1001 when the entity lookup throws, 7007 when the entity has no
            // UpdateInter, 7003 when the battery policy refuses.
            notifyInstallFailed(null, installListener,1001,true);
            return;
        }

        if (updateInter == null){
            notifyInstallFailed(null,installListener,7007,true);
            return;
        }

        if (!otaEntity.getPolicyManager().isBatteryEnough(OtaAgentPolicy.sCx)) {
            notifyInstallFailed(null, installListener, 7003,true);
            return;
        }
        // The listener is handed to the install task, so any further outcome comes from that task,
        // not from this method.
        Dispatcher.getDispatcher().enqueue(DownloadTaskFactory.getInstance().createInstallTask().setUpdateInter(updateInter).setProductId(productId).setInstallListener(installListener));
    }

    /**
     * There is no status gate and no UPGRADING refresh here, so failures pass false and leave the
     * status as it was.
     */
    public void startUpdateWithVersion(String productId, String version, InstallListener installListener){
        OtaEntity otaEntity;
        UpdateInter updateInter;
        try {
            otaEntity = OtaAgentPolicy.getOtaEntityController().getEntityByProduct(productId);
            updateInter = otaEntity.updateInter;
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            notifyInstallFailed(null, installListener,1001,false);
            return;
        }
        if (updateInter == null){
            notifyInstallFailed(null,installListener,7007,false);
            return;
        }

        if (!otaEntity.getPolicyManager().isBatteryEnough(OtaAgentPolicy.sCx)) {
            notifyInstallFailed(null, installListener, 7003,false);
            return;
        }
        // Same checks and codes as startUpdate; the task also carries the requested version.
        Dispatcher.getDispatcher().enqueue(DownloadTaskFactory.getInstance().createInstallTask().setUpdateInter(updateInter).setProductId(productId).setVersion(version).setInstallListener(installListener));
    }

    /**
     * Reports code 1 when ret is true and 8003 otherwise. If the lookup throws or finds nothing,
     * only an error is logged and no report is sent.
     */
    public void completeUpdate(String productId, boolean ret){
        OtaEntity otaEntity = null;
        try {
            otaEntity = DataManager.getInstance().getEntityByProduct(productId);
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (otaEntity == null){
            Logger.e("Installer", "productId is invalid");
            return;
        }
        Dispatcher.getDispatcher().enqueue(DownloadTaskFactory.getInstance().createReportTask().build(otaEntity, ret? 1 : 8003));
    }

    /**
     * Products are checked in list order, and the first failure ends the whole call; reboot data
     * saved for earlier products stays stored. An empty list skips straight to installPackage.
     */
    public void updateWithCustomAgent(List<String> productIds, IUpdateAgent updateAgent, IRebootUpgradeCallBack iRebootUpgradeCallBack){
        //check otaStatus in advance
        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
            OtaStatusMgr statusMgr = OtaStatusMgr.getInstance();
            if ( (!statusMgr.isDownloadFinished())
                    &&  (!statusMgr.isUpgradePause())
                    &&  (!statusMgr.isUpgradeFail())){
                Logger.w("Installer", "updateInter() 发起升级任务失败，当前ota status:"+statusMgr.getCurStatus().name());
                notifyRebootFailed(null, iRebootUpgradeCallBack, 1010,false);
                return;
            }else {
                statusMgr.refreshOtaStatus(OtaStatus.UPGRADING);
            }
        }
        for (String productId : productIds){
            //判断电量是否足够
            OtaEntity entity = null;
            try {
                entity = OtaAgentPolicy.getOtaEntityController().getEntityByProduct(productId);
            } catch (FotaException e) {
                ThrowableExtension.printStackTrace(e);
                notifyRebootFailed(null, iRebootUpgradeCallBack, 1001, true);
                return;
            }
            // Runs once per product id, because it sits inside the loop; a false result ends the
            // call with 7006.
            if (!iRebootUpgradeCallBack.rebootConditionPrepare()){//允许用户做一些准备工作
                Logger.d("Installer", "startUpdate() update conditions does not meet");
                notifyRebootFailed(entity, iRebootUpgradeCallBack, 7006, true);
                return;
            }
            if (!entity.getPolicyManager().isBatteryEnough(OtaAgentPolicy.sCx)){
                notifyRebootFailed(entity, iRebootUpgradeCallBack, 7003, true);
                return;
            }

            VersionInfo versionInfo = entity.getVersionInfo();
            File file = new File(entity.getFilePath());
            // The record is saved only when versionInfo, its versionName and its deltaID are all
            // present; otherwise the loop moves on without one.
            if (file.getAbsoluteFile() != null && versionInfo != null && versionInfo.versionName != null && versionInfo.deltaID != null){
                //记录恢复时间及升级信息
                RebootUpdateSave.getInstance().saveRecoveryTime();
                // Stored under the product info's own productId rather than the loop variable.
                RebootUpdateSave.getInstance().saveRebootUpdate(entity.getProductInfo().productId, file, versionInfo);
            }
        }
        try {
            // Runs on the caller's thread. Any status other than STATUS_SUCCESS reports 8003, and
            // any exception reports 7004; success notifies nothing here.
            OtaConstants.InstallStatus installStatus = updateAgent.installPackage();
            Logger.i("Installer", "updateWithCustomAgent() install result:"+installStatus);
            //判断客户设置的静默升级结果信息
            if (installStatus != OtaConstants.InstallStatus.STATUS_SUCCESS){
                notifyRebootFailed(null, iRebootUpgradeCallBack, 8003,true);
            }
        } catch (Exception e) {
            Logger.d("Installer", "onUpdateFail() .", e);
            notifyRebootFailed(null, iRebootUpgradeCallBack, 7004,true);
        }
    }

    /**
     * With the default status mechanism off, this does nothing.
     */
    public void resetStatus(){
        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
            OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.IDLE);
        }
    }
}
