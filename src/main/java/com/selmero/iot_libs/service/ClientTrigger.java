/*
 * Stays running through START_STICKY, and each ACTION_CHECK start queues a version check with no
 * callback. Below API 21, a receiver made in onCreate and removed in onDestroy queues a
 * NetworkChangeTask on each connectivity broadcast.
 */
package com.selmero.iot_libs.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.NetworkChangeTask;

/**
 * 客户端触发服务：收到CheckPeriod的闹钟（ACTION_CHECK）时检测版本；API 21以下还监听网络变化并执行NetworkChangeTask
 * （API 21及以上由JobSchedulerService执行）。
 */
public class ClientTrigger extends Service {

    public static final String ACTION_CHECK = "com.selmero.iot_libs.action.CHECK_VERSION";

    private BroadcastReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Dispatcher.getDispatcher().enqueue(new NetworkChangeTask());
                }
            };
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart under START_STICKY the intent can be null, and then no check starts.
        if (intent != null && ACTION_CHECK.equals(intent.getAction())) {
            // Null callback: only the new-version listener hears the result.
            OtaAgentPolicy.checkVersion().enqueue(null);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null on API 21 and up, where nothing was registered.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; returning null refuses clients.
        return null;
    }
}
