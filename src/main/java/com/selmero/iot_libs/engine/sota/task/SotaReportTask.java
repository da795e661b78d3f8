/*
 * Stores download and update results in a local report database and sends them to the server.
 * saveDownload and saveUpdate write records tagged with a report type and a status. queryAndReport
 * reads all stored records and enqueues one factory-built report task that carries them on the
 * shared dispatcher. selfUpdateReport pairs with ApkInstaller: it reads the version code saved
 * before a self install, clears it, compares it with the installed version to record success or
 * failure, and reports when the network is available.
 */
package com.selmero.iot_libs.engine.sota.task;

import com.selmero.log.Logger;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.ReportStatus;
import com.selmero.iot_libs.data.local.ReportType;
import com.selmero.iot_libs.data.remote.ApkInfo;
import com.selmero.iot_libs.data.remote.TaskInfo;
import com.selmero.iot_libs.engine.report.ReportDbManager;
import com.selmero.iot_libs.engine.sota.SotaController;
import com.selmero.iot_libs.engine.thread.DownloadTaskFactory;
import com.selmero.iot_libs.utils.ApkUtils;
import com.selmero.iot_libs.utils.NetUtils;
import com.selmero.iot_libs.utils.SPFTool;

import java.util.List;

/**
 * Description: report task
 */

public class SotaReportTask {

    private final static String TAG = "ReportTask";

    private static SotaReportTask mInstance;
    private ReportDbManager mDbManager;


    public SotaReportTask() {
        mDbManager = new ReportDbManager(OtaAgentPolicy.sCx);
    }

    public static SotaReportTask getInstance() {
        if (mInstance == null) {
            synchronized (SotaReportTask.class) {
                if (mInstance == null)
                    mInstance = new SotaReportTask();
            }
        }
        return mInstance;
    }


    public void delete(TaskInfo taskInfo) {
        mDbManager.delete(taskInfo);
    }

    /**
     * Returns the number of stored records, treating a null query result as 0. A report task is
     * enqueued only when at least one record exists.
     */
    public int queryAndReport() {
        List<TaskInfo> allList = mDbManager.queryAll();
        int result = allList == null ? 0 : allList.size();
        if (allList != null && allList.size() > 0) {
            SotaController.getInstance().getDispatcher()
                    .enqueue(DownloadTaskFactory.getInstance().createReportTask().setTaskInfos(allList));
        }
        return result;

    }

    public int querySize() {
        return mDbManager.queryAll().size();
    }


    /**
     * save a download report
     */
    public void saveDownload(String appName, String packageName, String versionName, int versionCode, ReportStatus status) {
        mDbManager.save(appName, packageName, versionName, versionCode, ReportType.DOWNLOAD.getType(), status.getType());
    }

    public void saveUpdate(String appName, String packageName, String versionName, int versionCode, ReportStatus status) {
        mDbManager.save(appName, packageName, versionName, versionCode, ReportType.UPDATE.getType(), status.getType());
    }

    public void selfUpdateReport() {
        // A value of -1 means no self update is pending. It is reset to -1 before recording, so
        // each saved version leads to a single update record.
        int versionCode = SPFTool.getInt("key_self_packagename_version_code", -1);
        if (versionCode != -1) {
            Logger.log(TAG, "should report self update.");
            //disable
            SPFTool.putInt("key_self_packagename_version_code", -1);
            ApkInfo info = ApkUtils.getLocalApkInfo(OtaAgentPolicy.sCx.getPackageName());
            // For example, saved 12 and installed 12 gives UPDATE_SUCCESS, while installed still
            // at 11 gives UPDATE_FAILED. The record always uses the installed version's info.
            ReportStatus status =
                    versionCode == info.getVersionCode() ? ReportStatus.UPDATE_SUCCESS : ReportStatus.UPDATE_FAILED;
            getInstance().saveUpdate(info.getAppName(), info.getPackageName(), info.getVersionName(),
                    info.getVersionCode(), status);

            // Without a network the record stays in the database until a later queryAndReport
            // sends it.
            if (NetUtils.isNetWorkAvailable())
                getInstance().queryAndReport();
        }
    }


}
