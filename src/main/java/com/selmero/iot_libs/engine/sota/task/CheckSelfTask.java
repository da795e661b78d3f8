/*
 * Runs the update check for this app alone, either synchronously through executed or by enqueuing
 * a factory-built task with a listener on the shared dispatcher. Calling setCallbackToMain before
 * enqueue hands a main-looper handler to the shared factory; otherwise that handler is null.
 */
package com.selmero.iot_libs.engine.sota.task;

import android.os.Handler;
import android.os.Looper;

import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.engine.sota.SotaController;
import com.selmero.iot_libs.engine.thread.DownloadTaskFactory;
import com.selmero.iot_libs.interact.callback.sota.CheckSelfListener;
import com.selmero.iot_libs.interact.response.CommonResponse;

/**
 * Description: check-self task
 */

public class CheckSelfTask {


    Handler handler;

    public void enqueue(final CheckSelfListener interceptListener) {
        DownloadTaskFactory factory = DownloadTaskFactory.getInstance();
        factory.setHandler(handler);
        SotaController.getInstance().getDispatcher()
                .enqueue(factory.createCheckSelfTask(interceptListener));
    }


    public CommonResponse<NewAppInfo> executed() {
        // Returns null when the package-name request succeeds with no names, as querySelfAppInfo
        // does.
        return SotaController.getInstance().querySelfAppInfo();
    }

    public CheckSelfTask setCallbackToMain() {
        this.handler = new Handler(Looper.getMainLooper());
        return this;

    }


}
