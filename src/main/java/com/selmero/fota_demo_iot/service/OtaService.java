/*
 * Android Service that turns update requests into calls on the OtaAgentPolicy SDK and passes the
 * results back. Bound clients call OtaBinder directly. Background jobs go through startAction,
 * which starts the service with an action string and an enum name; onStartCommand maps these back
 * to OtaBinder.download or install. Background downloads report to the one static
 * sDownloadCallback, and every download updates the automatic-download counter kept in ClientDb.
 * Callbacks are posted to the main looper and skipped when the caller passed none.
 */
package com.selmero.fota_demo_iot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selmero.fota_demo_iot.data.constant.AidlAction;
import com.selmero.fota_demo_iot.data.db.ClientDb;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.fota_demo_iot.interact.callback.DownloadCallback;
import com.selmero.fota_demo_iot.utils.NotifyUtils;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.callback.ICheckVersionCallback;
import com.selmero.iot_libs.interact.callback.IDownSimpleListener;
import com.selmero.iot_libs.interact.callback.IRebootUpgradeCallBack;
import com.selmero.iot_libs.interact.callback.InstallListener;
import com.selmero.log.Logger;

import java.io.File;

/**
 * Runs the update jobs on the SDK (OtaAgentPolicy) for the main product. Bound by MainModel and
 * OtaAidlService; started by the background dispatchers through {@link #startAction}. Download and
 * install results reach the callbacks on the main thread.
 */
public class OtaService extends Service {
    private static final String TAG = "OtaService";

    /**
     * Receives the downloads started in the background (the main screen registers it).
     */
    private static DownloadCallback sDownloadCallback;

    /**
     * One binder per service instance. onBind hands the same object to every client, and
     * onStartCommand uses it too, so bound and started requests take the same path.
     */
    private final OtaBinder binder = new OtaBinder();

    /**
     * @param action   action_com_selmero_download_task with a DownloadAction name, or
     *                 action_com_selmero_install_task with an InstallType name
     */
    public static void startAction(String action, String typeName) {
        // Works from anywhere because it uses the application context. The running service is
        // reused if alive; either way onStartCommand receives the action and the type name.
        App.appContext.startService(new Intent(App.appContext, OtaService.class).setAction(action).putExtra("type", typeName));
    }

    /**
     * Static, so the listener outlives any service instance. It is read when a started download
     * begins, so setting it later does not reach a download that is already running.
     */
    public static void setDownloadCallback(DownloadCallback callback) {
        sDownloadCallback = callback;
    }

    /**
     * A download already under way keeps the listener it captured; clearing only affects downloads
     * started afterwards.
     */
    public static void clearDownloadCallback() {
        sDownloadCallback = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // type must be the exact name of an enum constant. valueOf throws IllegalArgumentException
        // for any other string and NullPointerException when the extra is missing.
        String type = intent.getStringExtra("type");
        if ("action_com_selmero_download_task".equals(intent.getAction())) {
            binder.download(AidlAction.DownloadAction.valueOf(type), sDownloadCallback);
        } else if ("action_com_selmero_install_task".equals(intent.getAction())) {
            // Started installs pass no callback, so no caller hears their result.
            binder.install(AidlAction.InstallType.valueOf(type), null);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // deliver this request again.
        return START_NOT_STICKY;
    }

    public class OtaBinder extends Binder {
        /**
         * Bound to the main looper, so every callback passed on here runs on the UI thread,
         * whatever thread the SDK reports from.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Posts only when a callback exists; the lambdas passed as call dereference it, so they
         * must not run when it is null.
         */
        private void post(Object callback, Runnable call) {
            if (callback != null) {
                handler.post(call);
            }
        }

        public void checkVersion(AidlAction.CheckAction action, ICheckVersionCallback callback) {
            Logger.info(TAG, "checkVersion() " + action);
            // action is only logged, so UI and AIDL checks take the same path. The SDK calls the
            // callback directly, not through the main-thread handler.
            OtaAgentPolicy.checkVersion().enqueue(callback);
        }

        /**
         * Background (DOWNLOAD_AUTO) downloads are counted until one finishes; NetworkChangeDispatcher
         * stops retrying after 3.
         */
        public void download(AidlAction.DownloadAction action, DownloadCallback callback) {
            Logger.info(TAG, "download() " + action);
            // Takes the ClientDb from the app component by its TAG, since it is not stored under
            // its class name.
            ClientDb.ClientDao clientDao = ((App) getApplication()).getProvider().getProvider().getNamed(ClientDb.class, ClientDb.TAG).getClientDao();
            if (action == AidlAction.DownloadAction.DOWNLOAD_AUTO) {
                // Example: a counter at 2 becomes 3 before the download is queued.
                clientDao.setDownloadTimes(clientDao.getDownloadTimes() + 1);
            }
            OtaAgentPolicy.download().enqueue(new IDownSimpleListener() {
                @Override
                public void onDownloadProgress(String productId, long currProgress, long total, int percent) {
                    post(callback, () -> callback.onDownloadProgress(percent));
                }

                @Override
                public void onFailed(String productId, int errorCode) {
                    post(callback, () -> callback.onFailed(errorCode));
                }

                @Override
                public void onSuccess(String productId, File file) {
                    // Any successful download resets the counter, including UI and AIDL ones, not
                    // just automatic ones.
                    clientDao.setDownloadTimes(0);
                    post(callback, () -> callback.onSuccess());
                }

                @Override
                public void onCancel() {
                    post(callback, () -> callback.onCancel());
                }
            });
        }

        public boolean cancelDownload() {
            // Returns the SDK's result. If the SDK then fires onCancel on the listener, the event
            // is passed on to the callback.
            return OtaAgentPolicy.download().downloadCancel();
        }

        /**
         * Installs the downloaded package of the main product through its UpdateInter (recovery).
         */
        public void install(AidlAction.InstallType type, IRebootUpgradeCallBack callBack) {
            Logger.info(TAG, "install2() " + type);
            // Only forced installs show the update notice before installing.
            if (type == AidlAction.InstallType.UPGRADE_FORCE) NotifyUtils.notifyUpdate(true);
            try {
                String productId = OtaAgentPolicy.getOtaEntityController().getMainEntity().getProductInfo().productId;
                // With no callBack the SDK gets a null listener, and success and failure go
                // unreported. Unlike download events, these calls are made directly on whatever
                // thread the SDK uses.
                OtaAgentPolicy.update().install(productId, callBack == null ? null : new InstallListener() {
                    @Override
                    public void onSuccess() {
                        callBack.onSuccess();
                    }

                    @Override
                    public void onFailed(int status) {
                        callBack.onError(status);
                    }

                    @Override
                    public void onProgress(int progress, int subProgress) {
                        // Progress is only logged and never passed to callBack.
                        Logger.info(TAG, "install progress " + progress + "/" + subProgress);
                    }
                });
            } catch (FotaException e) {
                // A FotaException from looking up the main product or starting the install is
                // reported as onError with its reason code.
                post(callBack, () -> callBack.onError(e.getReasonCode()));
            }
        }

        /**
         * Installs the package at path (not the product's download) through the main product's
         * UpdateInter, as at any status: a local package needs no check or download first.
         */
        public void installLocal(String path, AidlAction.InstallType type, IRebootUpgradeCallBack callBack) {
            Logger.info(TAG, "installLocal() " + type + " " + path);
            try {
                // writePackage reports errors through the lambda, which posts onError to the main
                // thread; nothing is reported here on success.
                OtaAgentPolicy.getOtaEntityController().getMainEntity().updateInter
                        .writePackage(path, errorCode -> post(callBack, () -> callBack.onError(errorCode)));
            } catch (FotaException e) {
                post(callBack, () -> callBack.onError(e.getReasonCode()));
            }
        }
    }
}
