/*
 * Exposes the OTA engine to other processes through the IOtaInter AIDL binder. Each register call
 * stores the caller's remote callback and at once starts the matching task: version check,
 * download, install, or device-info delivery. Those tasks run through OtaService, which is bound
 * lazily by ensureServiceBound on the first call that needs it. Results from the engine's local
 * callbacks are forwarded to the stored remote callback, and a RemoteException from a remote call
 * is only printed.
 */
package com.selmero.fota_demo_iot.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.selmero.log.Logger;
import com.selmero.fota_demo_iot.ICheckVersionAidl;
import com.selmero.fota_demo_iot.IDownloadAidl;
import com.selmero.fota_demo_iot.IGetDeviceInfoAidl;
import com.selmero.fota_demo_iot.IOtaInter;
import com.selmero.fota_demo_iot.IUpdateAidlInter;
import com.selmero.fota_demo_iot.utils.PollTimer;
import com.selmero.fota_demo_iot.utils.ScreenUtils;
import com.selmero.fota_demo_iot.interact.callback.DownloadCallback;
import com.selmero.fota_demo_iot.data.constant.AidlAction;
import com.selmero.fota_demo_iot.data.bean.DeviceDetail;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.DeviceInfo;
import com.selmero.iot_libs.data.local.ProductInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.interact.callback.ICheckVersionCallback;
import com.selmero.iot_libs.interact.callback.IRebootUpgradeCallBack;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

public class OtaAidlService extends Service {

    /**
     * Set and cleared only by serviceConnection. A null value means OtaService is not connected
     * yet or has disconnected.
     */
    OtaService.OtaBinder otaServiceBinder;
    /**
     * Each remote callback slot keeps only the latest registration. A new register call replaces
     * the previous caller's callback.
     */
    IUpdateAidlInter installCallback;
    IDownloadAidl downloadCallback;
    ICheckVersionAidl checkVersionCallback;
    IGetDeviceInfoAidl deviceInfoCallback;

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to OtaService.OtaBinder relies on OtaService running in this process, so the
            // binder arrives as the local object.
            otaServiceBinder = (OtaService.OtaBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            otaServiceBinder = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("OtaAidlService", "onBind() ");
        return aidlBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("OtaAidlService", "onUnbind() ");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        Logger.debug("OtaAidlService", "onCreate() ");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.debug("OtaAidlService", "onDestroy() ");
        // Unbinding is skipped when no connection was ever made. A bind that never connected is
        // not undone here.
        if (otaServiceBinder != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * Registering is the trigger for each task, so a client that registers twice also starts the
     * task twice.
     */
    IOtaInter.Stub aidlBinder = new IOtaInter.Stub() {

        @Override
        public void registerCallback(ICheckVersionAidl callback) {
            checkVersionCallback = callback;
            checkVersion();
        }

        @Override
        public void registerDownloadCallback(IDownloadAidl download) {
            downloadCallback = download;
            startDownload();
        }

        @Override
        public void registerProgressCallback(IGetDeviceInfoAidl progressCallback) {
            deviceInfoCallback = progressCallback;
            sendDeviceInfo();
        }

        @Override
        public void registerUpdateAidl(IUpdateAidlInter update) {
            installCallback = update;
            startInstall();
        }

        @Override
        public void startUpgrade() {
            cancelDownload();
        }
    };

    private void checkVersion() {
        Logger.debug("OtaAidlService", "checkVersionTask() ");
        // If OtaService cannot be reached, nothing is reported, and the registered callback simply
        // receives no result.
        if (ensureServiceBound()) {
            otaServiceBinder.checkVersion(AidlAction.CheckAction.CHECK_AIDL, new ICheckVersionCallback() {
                @Override
                public void onCheckFail(int code) {
                    if (checkVersionCallback != null) {
                        try {
                            checkVersionCallback.reportStatus(code);
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }

                @Override
                public void onCheckSuccess(List<VersionInfo> versionInfo) {
                    if (checkVersionCallback != null) {
                        try {
                            // Only the first entry of the version list is converted by
                            // ScreenUtils.toVersionDetail and reported.
                            checkVersionCallback.reportVersion(ScreenUtils.toVersionDetail(versionInfo.get(0)));
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        }
    }

    private void startDownload() {
        Logger.debug("OtaAidlService", "downloadTask() ");
        if (ensureServiceBound()) {
            otaServiceBinder.download(AidlAction.DownloadAction.DOWNLOAD_AIDL, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    // Each forwarding method re-checks the callback field at event time, because
                    // it may have been replaced or may still be null.
                    if (downloadCallback != null) {
                        try {
                            downloadCallback.stop();
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }

                @Override
                public void onFailed(int errCode) {
                    if (downloadCallback != null) {
                        try {
                            downloadCallback.setRetryCount(errCode);
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }

                @Override
                public void onDownloadProgress(int progress) {
                    if (downloadCallback != null) {
                        try {
                            downloadCallback.setSpeedLimit(progress);
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (downloadCallback != null) {
                        try {
                            downloadCallback.start();
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        }
    }


    /**
     * The engine is asked to install with the AIDL install type. Only errors reach the remote
     * callback, and success forwards nothing.
     */
    private void startInstall() {
        Logger.debug("OtaAidlService", "installTask() ");
        if (ensureServiceBound()) {
            otaServiceBinder.install(AidlAction.InstallType.UPGRADE_AIDL, new IRebootUpgradeCallBack() {

                @Override
                public boolean rebootConditionPrepare() {
                    // Always returns true, so the engine is never held back by a reboot
                    // precondition from this service.
                    return true;
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int i) {
                    if (installCallback != null) {
                        try {
                            installCallback.setUpdateMode(i);
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns without effect when OtaService cannot be bound.
     */
    private void cancelDownload() {
        if (ensureServiceBound()) {
            otaServiceBinder.cancelDownload();
        }
    }

    /**
     * Builds a DeviceDetail from the main entity's device and product info, plus the mid from the
     * params controller, and pushes it to the registered callback.
     */
    private void sendDeviceInfo() {
        DeviceInfo deviceInfo;
        ProductInfo productInfo;
        DeviceDetail deviceDetail = new DeviceDetail();
        try {
            deviceInfo = OtaAgentPolicy.getOtaEntityController().getMainEntity().getDeviceInfo();
            productInfo = OtaAgentPolicy.getOtaEntityController().getMainEntity().getProductInfo();
        } catch (Exception e) {
            // If the entity lookup throws, the method returns quietly and the callback never hears
            // back.
            return;
        }
        deviceDetail.mid = OtaAgentPolicy.getParamsController().getParams().mid;
        deviceDetail.oem = deviceInfo.oem;
        deviceDetail.models = deviceInfo.models;
        deviceDetail.platform = deviceInfo.platform;
        deviceDetail.deviceType = deviceInfo.deviceType;
        deviceDetail.version = deviceInfo.version;
        deviceDetail.productId = productInfo.productId;
        deviceDetail.productSecret = productInfo.productSecret;

        // Unlike the other tasks, this one does not go through OtaService, so it needs no binding.
        if (deviceInfoCallback != null) {
            try {
                deviceInfoCallback.sendDeviceInfo(deviceDetail);
            } catch (RemoteException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    // Binds OtaService if needed and waits up to 5 s for the connection
    private boolean ensureServiceBound() {
        // A bind request is only issued while no binder is held. After BIND_AUTO_CREATE,
        // onServiceConnected sets the field that the poll condition checks every 200 ms.
        if (otaServiceBinder == null) {
            bindService(new Intent(OtaAidlService.this, OtaService.class), serviceConnection, BIND_AUTO_CREATE);
            PollTimer.create().setTimeout(5 * 1000).setInterval(200).setConditionCheck(new PollTimer.ConditionCheck() {
                @Override
                public boolean onConditionComplete() {
                    return otaServiceBinder != null;
                }
            }).startPolling();
        }
        // The result is read after polling ends. If the connection has not arrived by then, the
        // result is false and the caller skips its task.
        return otaServiceBinder != null;
    }
}
