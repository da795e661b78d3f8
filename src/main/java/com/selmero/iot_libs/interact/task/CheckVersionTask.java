/*
 * Wraps VersionChecker.checkVersion in a task on the Dispatcher and returns at once; the outcome
 * is delivered on the worker thread.
 */
package com.selmero.iot_libs.interact.task;

import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.check.VersionChecker;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.NamedRunnable;
import com.selmero.iot_libs.interact.callback.ICheckVersionCallback;
import com.selmero.iot_libs.interact.callback.INewVersionListener;
import com.selmero.iot_libs.interact.response.CommonResponse;

import java.util.List;

/**
 * 检查版本
 */
public class CheckVersionTask {

    /**
     * Checks all products in the background; the callback (may be null) and the new-version
     * listener hear the outcome on that thread.
     */
    public void enqueue(final ICheckVersionCallback callback) {
        Dispatcher.getDispatcher().enqueue(new NamedRunnable("CheckVersionTask") {
            @Override
            protected void execute() {
                // Used without a null check, so checkVersion must always return a response.
                CommonResponse<List<VersionInfo>> response = VersionChecker.getInstance().checkVersion();
                if (response.isOK) {
                    if (callback != null) {
                        // The caller hears first, then the app-wide listener, both with the same
                        // list.
                        callback.onCheckSuccess(response.getResult());
                    }
                    // Read at run time, so a listener set after enqueue still hears this result.
                    INewVersionListener listener = FotaParamController.getInstance().newVersionListener;
                    if (listener != null) {
                        listener.onNewVersion(response.getResult());
                    }
                } else if (callback != null) {
                    callback.onCheckFail(response.errorCode);
                }
            }
        });
    }
}
