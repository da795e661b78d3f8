/*
 * Application entry point that sets the app-wide context and the firmware download path. It then
 * starts the OTA engine by resetting FotaInitTask's init state and queueing a FotaInitTask.
 * registerFOTANotify wires one OtaReceiver to connectivity changes and to two in-process FOTA
 * actions, and forwards new-version lists to NewVersionDispatcher. Provider access goes through
 * the delegate that BaseApplication creates in attachBaseContext.
 */
package com.selmero.fota_demo_iot.gloable;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.selmero.fota_demo_iot.data.config.DownloadPathConfig;
import com.selmero.fota_demo_iot.data.repository.ProviderSource;
import com.selmero.fota_demo_iot.data.repository.RepositoryProvider;
import com.selmero.fota_demo_iot.engine.FotaInitTask;
import com.selmero.fota_demo_iot.engine.NewVersionDispatcher;
import com.selmero.fota_demo_iot.receiver.OtaReceiver;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.thread.Dispatcher;

/**
 * 应用入口：初始化下载路径、启动OTA引擎并注册广播
 */
public class App extends BaseApplication {

    /**
     * Set in init and null until then.
     */
    public static Context appContext;

    @Override
    public ProviderSource getProvider() {
        // The cast holds because BaseApplication creates the delegate as AppDelegateImpl, which
        // implements RepositoryProvider. It needs attachBaseContext to have run first.
        return ((RepositoryProvider) delegate).getProvider();
    }

    @Override
    protected void init() {
        appContext = getApplicationContext();
        // The package is stored in the app's private files directory under the fixed name
        // update.zip.
        DownloadPathConfig.getInstance().setPath(getFilesDir().getAbsolutePath() + "/update.zip");
        startEngine();

    }

    /**
     * 动态注册广播：网络变化、升级检测结果、升级检测弹框消息
     */
    @Override
    protected void registerFOTANotify() {
        OtaReceiver receiver = new OtaReceiver();
        // Connectivity changes are system broadcasts, so they are registered on the context. The
        // two FOTA actions below go through LocalBroadcastManager and reach the receiver only from
        // inside this process.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same receiver instance gets all three intent actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("action_fota_update_result"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("action_fota_notify"));
        OtaAgentPolicy.setNewVersionListener(list -> NewVersionDispatcher.dispatchNewVersion(list));
    }

    /**
     * 启动OTA引擎，自动初始化
     */
    private void startEngine() {
        // Runs on the caller's thread before the task is queued, so the queued task starts from
        // the reset state.
        FotaInitTask.resetInitState(this);
        Dispatcher.getDispatcher().enqueue(new FotaInitTask(this));
    }

}
