/*
 * Turns download queue callbacks into SOTA hooks by casting each DownloadInfo tag to NewAppInfo,
 * so any queued download's tag must be a NewAppInfo (or null) or the cast throws
 * ClassCastException. Subclasses override only the onSota* methods they need. Queue start, overall
 * progress and manual cancel events are ignored.
 */
package com.selmero.iot_libs.interact.callback.sota;

import com.selmero.download.DownloadInfo;
import com.selmero.download.QueueListener;
import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.engine.sota.task.SotaDownloadTask;
import com.selmero.iot_libs.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadListener implements QueueListener {

    @Override
    public void on_start() {
    }

    @Override
    public void on_progress(DownloadInfo model, int percentage, long current, long total) {

        onSotaSingleProgress((NewAppInfo) model.getTag(), percentage, current, total);
    }

    @Override
    public void on_all_progress(int percentage, long current, long total) {

    }

    @Override
    public void on_failed(DownloadInfo model) {

        onSotaSingleFail((NewAppInfo) model.getTag());
    }

    @Override
    public void on_success(final DownloadInfo model) {

        final NewAppInfo newAppInfo = (NewAppInfo) model.getTag();
        // The downloaded file is renamed to the name genApkFileName derives from the app info.
        // That name, not the queue's original file_path, is what the subclass receives as apkPath.
        String apkName = SotaDownloadTask.getInstance().genApkFileName(newAppInfo);

        FileUtil.fileRename(model.file_path, apkName);

        onSotaSingleSuccess(newAppInfo, apkName);
    }

    @Override
    public void on_manual_cancel() {

    }

    @Override
    public void on_finished(List<DownloadInfo> successModels, List<DownloadInfo> failModels) {
        // A null list from the queue becomes an empty list, so onSotaAllFinished always gets two
        // non-null lists. Each list keeps the queue's order.
        final List<NewAppInfo> successList = new ArrayList<>();
        List<NewAppInfo> failList = new ArrayList<>();

        if (successModels != null) {
            for (DownloadInfo model : successModels) {
                successList.add((NewAppInfo) model.getTag());
            }
        }

        if (failModels != null) {
            for (DownloadInfo model : failModels) {
                failList.add((NewAppInfo) model.getTag());
            }
        }

        onSotaAllFinished(successList, failList);
    }

    //子类重写
    public void onSotaSingleSuccess(NewAppInfo newAppInfo, String apkPath) {

    }

    //子类重写
    public void onSotaSingleFail(NewAppInfo newAppInfo) {

    }

    //子类重写
    public void onSotaAllFinished(List<NewAppInfo> successList, List<NewAppInfo> failList){

    }

    //子类重写
    public void onSotaSingleProgress(NewAppInfo newAppInfo, int percentage, long current, long total) {

    }
}
