/*
 * Reacts to a network change according to the current OTA status, holding this instance's lock for
 * the whole run. After a failed download under a force-download policy, it restarts an automatic
 * download through OtaService if the stored retry count allows it and the network meets the Wi-Fi
 * rule. During a download that needs Wi-Fi when the connection is not Wi-Fi, it cancels the
 * download. If an activity is showing, it also asks CarActivity to show a Wi-Fi-only dialog. Other
 * statuses do nothing.
 */
package com.selmero.fota_demo_iot.engine;

import android.text.TextUtils;

import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.data.constant.AidlAction;
import com.selmero.fota_demo_iot.data.db.ClientDb;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.fota_demo_iot.service.OtaService;
import com.selmero.fota_demo_iot.utils.ActivityStack;
import com.selmero.fota_demo_iot.utils.PollTimer;
import com.selmero.fota_demo_iot.view.activity.CarActivity;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.thread.NamedRunnable;
import com.selmero.iot_libs.utils.NetUtils;
import com.selmero.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class NetworkChangeDispatcher extends NamedRunnable {

    public NetworkChangeDispatcher() {
        super("NetworkChangeDispatcher");
    }

    @Override
    protected void execute() {
        // The lock is on this dispatcher object, so it only serializes runs of the same instance.
        synchronized (this) {
            OtaStatusMgr otaStatusManager = OtaStatusMgr.getInstance();
            OtaEntity mainEntity;
            try {
                // Without a main entity there is no policy to consult, so the run ends here.
                mainEntity = DataManager.getInstance().getMainEntity();
            } catch (FotaException e) {
                ThrowableExtension.printStackTrace(e);
                return;
            }
            PolicyManager policyManager = mainEntity.getPolicyManager();
            if (otaStatusManager.getCurStatus() == OtaStatus.DOWNLOAD_FAILED) {
                Logger.debug("NetworkChangeDispatcher", "NetworkChangeDispatcher() Download failed: " + otaStatusManager.getCurStatus().name());
                if (policyManager.isDownloadForce()) {
                    // The retry count comes from the client database DAO. Counts 0 through 3 may
                    // retry, while 4 or more only logs. For example, a count of 3 still restarts
                    // the download and a count of 4 does not.
                    int downloadTime = ((App) App.appContext).getProvider().getProvider().getNamed(ClientDb.class, ClientDb.TAG).getClientDao().getDownloadTimes();
                    Logger.info("NetworkChangeDispatcher", "download time:" + downloadTime + " , max download time:3");

                    if (downloadTime > 3) {
                        Logger.debug("NetworkChangeDispatcher", "下载超过最大重试次数");
                    } else {
                        // The network passes when the policy does not require Wi-Fi, or when the
                        // network state string is exactly WIFI. On mobile data under a Wi-Fi
                        // policy, nothing is started.
                        boolean checkNetOk = !policyManager.isRequestWifi() || "WIFI".equals(NetUtils.getNetworkState(App.appContext));
                        if (checkNetOk) {
                            OtaService.startAction("action_com_selmero_download_task", AidlAction.DownloadAction.DOWNLOAD_AUTO.name());
                        }
                    }
                }
            } else if (otaStatusManager.getCurStatus() == OtaStatus.DOWNLOADING) {
                Logger.debug("NetworkChangeDispatcher", "Downloading occured connect change ");
                // Cancels only when both hold: the connection is not Wi-Fi and the policy requires
                // Wi-Fi.
                if (!TextUtils.equals(NetUtils.getNetworkState(App.appContext), "WIFI") && policyManager.isRequestWifi()) {
                    OtaAgentPolicy.download().downloadCancel();
                    if (ActivityStack.isAnyShowing()) {
                        // The condition is always true, so onConditionMet delivers the dialog. If
                        // no CarActivity is found in the stack, no dialog is shown, even though
                        // the download was already cancelled.
                        PollTimer.create()
                                .setConditionCheck(() -> {
                                    return true;
                                }).startPolling(true, new PollTimer.Listener() {
                            @Override
                            public void onConditionMet() {
                                Logger.debug("NetworkChangeDispatcher", "will notice user download with mobile data ");
                                CarActivity carActivity = ActivityStack.getActivity(CarActivity.class);
                                if (carActivity != null)
                                    carActivity.showDownloadDialog(App.appContext.getString(R.string.tips_only_wifi_download));
                            }

                            @Override
                            public void onTimeout() {

                            }
                        });
                    } else {
                        // The download was already cancelled above; this branch only skips the
                        // dialog.
                        Logger.debug("NetworkChangeDispatcher", "APP is not displayed in the foreground, download will be cancel ");
                    }
                } else {
                    //do nothing
                    Logger.debug("NetworkChangeDispatcher", "Will do nothing  ");
                }
            }
        }
    }
}
