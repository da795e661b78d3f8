/*
 * Collects apps to download and drives the shared download queue for them. prepare registers the
 * listener and the main-thread option with CallBackManager. For each collected app it then either
 * queues a download to a .temp path or, when the final .apk already exists and passes the MD5
 * check, reports that app as succeeded at once. enqueue and executed hand the work to
 * DownloadQueue.enqueue or DownloadQueue.start when anything is queued; otherwise finished is
 * dispatched directly. The path methods fix where ApkInstaller later looks for the file.
 */
package com.selmero.iot_libs.engine.sota.task;

import com.selmero.log.Logger;
import com.selmero.download.DownloadInfo;
import com.selmero.download.CallBackManager;
import com.selmero.download.DownloadQueue;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.interact.callback.sota.DownloadListener;
import com.selmero.iot_libs.interact.callback.sota.SotaInterceptListenerImpl;
import com.selmero.iot_libs.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: sota download manager
 */

public class SotaDownloadTask {

    private static final String TAG = "SotaDownloadTask";

    private static SotaDownloadTask mInstance;

    /**
     * Apps added through addDLTask or addDLTasks. prepare walks all of them on every call.
     */
    private List<NewAppInfo> newAppInfos = new ArrayList<>();

    /**
     * Passed to CallBackManager in prepare; it stays false unless setCallbackToMain is called
     * first.
     */
    private boolean callbackToMain = false;


    public static SotaDownloadTask getInstance() {
        if (mInstance == null) {
            synchronized (SotaDownloadTask.class) {
                if (mInstance == null)
                    mInstance = new SotaDownloadTask();
            }
        }
        return mInstance;
    }


    /**
     * Returns true when the shared queue holds at least one task after this pass, counting tasks
     * that were already there.
     */
    private boolean prepare(DownloadListener listener, boolean callbackToMain) {
        SotaInterceptListenerImpl callback = new SotaInterceptListenerImpl();
        CallBackManager.getInstance().setListener(listener).setMainThreadEnabled(callbackToMain).setCallback(callback);

        List<DownloadInfo> skippedList = new ArrayList<>();
        List<DownloadInfo> ignoredList = new ArrayList<>();

        for (NewAppInfo info : newAppInfos) {
            // The download goes to the temp name, while the existence and MD5 checks use the final
            // name. For example, app "Maps" version "2.1" gives <dir>/Maps_2.1.apk.temp and
            // <dir>/Maps_2.1.apk.
            String downTempPath = genTempFileName(info);
            String downPath = genApkFileName(info);
            //model ready
            DownloadInfo model = new DownloadInfo()
                    .setUrl(info.getDownUrl())
                    .setFilePath(downTempPath)
                    .setFileSize(info.getDownSize())
                    .setVerifyCode(info.getDownMd5());
            // The NewAppInfo is attached as the model's tag, so callbacks that receive the
            // DownloadInfo can read which app it belongs to.
            model.setTag(info);
            boolean existFile = new File(downPath).exists();
            // The MD5 check runs only if the file exists. A file that is present but does not
            // match is downloaded again.
            boolean validFile = existFile && FileUtil.validateFile(downPath, info.getDownMd5());
            if (!existFile || !validFile) {
                //add to download queue
                DownloadQueue.getInstance().addTask(model);
            } else {
                CallBackManager.getInstance().dispatchSuccess(model);
                skippedList.add(model);
            }
        }

        DownloadQueue queue = DownloadQueue.getInstance();
        // The queue is shared, so tasks left from earlier calls also make this true. ignoredList
        // is never filled in this method.
        if (queue.getTasks().size() > 0) {
            return true;
        } else {
            //nothing to download, report finished directly
            CallBackManager.getInstance().dispatchFinished(skippedList, ignoredList);
            return false;
        }

    }


    public SotaDownloadTask addDLTask(NewAppInfo newAppInfo) {
        newAppInfos.add(newAppInfo);
        return this;
    }

    public SotaDownloadTask addDLTasks(List<NewAppInfo> newAppInfoList) {
        newAppInfos.addAll(newAppInfoList);
        return this;
    }


    /**
     * Prepares, then starts the queue through DownloadQueue.enqueue. executed uses
     * DownloadQueue.start instead.
     */
    public void enqueue(DownloadListener listener) {
        boolean success = prepare(listener, callbackToMain);
        if (success)
            DownloadQueue.getInstance().enqueue(listener);
        else
            Logger.d(TAG, "download prepare failed");

    }


    public void executed(DownloadListener listener) {
        boolean success = prepare(listener, callbackToMain);
        if (success)
            DownloadQueue.getInstance().start(listener);
        else
            Logger.d(TAG, "download prepare failed");
    }

    public SotaDownloadTask setCallbackToMain(boolean callMainEnabled) {
        callbackToMain = callMainEnabled;
        return this;
    }

    /**
     * The path is <downloadApkDir>/<appName>_<versionName>.apk, with separators in both parts
     * replaced by '_'. A null part appends the text "null", as StringBuilder does.
     */
    public String genApkFileName(NewAppInfo info) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(OtaAgentPolicy.getParamsController().getParams().sotaConfig.downloadApkDir)
                .append(File.separator)
                .append(fileNamePart(info.getAppName()))
                .append("_")
                .append(fileNamePart(info.getVersionName()))
                .append(".apk");
        return pathBuilder.toString();
    }

    /**
     * Replaces '/' and the platform separator with '_' so that a name cannot add directory levels.
     * For example, "a/b" becomes "a_b".
     */
    private static String fileNamePart(String part) {
        if (part == null)
            return null;
        return part.replace('/', '_').replace(File.separatorChar, '_');
    }

    /**
     * Builds the same path as genApkFileName with ".temp" added. Keep the two in step, because
     * prepare checks the final name but downloads to this one.
     */
    public String genTempFileName(NewAppInfo info) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(OtaAgentPolicy.getParamsController().getParams().sotaConfig.downloadApkDir)
                .append(File.separator)
                .append(fileNamePart(info.getAppName()))
                .append("_")
                .append(fileNamePart(info.getVersionName()))
                .append(".apk")
                .append(".temp");

        return pathBuilder.toString();
    }


}
