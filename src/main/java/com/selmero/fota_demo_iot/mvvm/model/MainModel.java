/*
 * Drives the OTA check, download, cancel and install steps by binding to OtaService and calling
 * its OtaBinder, moving work between RxJava's io scheduler and the Android main thread. The check,
 * download, install and local install paths first call prepare(), which binds the service when no
 * binder is held and reports whether a binder is now available. Failures are turned into callback
 * codes or messages. Version checks take at least 1500 ms and are cut off at 30 s. The check
 * callback is kept in a field here, while the download listener is handed to OtaService
 * statically.
 */
package com.selmero.fota_demo_iot.mvvm.model;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selmero.log.Logger;
import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.interact.callback.CheckCallback;
import com.selmero.fota_demo_iot.interact.callback.DownloadCallback;
import com.selmero.fota_demo_iot.data.constant.AidlAction;
import com.selmero.fota_demo_iot.mvvm.BaseModel;
import com.selmero.fota_demo_iot.service.OtaService;
import com.selmero.fota_demo_iot.utils.FileUtils;
import com.selmero.fota_demo_iot.utils.PollTimer;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.callback.ICheckVersionCallback;
import com.selmero.iot_libs.interact.callback.IRebootUpgradeCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainModel extends BaseModel {
    private static final String TAG = "MainModel";

    /**
     * Application context, used to bind the service and to read string resources for failure
     * messages.
     */
    private Context mCx;
    /**
     * Set when OtaService connects and cleared on disconnect; while it is null, every operation
     * has to go through prepare() to bind again.
     */
    OtaService.OtaBinder otaBinder;
    /**
     * Receiver for the latest checkVersionTask result; each call replaces it, and
     * unRegisterCheckListener nulls it so a check still in flight delivers to nobody.
     */
    CheckCallback iCheckVersionInter;
    /**
     * Only these connection callbacks write otaBinder, so prepare() detects a finished bind by
     * watching that field.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            otaBinder = (OtaService.OtaBinder) service;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            otaBinder = null;
        }
    };

    public MainModel(Application application) {
        super(application);
        this.mCx = application.getApplicationContext();
    }

    /**
     * Binds OtaService only when no binder is held, then sets up a PollTimer with a 20000 ms
     * timeout, a 200 ms interval and the condition that onServiceConnected has filled in
     * otaBinder. The result is read from otaBinder afterwards, so false means the connection had
     * not arrived. The Rx callers in this class run it on the io scheduler.
     */
    private boolean prepare() {
        if (otaBinder == null) {
            Intent intent = new Intent(mCx, OtaService.class);
            mCx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            PollTimer.create().setTimeout(20 * 1000).setInterval(200).setConditionCheck(()->{
                return otaBinder != null;
            }).startPolling();
        }
        return otaBinder != null;
    }

    /**
     * 升级检测
     * 本过程至少耗时 1500 毫秒 ，有超时判定，30秒
     */
    public void checkVersionTask(CheckCallback callback) {
        // Kept in the field rather than captured by the lambdas, so unRegisterCheckListener can
        // silence a result that arrives later.
        iCheckVersionInter = callback;

        // zip waits for both the 1500 ms timer and the check result, so an answer after 200 ms
        // still reaches the callback at 1500 ms; the zipper keeps only the version info. If
        // nothing arrives within 30 s, timeout raises a TimeoutException, which the error consumer
        // reports as no new version.
        Observable.zip(
                Observable.timer(1500, TimeUnit.MILLISECONDS),
                Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                    if (prepare()) {
                        otaBinder.checkVersion(AidlAction.CheckAction.CHECK_UI, new ICheckVersionCallback() {
                            @Override
                            public void onCheckFail(int i) {
                                Logger.info(TAG, "onCheckFail: code:" + i + ",msg:" + com.selmero.iot_libs.data.constant.Error.getErrorMessage(i));
                                emitter.onError(new FotaException(i));
                                emitter.onComplete();
                            }

                            @Override
                            public void onCheckSuccess(List<VersionInfo> list) {
                                // Accepts exactly one entry: a null, empty or longer list, e.g.
                                // two versions, becomes FotaException 8003, which the error
                                // consumer shows as no new version.
                                if (list != null && list.size() <= 1 && list.size() != 0) {
                                    emitter.onNext(list.get(0));
                                } else {
                                    Logger.warn(TAG, "checkVersionTask() 版本信息列表错误");
                                    emitter.onError(new FotaException(8003));
                                }
                                emitter.onComplete();
                            }
                        });
                    } else {
                        Logger.warn(TAG,"checkVersionTask() service not bind");
                        // A plain Exception rather than a FotaException, so the UI gets the
                        // no-new-version text, not the network text.
                        emitter.onError(new Exception("service not bind"));
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()),
                (aLong, versionInfo) -> versionInfo)
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        versionInfo -> {
                            if (iCheckVersionInter != null) {
                                iCheckVersionInter.onCheckSuccess((VersionInfo) versionInfo);
                            }
                        },
                        throwable -> {
                            if (iCheckVersionInter != null) {
                                // Only reason code 3003 maps to the network error text; every
                                // other failure, including a timeout or an unbound service, shows
                                // the no-new-version text.
                                if (throwable instanceof FotaException && ((FotaException) throwable).getReasonCode() == 3003) {
                                    iCheckVersionInter.onFailed(mCx.getString(R.string.net_error_tips));
                                } else {
                                    iCheckVersionInter.onFailed(mCx.getString(R.string.no_new_version));
                                }
                            }
                        }
                );
    }

    /**
     * Runs prepare() on io, reports an unbound service to the callback as code 10001 on the main
     * thread, then switches back to io to hand the same callback to the binder's download.
     */
    public void download(DownloadCallback iDownLoadInter) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    emitter.onNext(prepare());
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aBoolean -> {
                    if (!aBoolean) {
                        Logger.warn(TAG,"download() service not bind");
                        iDownLoadInter.onFailed(10001);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        otaBinder.download(AidlAction.DownloadAction.DOWNLOAD_UI, iDownLoadInter);
                    }

                });
    }

    /**
     * Short-circuits: outside DOWNLOADING it returns false without binding, and otherwise only a
     * bound binder's cancelDownload result can make it true.
     */
    public boolean downloadCancel() {

        return getState() == OtaStatus.DOWNLOADING && prepare()
                && otaBinder.cancelDownload();
    }

    /**
     * Hands the listener to OtaService through a static setter rather than keeping it on this
     * instance; unRegisterDownloadListener clears it the same way.
     */
    public void registerDownloadListener(DownloadCallback callback) {
        OtaService.setDownloadCallback(callback);
    }

    public void unRegisterDownloadListener() {
        OtaService.clearDownloadCallback();
    }

    public void unRegisterCheckListener() {
        iCheckVersionInter = null;
    }

    /**
     * Same bind-then-act pattern as download: an unbound service gives onError(10001) on the main
     * thread, otherwise install runs on io; errors from the chain are only logged.
     */
    public void rebootUpgrade(IRebootUpgradeCallBack iRebootUpgradeCallBack) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    emitter.onNext(prepare());
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aBoolean -> {
                    if (!aBoolean) {
                        iRebootUpgradeCallBack.onError(10001);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        otaBinder.install(AidlAction.InstallType.UPGRADE_UI, iRebootUpgradeCallBack);
                    }
                }, throwable -> Logger.info(TAG, "rebootUpgrade onError() " + throwable.getMessage()));
    }

    /**
     * Installs a package from localPath by first copying it next to the main entity's package. For
     * example, /a/b/pkg.zip leads to /a/b/local/update.zip. A failed copy throws IOException,
     * which the error consumer hands to the callback on the main thread as error 99 (a
     * FotaException with its own code).
     */
    public void localRebootUpgrade(String localPath, IRebootUpgradeCallBack iRebootUpgradeCallBack) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    emitter.onNext(prepare());
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aBoolean -> {
                    if (!aBoolean) {
                        iRebootUpgradeCallBack.onError(10001);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                            File localZipFile = null;
                            try {
                                // A FotaException from looking up the main entity is printed and
                                // rethrown, ending the chain in the error consumer with its reason
                                // code.
                                File primaryZipFile = new File(OtaAgentPolicy.getOtaEntityController().getMainEntity().getFilePath());
                                localZipFile = new File(primaryZipFile.getParentFile().getAbsolutePath() + File.separator + "local" + File.separator + "update.zip");
                            } catch (FotaException e) {
                                ThrowableExtension.printStackTrace(e);
                                throw e;
                            }
                            // The copy is skipped when the target already exists with the same MD5
                            // as the source, so installing the same package twice copies once; a
                            // target that differs is deleted before copying.
                            boolean isCopySuccess = localZipFile.exists() && TextUtils.equals(FileUtils.md5Hex(localZipFile.getPath()), FileUtils.md5Hex(localPath));
                            if (!isCopySuccess) {
                                if (localZipFile.exists()) {
                                    localZipFile.delete();
                                }
                                isCopySuccess = FileUtils.copyFile(new File(localPath), localZipFile);
                                Logger.info(TAG, "run: copy file " + (isCopySuccess ? "success" : "failed"));
                            }
                            if (!isCopySuccess) {
                                //复制更升级包到更新目录失败
                                throw new IOException("copy file failed");
                            }
                            if (aBoolean) {
                                otaBinder.installLocal(localZipFile.getAbsolutePath(), AidlAction.InstallType.UPGRADE_UI, iRebootUpgradeCallBack);
                            }
                        },
                        throwable -> {
                            // The error consumer runs on the io scheduler, so the callback is
                            // posted to the main thread explicitly, the same thread that receives
                            // the 10001 error.
                            Logger.info(TAG, "rebootUpgrade onError() " + throwable.getMessage());
                            AndroidSchedulers.mainThread().scheduleDirect(() -> iRebootUpgradeCallBack.onError(
                                    throwable instanceof FotaException ? ((FotaException) throwable).getReasonCode() : 99));
                        });
    }

    /**
     * Reads the current status from the OtaStatusMgr that the repository manager inherited from
     * BaseModel provides; downloadCancel and both view models depend on it.
     */
    public OtaStatus getState() {
        return mRepositoryManager.get(OtaStatusMgr.class).getCurStatus();
    }

}
