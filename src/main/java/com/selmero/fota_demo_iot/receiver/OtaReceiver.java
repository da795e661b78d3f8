/*
 * Receives OTA-related broadcasts and routes each one by its action string. A successful update
 * result posts a reminder notification, and a push message is only logged. When connectivity
 * changes and a network is available, it queues a network-change task on the shared Dispatcher.
 * Boot completion, or connectivity returning while the status is DOWNLOAD_FINISHED, queues a
 * BootCompletedDispatcher task, so a finished download is handled after either event.
 */
package com.selmero.fota_demo_iot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selmero.log.Logger;
import com.selmero.fota_demo_iot.engine.BootCompletedDispatcher;
import com.selmero.fota_demo_iot.engine.NetworkChangeDispatcher;
import com.selmero.fota_demo_iot.utils.NotifyUtils;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.utils.NetUtils;

/**
 * 监听升级结果、推送、网络状态和开机的广播
 */
public class OtaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action cannot match any case below and is ignored.
        if (action == null){
            return;
        }
        switch (action) {
            case "action_fota_update_result":
                boolean result = intent.getBooleanExtra("key_fota_update_result", false);
                String productId = intent.getStringExtra("key_fota_update_productid");
                String deltaId = intent.getStringExtra("key_fota_update_deltaid");
                // A failed result, or one without the boolean extra (which defaults to false),
                // posts nothing.
                if (result) {
                    //升级成功
                    NotifyUtils.notifyReminder();
                }
                break;
            case "action_fota_notify":
                String data = intent.getStringExtra("key_fota_notify");
                Logger.info("OtaReceiver", "receiver push:" + data);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION://网络状态改变
                // Connectivity changes that leave no network available are ignored entirely.
                if (NetUtils.isNetWorkAvailable()) {
                    Dispatcher.getDispatcher().enqueue(new NetworkChangeDispatcher());
                    // This repeats the boot-completed step, so a finished download is picked up
                    // once the network returns, not only at boot.
                    if (OtaStatusMgr.getInstance().getCurStatus() == OtaStatus.DOWNLOAD_FINISHED) {
                        Dispatcher.getDispatcher().enqueue(new BootCompletedDispatcher());
                    }
                }
                break;
            case Intent.ACTION_BOOT_COMPLETED://开机
                // The boot task is only queued when the status manager reports DOWNLOAD_FINISHED.
                // Any other status does nothing.
                if (OtaStatusMgr.getInstance().getCurStatus() == OtaStatus.DOWNLOAD_FINISHED) {
                    Dispatcher.getDispatcher().enqueue(new BootCompletedDispatcher());
                }
                break;
            default:
                break;
        }
    }
}
