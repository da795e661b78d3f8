/*
 * Starts and cancels OTA package downloads through the shared DownloadQueue and CallBackManager.
 * The async entry points enqueue a DownloadTaskFactory task on the Dispatcher, while the IfNeeded
 * methods prepare tasks directly and start the queue only when something was added. Preparing
 * builds a DownloadInfo per entity that targets the package path plus .temp. A model fails with
 * 8010 when storage is short, an already valid package is reported as success, and the rest are
 * queued.
 */
package com.selmero.iot_libs.engine.download;

import com.selmero.download.DownloadInfo;
import com.selmero.download.CallBackManager;
import com.selmero.download.DownloadConfig;
import com.selmero.download.DownloadQueue;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.FileLengthInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.DownloadTaskFactory;
import com.selmero.iot_libs.interact.callback.IDownSimpleListener;
import com.selmero.iot_libs.interact.callback.InterceptListenerImpl;
import com.selmero.iot_libs.utils.FileUtil;
import com.selmero.iot_libs.utils.TimeUtils;
import com.selmero.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Downloader {
    private Downloader() {
    }

    /**
     * Status machine consulted only when useDefaultClientStatusMechanism is set.
     */
    private OtaStatusMgr statusMgr = OtaStatusMgr.getInstance();

    public static Downloader instance;

    /**
     * All branches set the same url, .temp path, size and md5; segment hashes are added only when
     * segment download is enabled and the version info carries at least one.
     */
    private DownloadInfo buildDownloadTask(OtaEntity entity) {
        DownloadInfo model;
        VersionInfo versionInfo = entity.getVersionInfo();
        String downloadPath = entity.getFilePath() + ".temp";
        if (DownloadConfig.segmentInfoEnabled) {// 如果开启分片下载
            if ((versionInfo.segmentSha != null) && (versionInfo.segmentSha.size() > 0)) {// 如果有分片信息
                model = new FileLengthInfo()
                        .setUrl(versionInfo.deltaUrl)
                        .setFilePath(downloadPath)
                        .setFileSize(versionInfo.fileSize)
                        .setVerifyCode(versionInfo.md5sum)
                        .setSegmentDownInfo(versionInfo.segmentSha);
            } else {
                model = new FileLengthInfo()
                        .setUrl(versionInfo.deltaUrl)
                        .setFilePath(downloadPath)
                        .setFileSize(versionInfo.fileSize)
                        .setVerifyCode(versionInfo.md5sum);
            }
        } else {
            model = new FileLengthInfo()
                    .setUrl(versionInfo.deltaUrl)
                    .setFilePath(downloadPath)
                    .setFileSize(versionInfo.fileSize)
                    .setVerifyCode(versionInfo.md5sum);
        }
        // The product id travels in str_extra so startDownloadTasks can map each model back to its
        // entity.
        model.str_extra = entity.getProductInfo().productId;
        return model;
    }

    public static Downloader getInstance() {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    instance = new Downloader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the queue's own result, which the IfNeeded callers ignore.
     */
    private boolean startDownload(IDownSimpleListener listener) {
        return DownloadQueue.getInstance().start(listener);
    }

    /**
     * 下载所有工程的升级包
     *
     * @param listener 监听器
     */
    public void downloadAll(IDownSimpleListener listener) {
        // Returns without waiting; the task is run later by the Dispatcher.
        Dispatcher.getDispatcher().enqueue(DownloadTaskFactory.create().setListener(listener));
    }

    /**
     * 下载所有需要的升级包
     *
     * @param listener          监听器
     * @param callbackToMain 是否在主线程回调
     */
    public void downloadAllIfNeeded(IDownSimpleListener listener, boolean callbackToMain) {
        // The queue is started only when startDownloadTasks left tasks in it; otherwise the finish
        // report was already dispatched.
        if (startDownloadTasks(listener, callbackToMain)) {
            startDownload(listener);
        }
    }

    /**
     * 下载指定工程的升级包
     *
     * @param productId productId
     * @param listener  监听器
     */
    public void downloadProduct(String productId, IDownSimpleListener listener) {
        Dispatcher.getDispatcher().enqueue(DownloadTaskFactory.create().setListener(listener).setProductId(productId));
    }

    /**
     * 下载指定工程的升级包
     *
     * @param productId product Id
     */
    public void downloadProductIfNeeded(String productId, IDownSimpleListener listener, boolean callbackToMain) {
        // Same as downloadAllIfNeeded for one product, but this path never checks or changes the
        // OTA status.
        if (startProductDownload(productId, listener, callbackToMain)) {
            startDownload(listener);
        }
    }

    /**
     * 取消下载升级包。
     */
    public boolean cancelDownload() {
        // Cancelling needs a running queue and, under the default status mechanism, the
        // DOWNLOADING status; in any other case it returns false without touching the queue.
        boolean flag = true;
        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
            // 如果不是“正在下载”状态,无法取消下载
            if (!statusMgr.isDownloading()) {
                flag = false;
                Logger.warn("Downloader", "downloadTask() 取消下载失败，当前ota status:" + statusMgr.getCurStatus().name());
            }
        }
        if (flag) {
            if (DownloadQueue.getInstance().isRunning()) {
                DownloadQueue.getInstance().cancel();
                return true;
            }
        }
        return false;
    }

    /**
     * Prepares every entity DataManager reports as needing download; returns true only when the
     * queue holds tasks, leaving the start to the caller.
     */
    public boolean startDownloadTasks(IDownSimpleListener listener, boolean callbackToMain) {
        //执行下载前判断是否使用框架的状态机制
        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
            // 如果不是“检测到新版本”、“下载失败”或“取消下载”状态,终止下载任务的启动
            if (!statusMgr.isCheckNewVersion() && !statusMgr.isDownloadFailed() && !statusMgr.isDownloadCancelled()) {
                // A refused start reports 1010 straight to the listener and never touches the
                // queue. The report uses the main product's id, or an empty id when the main
                // entity cannot be loaded.
                Logger.warn("Downloader", "downloadTask() 发起下载任务失败，当前ota status:" + statusMgr.getCurStatus().name());
                OtaEntity entity = null;
                try {
                    entity = DataManager.getInstance().getMainEntity();
                } catch (FotaException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                listener.onFailed(entity == null ? "" : entity.getProductInfo().productId, 1010);
                return false;
            }
            statusMgr.refreshOtaStatus(OtaStatus.DOWNLOADING);
        }
        InterceptListenerImpl callback = new InterceptListenerImpl();
        // Configured before the dispatch calls below, which all go through the same
        // CallBackManager.
        CallBackManager.getInstance().setListener(listener).setMainThreadEnabled(callbackToMain).setCallback(callback);

        List<OtaEntity> needToDownloadEntity = DataManager.getInstance().getNeedDownloadEntity();
        List<DownloadInfo> found = new ArrayList<>();
        for (OtaEntity entity : needToDownloadEntity) {
            found.add(buildDownloadTask(entity));
            // Each entity is marked with download status 1 before its storage and file checks run.
            DataManager.getInstance().setDownloadStatus(entity.getProductInfo().productId, 1);
        }

        List<DownloadInfo> failedFileList = new ArrayList<>();
        List<DownloadInfo> existingList = new ArrayList<>();
        try {
            for (DownloadInfo found_model : found) {
                OtaEntity entity = DataManager.getInstance().getEntityByProduct(found_model.str_extra);
                // With too little space the model fails with 8010 and is kept for the finish
                // report instead of being queued.
                if (!entity.getPolicyManager().isStorageSpaceEnough(entity.getFilePath())) {
                    found_model.download_status = 8010;
                    CallBackManager.getInstance().dispatchFailed(found_model);
                    failedFileList.add(found_model);
                    continue;
                }
                File packageFile = new File(entity.getFilePath());
                // A package already at the final path whose md5 matches counts as done, so it is
                // reported as success without downloading.
                if (packageFile.exists() && FileUtil.validateFile(entity.getFilePath(), entity.getVersionInfo().md5sum)) {
                    CallBackManager.getInstance().dispatchSuccess(found_model);
                    existingList.add(found_model);
                } else {
                    ((FileLengthInfo) found_model).setStartTime(TimeUtils.getCurrentTime());
                    // The start time is recorded only for models that are actually queued.
                    DownloadQueue.getInstance().addTask(found_model);
                }
            }
        } catch (FotaException e) {
            // A FotaException from getEntityByProduct ends the loop, so models not yet reached are
            // neither queued nor reported.
            ThrowableExtension.printStackTrace(e);
        }

        // When nothing was queued, the finish report goes out here with the valid and failed
        // lists, and false tells the caller not to start the queue.
        if (DownloadQueue.getInstance().getTasks().size() > 0) {
            return true;
        } else {
            CallBackManager.getInstance().dispatchFinished(existingList, failedFileList);
            return false;
        }
    }

    /**
     * Same preparation for a single product, but no status check is made and the callback is built
     * with setChangeOtaStatus(false).
     */
    public boolean startProductDownload(String productId, IDownSimpleListener listener, boolean callbackToMain) {
        InterceptListenerImpl callback = new InterceptListenerImpl().setChangeOtaStatus(false);
        CallBackManager.getInstance().setListener(listener).setMainThreadEnabled(callbackToMain).setCallback(callback);

        OtaEntity entity;
        try {
            entity = DataManager.getInstance().getEntityByProduct(productId);
        } catch (FotaException e) {
            Logger.logException("Downloader", e);
            // An unknown product returns false before any callback is dispatched.
            return false;
        }

        DownloadInfo found_model = buildDownloadTask(entity);

        List<DownloadInfo> failedFileList = new ArrayList<>();
        List<DownloadInfo> existingList = new ArrayList<>();
        DataManager.getInstance().setDownloadStatus(entity.getProductInfo().productId, 1);
        if (!entity.getPolicyManager().isStorageSpaceEnough(entity.getFilePath())) {
            found_model.download_status = 8010;
            failedFileList.add(found_model);
            CallBackManager.getInstance().dispatchFailed(found_model);
            // With storage short the finish report goes out at once with a null existing list,
            // since this is the only model.
            CallBackManager.getInstance().dispatchFinished(null, failedFileList);
            return false;
        }
        File packageFile = new File(entity.getFilePath());
        if (packageFile.exists() && FileUtil.validateFile(entity.getFilePath(), entity.getVersionInfo().md5sum)) {
            CallBackManager.getInstance().dispatchSuccess(found_model);
            existingList.add(found_model);
        } else {
            ((FileLengthInfo) found_model).setStartTime(TimeUtils.getCurrentTime());
            DownloadQueue.getInstance().addTask(found_model);
        }

        // True means the caller must start the queue; false means the success or failure has
        // already been reported.
        if (DownloadQueue.getInstance().getTasks().size() > 0) {
            return true;
        } else {
            CallBackManager.getInstance().dispatchFinished(existingList, failedFileList);
            return false;
        }
    }

}
