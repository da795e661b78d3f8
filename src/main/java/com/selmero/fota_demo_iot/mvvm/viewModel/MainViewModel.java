/*
 * Presents OTA state to a data-bound screen: UI actions set otaStatusObservableField at once and
 * then call MainModel, whose callbacks update the observable fields and pass failures to a
 * UiCallback. The injected device, policy, version and entity data arrive only once
 * fotaInitCompleted() sees initialization finished, and download() and initData() read
 * policyManager and deviceInfo without a null check. onDestroy releases the injection and every
 * listener.
 */
package com.selmero.fota_demo_iot.mvvm.viewModel;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.app.Application;
import android.text.TextUtils;

import com.selmero.log.Logger;
import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.interact.callback.CheckCallback;
import com.selmero.fota_demo_iot.interact.callback.DownloadCallback;
import com.selmero.fota_demo_iot.interact.callback.UiCallback;
import com.selmero.fota_demo_iot.data.constant.ErrorMessages;
import com.selmero.fota_demo_iot.engine.FotaInitTask;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.fota_demo_iot.mvvm.BaseViewModel;
import com.selmero.fota_demo_iot.mvvm.model.MainModel;
import com.selmero.fotainject.FotaInject;
import com.selmero.fotainject.FotaInjector;
import com.selmero.iot_libs.data.local.DeviceInfo;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.NamedRunnable;
import com.selmero.iot_libs.interact.callback.IRebootUpgradeCallBack;
import com.selmero.iot_libs.utils.NetUtils;
import com.selmero.sdk_annotation.Inject;

public class MainViewModel extends BaseViewModel<MainModel> {

    private static final String TAG = "MainViewModel";

    /**
     * Filled by MainViewModel$$FotaInject; null until fotaInitCompleted() returns true.
     */
    @Inject
    public DeviceInfo deviceInfo;
    @Inject
    public PolicyManager policyManager;
    @Inject
    public VersionInfo versionInfo;
    @Inject
    public OtaEntity otaEntity;

    private FotaInject fotaInject;
    public final ObservableField<String> versionName = new ObservableField<>();
    public final ObservableField<String> progressObservable = new ObservableField<>();
    public final ObservableInt dlProgress = new ObservableInt();
    public final ObservableField<String> leftTipsTitle = new ObservableField<>();
    public final ObservableField<String> leftTipsContent = new ObservableField<>();
    public final ObservableField<OtaStatus> otaStatusObservableField = new ObservableField<>();

    /**
     * Receives user-facing failure text; it is nulled in onDestroy, and the model callbacks check
     * for that.
     */
    private UiCallback iOtaOperationFailedInter;

    public MainViewModel(Application application, MainModel model) {
        super(application, model);
    }

    @Override
    public void onDestroy() {
        if (fotaInject != null) {
            fotaInject.unInject();
        }
        unRegisterListener();
        super.onDestroy();
    }

    /**
     * 判断fota初始化是否完成，如果完成注册观察者并返回 true
     */
    public boolean fotaInitCompleted() {
        // Injection and download-listener registration happen only once init is complete; each
        // later call that sees it complete injects again and replaces fotaInject.
        boolean initCompleted = FotaInitTask.isInitCompleted();
        if (initCompleted) {
            fotaInject = FotaInjector.inject(this);
            registerListener();
        }
        return initCompleted;
    }

    private void registerListener() {
        mModel.registerDownloadListener(iDownloadInter);
    }

    private void unRegisterListener() {
        mModel.unRegisterDownloadListener();
        mModel.unRegisterCheckListener();
        iOtaOperationFailedInter = null;
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // Cancellation runs on the Dispatcher, off the caller's thread, and the status becomes
        // DOWNLOAD_PAUSE only if the model reports a cancel.
        Dispatcher.getDispatcher().enqueue(new NamedRunnable("download cancel") {
            @Override
            protected void execute() {
                if (mModel.downloadCancel()) {
                    otaStatusObservableField.set(OtaStatus.DOWNLOAD_PAUSE);
                }
            }
        });
    }

    /**
     * 检查版本信息
     */
    public void checkVersion() {
        // Status is set before the request; the check callback redraws through initData
        // afterwards.
        otaStatusObservableField.set(OtaStatus.CHECKING);
        mModel.checkVersionTask(iCheckVersionInter);
    }

    /**
     * 开始下载
     */
    public void download() {
        otaStatusObservableField.set(OtaStatus.DOWNLOADING);
        // The network type is read up front. An offline device gets the message for code 99, and a
        // non-WIFI network is refused when the policy requests WiFi, e.g. mobile data with
        // isRequestWifi() true gives the WiFi-only tip and DOWNLOAD_FAILED.
        String netType = NetUtils.getNetworkState(App.appContext);
        if (!NetUtils.isNetWorkAvailable()) {
            iOtaOperationFailedInter.onDownloadFailed(ErrorMessages.getDownloadErrorMessage(99));
            otaStatusObservableField.set(OtaStatus.DOWNLOAD_FAILED);
        } else {
            if (!TextUtils.equals(netType, "WIFI") && policyManager.isRequestWifi()) {
                iOtaOperationFailedInter.onDownloadFailed(getApplication().getString(R.string.tips_only_wifi_download));
                otaStatusObservableField.set(OtaStatus.DOWNLOAD_FAILED);
            } else {
                mModel.download(iDownloadInter);
            }
        }
    }

    /**
     * 重启升级
     */
    public void upgrade() {
        otaStatusObservableField.set(OtaStatus.UPGRADING);
        mModel.rebootUpgrade(iRebootUpgradeCallBack);
    }

    /**
     * 本地升级
     * @param path 升级包路径
     */
    public void localUpgrade(String path){
        otaStatusObservableField.set(OtaStatus.UPGRADING);
        mModel.localRebootUpgrade(path,iRebootUpgradeCallBack);
    }

    /**
     * 获取界面数据
     */
    public void initData() {

        // A stored CHECKING state is shown as IDLE, so reopening the screen during a check shows
        // the current-version layout.
        OtaStatus status = mModel.getState();
        initData(status == OtaStatus.CHECKING ? OtaStatus.IDLE : status);
    }

    public void initData(OtaStatus status) {
        Logger.info(TAG, "current state: " + status);
        // A null status from the model is treated as IDLE.
        if (status == null) status = OtaStatus.IDLE;
        otaStatusObservableField.set(status);
        // IDLE and CHECKING show the current version from deviceInfo. Any other state shows the
        // new version and release notes, but only when versionInfo was injected or checked.
        if (status == OtaStatus.IDLE || status == OtaStatus.CHECKING) {
            versionName.set(String.format(getApplication().getResources().getString(R.string.current_version), deviceInfo.version));
            leftTipsTitle.set(getApplication().getResources().getString(R.string.tips));
        } else {
            if (versionInfo != null) {
                versionName.set(String.format(getApplication().getResources().getString(R.string.new_version), versionInfo.versionName));
                leftTipsContent.set(getApplication().getResources().getString(R.string.new_version_tips) + "\n" + versionInfo.getReleaseNoteByCurrentLanguage());
            } else {
                Logger.info(TAG, "versionInfo is null ");
            }
            leftTipsTitle.set(getApplication().getResources().getString(R.string.release_note_text));
        }
    }



    /**
     * 设置结果回调
     *
     * @param iOtaOperationFailedInter ： 检测失败，下载失败，升级失败
     */
    public void setCallback(UiCallback iOtaOperationFailedInter) {
        this.iOtaOperationFailedInter = iOtaOperationFailedInter;
    }

    /**
     * Check results: success stores the new version and redraws from the model's state, while
     * failure resets the screen to IDLE before forwarding the tip.
     */
    CheckCallback iCheckVersionInter = new CheckCallback() {
        @Override
        public void onCheckSuccess(VersionInfo versionInfo) {
            // Redraws from the model's current state, with the version info just checked.
            MainViewModel.this.versionInfo = versionInfo;
            initData();
        }

        @Override
        public void onFailed(String tips) {
            initData(OtaStatus.IDLE); //检测失败，初始化界面
            if (iOtaOperationFailedInter != null) {
                iOtaOperationFailedInter.onFailed(tips);
            }
        }
    };

    /***
     * 下载回调
     */
    DownloadCallback iDownloadInter = new DownloadCallback() {
        @Override
        public void onDownloadProgress(int progress) {
            // Each progress event also forces DOWNLOADING, e.g. 42 sets dlProgress to 42 and the
            // text to 42%.
            otaStatusObservableField.set(OtaStatus.DOWNLOADING);
            Logger.info(TAG, "onDownloadProgress() " + progress);
            dlProgress.set(progress);
            progressObservable.set(progress + "%");
        }

        @Override
        public void onFailed(int code) {
            // Redraws from the model's state instead of setting DOWNLOAD_FAILED, then passes the
            // mapped message to the UI callback.
            initData();
            if (iOtaOperationFailedInter != null) {
                iOtaOperationFailedInter.onDownloadFailed(ErrorMessages.getDownloadErrorMessage(code));
            }
            Logger.info(TAG, "download failed, code: " + code + " Error message: " + com.selmero.iot_libs.data.constant.Error.getErrorMessage(code));
        }

        @Override
        public void onSuccess() {
            otaStatusObservableField.set(OtaStatus.DOWNLOAD_FINISHED);
            Logger.info(TAG, "download success ");

        }

        @Override
        public void onCancel() {
            // Cancel uses the same DOWNLOAD_PAUSE state that cancelDownload() sets.
            otaStatusObservableField.set(OtaStatus.DOWNLOAD_PAUSE);
            Logger.info(TAG, "download pause");
        }
    };

    /**
     * 重启升级回调
     */
    private IRebootUpgradeCallBack iRebootUpgradeCallBack = new IRebootUpgradeCallBack() {
        // Install callback: success changes nothing in the UI here, and rebootConditionPrepare
        // always reports true.
        @Override
        public void onSuccess() {
        }

        @Override
        public boolean rebootConditionPrepare() {
            return true;
        }

        @Override
        public void onError(int code) {
            // Redraws from the model's state, then passes the mapped upgrade message to the UI
            // callback.
            initData();
            if (iOtaOperationFailedInter != null) {
                iOtaOperationFailedInter.onUpgradeFailed(ErrorMessages.getUpgradeErrorMessage(code));
            }
            Logger.info(TAG, "upgrade failed, code: " + code + " Error message: " + ErrorMessages.getUpgradeErrorMessage(code));
        }
    };

}
