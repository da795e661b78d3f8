/*
 * Gives the upgrade-package download requests one entry point. Each request logs a banner line and
 * hands the call to the Downloader singleton, either for all packages or for one named module. The
 * two all-package methods are synchronized on this shared instance, so two such requests from
 * different threads run one after the other. The single-module methods and cancel take no lock.
 */
package com.selmero.iot_libs.interact.task;

import com.selmero.log.Logger;
import com.selmero.iot_libs.engine.download.Downloader;
import com.selmero.iot_libs.interact.callback.IDownSimpleListener;

/**
 * 下载
 */
public class DownloadTask {
    private static final String TAG = "DownloadTask";
    /**
     * Volatile so that the double-checked creation in getInstance shows other threads a fully
     * built object.
     */
    private static volatile DownloadTask mInstance = null;

    public static DownloadTask getInstance() {
        if (mInstance == null) {
            synchronized (DownloadTask.class) {
                // A second check under the class lock stops a thread that waited on the lock from
                // creating another instance after the first thread has made one.
                if (mInstance == null) {
                    mInstance = new DownloadTask();
                }
            }
        }

        return mInstance;
    }

    /*********以下两个方法都是下载全部升级包的任务************/

    /**
     * 开始下载所有升级包
     *
     * @param callback
     */
    public synchronized void enqueue(IDownSimpleListener callback) {
        Logger.log(TAG, "%s%s%s", "--------------------------", "Download enqueue", "--------------------------");
        // The callback goes to Downloader unchanged; executed differs only in the Downloader
        // method it calls and the callbackToMain flag it passes through.
        Downloader.getInstance().downloadAll(callback);
    }

    /**
     * 同步的方式下载升级包
     * @param callback
     */
    public synchronized void executed(IDownSimpleListener callback,boolean callbackToMain) {
        Logger.log(TAG, "%s%s%s", "--------------------------", "Download executed", "--------------------------");
        Downloader.getInstance().downloadAllIfNeeded(callback,callbackToMain);
    }

    /**
     * 取消下载
     */
    public boolean downloadCancel() {
        // Not synchronized: a synchronous download (executed) holds this instance's lock until it
        // ends, and a cancel from another thread must reach it while it runs.
        Logger.log(TAG, "%s%s%s", "--------------------------", "Download Cancel", "--------------------------");
        return Downloader.getInstance().cancelDownload();
    }

    /**************以下两个方法都是下载单独一个模块升级包的任务*****************/
    /**
     * 下载单独一个模块升级包
     */
    public void singleEnqueue(String module, IDownSimpleListener listener) {
        Logger.log(TAG, "%s%s%s", "--------------------------", "Download single enqueue", "--------------------------");
        // Not synchronized, so it can run while an all-package request holds this instance's lock.
        Downloader.getInstance().downloadProduct(module, listener);
    }

    /**
     * 下载单独一个模块的升级包
     */
    public void singleExecuted(String module, IDownSimpleListener listener,boolean callbackToMain) {
        Logger.log(TAG, "%s%s%s", "--------------------------", "Download single executed", "--------------------------");
        Downloader.getInstance().downloadProductIfNeeded(module, listener,callbackToMain);
    }
}
