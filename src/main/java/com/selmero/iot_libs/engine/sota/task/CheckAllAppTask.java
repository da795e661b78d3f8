/*
 * Runs the check of all apps, either synchronously through executed or by enqueuing a
 * factory-built task with a listener on the shared dispatcher. setCallbackToMain must be called
 * before enqueue for the main-looper handler to reach the factory; otherwise the factory receives
 * a null handler.
 */
package com.selmero.iot_libs.engine.sota.task;

import android.os.Handler;
import android.os.Looper;

import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.engine.sota.SotaController;
import com.selmero.iot_libs.engine.thread.DownloadTaskFactory;
import com.selmero.iot_libs.interact.callback.sota.CheckAllAppListener;
import com.selmero.iot_libs.interact.response.CommonResponse;

import java.util.List;

public class CheckAllAppTask {

    private Handler handler;

    public void enqueue(final CheckAllAppListener interceptListener) {
        DownloadTaskFactory factory = DownloadTaskFactory.getInstance();
        // The handler is stored on the shared factory singleton before the task is created from
        // it.
        factory.setHandler(handler);
        SotaController.getInstance().getDispatcher()
                .enqueue(factory.createCheckAllAppTask(interceptListener));
    }


    public CommonResponse<List<NewAppInfo>> executed() {
        // Passing null selects the default LocalApkInfoGenerator for reading local versions.
        return SotaController.getInstance().checkAllApp(null);
    }

    public CheckAllAppTask setCallbackToMain() {
        this.handler = new Handler(Looper.getMainLooper());
        return this;
    }

}
