/*
 * Turns download queue events into simpler per-product hooks that subclasses override, with each
 * product identified by the item's str_extra. The overall start and aggregate progress events are
 * ignored. A success first renames the finished .temp file to its final path, replacing any file
 * already there.
 */
package com.selmero.iot_libs.interact.callback;

import com.selmero.download.DownloadInfo;
import com.selmero.download.QueueListener;
import com.selmero.iot_libs.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IDownSimpleListener implements QueueListener {

    @Override
    public void on_start() {

    }

    @Override
    public void on_progress(DownloadInfo item, int percent, long downloaded, long total) {
        onDownloadProgress(item.str_extra, downloaded, total, percent);
    }


    @Override
    public void on_all_progress(int progress, long currentSize, long total) {
    }

    @Override
    public void on_failed(DownloadInfo item) {
        onFailed(item.str_extra, item.download_status);
    }


    @Override
    public void on_finished(List<DownloadInfo> succeeded, List<DownloadInfo> failed) {
        List<String> succList = new ArrayList<>();
        Map<String, Integer> failedList = new HashMap<>();
        // Null lists are treated as empty, so onFinished always receives non-null collections.
        if (succeeded != null) {
            // Failed products map to their download_status; a product listed twice keeps only its
            // last status.
            for (DownloadInfo bm : succeeded) {
                succList.add(bm.str_extra);
            }
        }
        if (failed != null) {
            for (DownloadInfo bm : failed) {
                failedList.put(bm.str_extra, bm.download_status);
            }
        }
        onFinished(succList, failedList);
    }


    @Override
    public void on_manual_cancel() {
        onCancel();
    }

    @Override
    public void on_success(DownloadInfo item) {

        // strip the temporary suffix to get the final file path
        String futurePath = item.file_path.replace(".temp", "");
        // replace removes every occurrence of .temp, not just a suffix; for example
        // /dl/fw.bin.temp becomes /dl/fw.bin.
        File file = new File(item.file_path);
        if (file.exists()) {
            if (new File(futurePath).exists()) {
                // An existing file at the final path is deleted before the rename.
                new File(futurePath).delete();
            }
            FileUtil.fileRename(item.file_path, futurePath);
        }
        // Called even when the temp file does not exist; the File then points to the final path
        // without checking that it exists.
        onSuccess(item.str_extra, new File(futurePath));

    }


    public void onSuccess(String productId, File file) {

    }

    /**
     * 下载进度
     */
    public void onDownloadProgress(String productId, long currProgress, long total, int percent) {

    }

    /**
     * 下载完成失败的产品列表
     */
    public void onFinished(List<String> succList, Map<String, Integer> failedList) {

    }

    /**
     * 下载失败
     */
    public void onFailed(String productId, int errorCode) {

    }

    public void onCancel() {

    }


}
