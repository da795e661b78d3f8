/*
 * Records each finished download with the SotaReportTask singleton, keyed by the app's name,
 * package, version name and version code, then asks it to report.
 */
package com.selmero.iot_libs.interact.callback.sota;

import com.selmero.download.DownloadInfo;
import com.selmero.download.ResultCallback;
import com.selmero.iot_libs.data.local.ReportStatus;
import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.engine.sota.task.SotaReportTask;

import java.util.List;

public class SotaInterceptListenerImpl implements ResultCallback {
    @Override
    public void onFailed(DownloadInfo model) {

        NewAppInfo appInfo = (NewAppInfo) model.getTag();
        // The outcome is saved before queryAndReport is called, so the report step runs after this
        // record is stored.
        SotaReportTask.getInstance().saveDownload(appInfo.getAppName(), appInfo.getPackageName(),
                appInfo.getVersionName(), appInfo.getVersionCode(), ReportStatus.UPDATE_FAILED);
        SotaReportTask.getInstance().queryAndReport();
    }

    @Override
    public void onSuccess(DownloadInfo model) {

        NewAppInfo appInfo = (NewAppInfo) model.getTag();
        SotaReportTask.getInstance().saveDownload(appInfo.getAppName(), appInfo.getPackageName(),
                appInfo.getVersionName(), appInfo.getVersionCode(), ReportStatus.DOWNLOAD_SUCCESSS);
        SotaReportTask.getInstance().queryAndReport();
    }

    /**
     * Batch finish and cancel are ignored, since each item was already recorded in onFailed or
     * onSuccess.
     */
    @Override
    public void onFinish(List<DownloadInfo> modelsSuccess, List<DownloadInfo> modelsFailed) {

    }

    @Override
    public void onCancel() {

    }
}
