/*
 * Builds the Runnables that callers pass to the Dispatcher: download, install, report and the two
 * SOTA checks. Each task collects its inputs through chained setters and does its work in execute,
 * delegating to singletons such as Downloader, ApkInstaller, Installer, RebootUpdateSave,
 * ReportManager and SotaController. The two check tasks copy the factory's handler when they are
 * created and deliver their listener calls through post. Install and report tasks choose their
 * FOTA or SOTA path from which setters were called.
 */
package com.selmero.iot_libs.engine.thread;

import android.os.Handler;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.DownParamInfo;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.local.UpgradeParamInfo;
import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.data.remote.TaskInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.core.RebootUpdateSave;
import com.selmero.iot_libs.engine.download.Downloader;
import com.selmero.iot_libs.engine.install.Installer;
import com.selmero.iot_libs.engine.report.ReportManager;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.sota.ApkInstaller;
import com.selmero.iot_libs.engine.sota.SotaController;
import com.selmero.iot_libs.engine.sota.task.SotaReportTask;
import com.selmero.iot_libs.interact.callback.IDownSimpleListener;
import com.selmero.iot_libs.interact.callback.InstallListener;
import com.selmero.iot_libs.interact.callback.UpdateInter;
import com.selmero.iot_libs.interact.callback.sota.CheckAllAppListener;
import com.selmero.iot_libs.interact.callback.sota.CheckSelfListener;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.iot_libs.utils.NetUtils;
import com.selmero.iot_libs.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tasks that callers hand to the Dispatcher.
 */
public class DownloadTaskFactory {

    /**
     * Created lazily by getInstance; the handler is its only per-instance state.
     */
    private static DownloadTaskFactory instance;

    /**
     * Read once by each check task when it is created, so setHandler affects only tasks created
     * later.
     */
    private Handler handler;

    public static DownloadTaskFactory getInstance() {
        // Checked again inside the lock so that two threads racing here create only one instance.
        if (instance == null) {
            synchronized (DownloadTaskFactory.class) {
                if (instance == null) {
                    instance = new DownloadTaskFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads every product that needs it, or only the one given to setProductId.
     */
    public static DownTask create() {
        // Static, and returns a fresh task on each call; each task holds its own listener and
        // product.
        return new DownTask();
    }

    /**
     * The SOTA check tasks created afterwards post their results to handler; with null they call
     * back on their worker thread.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * FOTA: setUpdateInter, setProductId, [setVersion,] setInstallListener. SOTA: setApkInfo,
     * setInstallSilent.
     */
    public InstallTask createInstallTask() {
        return new InstallTask();
    }

    /**
     * FOTA upgrade result: build(entity, status). SOTA records: setTaskInfos(list).
     */
    public ReportTask createReportTask() {
        return new ReportTask();
    }

    /**
     * Download result: build(entity, status, startTime).
     */
    public ReportTask downloadReport() {
        // Returns the same class as createReportTask; the build overload that is called decides
        // the report kind.
        return new ReportTask();
    }

    public NamedRunnable createCheckAllAppTask(final CheckAllAppListener listener) {
        // Copied here so the task keeps the handler it was created with.
        final Handler h = handler;
        return new NamedRunnable("CheckAllAppTask") {
            @Override
            protected void execute() {
                // Runs on the worker thread; only the listener call is posted.
                final CommonResponse<List<NewAppInfo>> response = SotaController.getInstance().checkAllApp(null);
                post(h, new Runnable() {
                    @Override
                    public void run() {
                        // null: the server manages no app
                        if (response == null) {
                            listener.onCheckSuccess(new ArrayList<NewAppInfo>());
                        } else if (response.isOK) {
                            listener.onCheckSuccess(response.getResult());
                        } else {
                            // Passes the response's own error code, as set by the request that
                            // failed.
                            listener.onCheckFail(response.errorCode);
                        }
                    }
                });
            }
        };
    }

    public NamedRunnable createCheckSelfTask(final CheckSelfListener listener) {
        final Handler h = handler;
        return new NamedRunnable("CheckSelfTask") {
            @Override
            protected void execute() {
                // Queries the SDK's own app; every outcome, including null, goes to the listener.
                final CommonResponse<NewAppInfo> response = SotaController.getInstance().querySelfAppInfo();
                post(h, new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.isOK) {
                            listener.onCheckSuccess(response.getResult());
                        } else {
                            // A null answer fails with 8003, the code ICheckVersionCallback lists
                            // for no new version.
                            listener.onCheckFail(response == null ? 8003 : response.errorCode);
                        }
                    }
                });
            }
        };
    }

    private static void post(Handler handler, Runnable runnable) {
        // With a handler, the call is queued to the handler's thread and execute returns without
        // waiting; without one, the listener runs inline on the worker.
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public static class DownTask extends NamedRunnable {
        private IDownSimpleListener listener;
        /**
         * Null means every product; execute decides which download call to make.
         */
        private String productId;

        DownTask() {
            super("DownloadTask");
        }

        public DownTask setListener(IDownSimpleListener listener) {
            this.listener = listener;
            return this;
        }

        public DownTask setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        @Override
        protected void execute() {
            if (productId == null) {
                Downloader.getInstance().downloadAllIfNeeded(listener, false);
            } else {
                Downloader.getInstance().downloadProductIfNeeded(productId, listener, false);
            }
        }
    }

    public static class InstallTask extends NamedRunnable {
        private UpdateInter updateInter;
        private String productId;
        private String version;
        private InstallListener installListener;
        /**
         * When set, execute takes the SOTA path and ignores the FOTA fields.
         */
        private NewAppInfo apkInfo;
        /**
         * Used only on the SOTA path.
         */
        private boolean installSilent;

        InstallTask() {
            super("InstallTask");
        }

        public InstallTask setUpdateInter(UpdateInter updateInter) {
            this.updateInter = updateInter;
            return this;
        }

        public InstallTask setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * The version the package installs, recorded instead of the checked one.
         */
        public InstallTask setVersion(String version) {
            this.version = version;
            return this;
        }

        public InstallTask setInstallListener(InstallListener installListener) {
            this.installListener = installListener;
            return this;
        }

        public InstallTask setApkInfo(NewAppInfo apkInfo) {
            this.apkInfo = apkInfo;
            return this;
        }

        public InstallTask setInstallSilent(boolean installSilent) {
            this.installSilent = installSilent;
            return this;
        }

        @Override
        protected void execute() {
            if (apkInfo != null) {
                // Returns right after, so no reboot record is saved for an APK.
                ApkInstaller.getInstance().installApk(apkInfo, installSilent);
                return;
            }
            final OtaEntity entity;
            try {
                // A FotaException here ends the task: the listener hears its reason code, with no
                // entity.
                entity = DataManager.getInstance().getEntityByProduct(productId);
            } catch (FotaException e) {
                Installer.getInstance().notifyInstallFailed(null, installListener, e.getReasonCode(), true);
                return;
            }
            // RebootTask compares this record with the device version after the reboot.
            VersionInfo target = new VersionInfo();
            // E.g. setVersion("2.1") records 2.1; without it, the checked version's name is
            // recorded.
            target.versionName = version != null ? version : entity.getVersionInfo().versionName;
            target.deltaID = entity.getVersionInfo().deltaID;
            // Without both a name and a delta the install still runs, but nothing is saved for
            // after the reboot.
            if (target.versionName != null && target.deltaID != null) {
                // Both records are written before writePackage is called, since a successful
                // install may reboot without returning.
                RebootUpdateSave.getInstance().saveRecoveryTime();
                RebootUpdateSave.getInstance().saveRebootUpdate(productId, new File(entity.getFilePath()), target);
            }
            // Requires setUpdateInter; on success nothing more happens here, and the reboot takes
            // over.
            updateInter.writePackage(entity.getFilePath(), new UpdateInter.Callback() {
                @Override
                public void onUpgradeFail(int errorCode) {
                    // Cleared first so that the saved record doesn't describe an install that
                    // failed.
                    RebootUpdateSave.getInstance().resetRebootUpdate(productId);
                    // Unlike the lookup failure above, this passes the entity on.
                    Installer.getInstance().notifyInstallFailed(entity, installListener, errorCode, true);
                }
            });
        }
    }

    /**
     * Queues the result in ReportManager and sends the queue when the network is up; SOTA records
     * are sent at once and deleted once the server took them.
     */
    public static class ReportTask extends NamedRunnable {
        private UpgradeParamInfo upgradeParamInfo;
        private DownParamInfo downParamInfo;
        /**
         * Whichever field is set picks the path: taskInfos first, then upgradeParamInfo, then
         * downParamInfo.
         */
        private List<TaskInfo> taskInfos;

        ReportTask() {
            super("ReportTask");
        }

        public ReportTask build(OtaEntity entity, int status) {
            // The status travels as a string, e.g. 3 becomes "3"; mid comes from the current
            // params.
            upgradeParamInfo = new UpgradeParamInfo(entity.getProductInfo().productId,
                    OtaAgentPolicy.getParamsController().getParams().mid, entity.getVersionInfo().deltaID, String.valueOf(status));
            return this;
        }

        public ReportTask build(OtaEntity entity, int status, long startTime) {
            downParamInfo = new DownParamInfo();
            downParamInfo.productId = entity.getProductInfo().productId;
            downParamInfo.mid = OtaAgentPolicy.getParamsController().getParams().mid;
            downParamInfo.deltaID = entity.getVersionInfo().deltaID;
            downParamInfo.downloadStatus = status;
            downParamInfo.downStart = startTime;
            // The download end is the time build runs, not the time the task executes.
            downParamInfo.downEnd = TimeUtils.getCurrentTime();
            downParamInfo.downSize = entity.getVersionInfo().fileSize;
            return this;
        }

        public ReportTask setTaskInfos(List<TaskInfo> taskInfos) {
            this.taskInfos = taskInfos;
            return this;
        }

        @Override
        protected void execute() {
            if (taskInfos != null) {
                // Records are deleted only when the server accepted the whole list; on failure
                // they all stay stored.
                if (SotaController.getInstance().reportStatus(taskInfos).isOK) {
                    for (TaskInfo taskInfo : taskInfos) {
                        SotaReportTask.getInstance().delete(taskInfo);
                    }
                }
                return;
            }
            if (upgradeParamInfo != null) {
                // Queued first, so a report made while offline waits for a later flush.
                ReportManager.getInstance().report(upgradeParamInfo);
            } else {
                ReportManager.getInstance().report(downParamInfo);
            }
            // Sends the whole queue, including earlier entries, and only when the network is up.
            if (NetUtils.isNetWorkAvailable()) {
                ReportManager.getInstance().report();
            }
        }
    }
}
