/*
 * Holds the app to install and whether to install silently. It either installs directly through
 * ApkInstaller or passes these two values to a factory-built install task on the shared
 * dispatcher. Call setNewApkInfo first, because both paths use the stored NewAppInfo.
 * installSilent defaults to false, which means an intent-based install.
 */
package com.selmero.iot_libs.engine.sota.task;

import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.engine.sota.ApkInstaller;
import com.selmero.iot_libs.engine.sota.SotaController;
import com.selmero.iot_libs.engine.thread.DownloadTaskFactory;

/**
 * Description: install task
 */
public class InstallTask {

    private NewAppInfo apkInfo;
    private boolean installSilent = false;


    /**
     * The fields are read when enqueue runs, so later setter calls on this object do not change
     * the task already queued.
     */
    public void enqueue() {
        SotaController.getInstance().getDispatcher()
                .enqueue(
                        DownloadTaskFactory.getInstance().createInstallTask()
                                .setApkInfo(apkInfo)
                                .setInstallSilent(installSilent)
                );
    }


    public void executed() {
        ApkInstaller.getInstance().installApk(apkInfo, installSilent);
    }

    public InstallTask setInstallSilent(boolean installSilent) {
        this.installSilent = installSilent;
        return this;
    }

    public InstallTask setNewApkInfo(NewAppInfo apkInfo) {
        this.apkInfo = apkInfo;
        return this;

    }


}
