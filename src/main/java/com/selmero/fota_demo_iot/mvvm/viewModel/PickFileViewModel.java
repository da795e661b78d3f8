/*
 * Supplies the data-binding fields for the file-picking screen. The constructor injects device,
 * version and policy data through FotaInjector and then fills the observables once, based on the
 * OTA state read from the model. If the state is idle or checking, the screen shows the installed
 * version. Any other state shows the new version and its release notes. onDestroy releases the
 * injected references through the same injector handle.
 */
package com.selmero.fota_demo_iot.mvvm.viewModel;

import android.app.Application;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;

import com.selmero.log.Logger;
import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.mvvm.BaseViewModel;
import com.selmero.fota_demo_iot.mvvm.model.MainModel;
import com.selmero.fotainject.FotaInject;
import com.selmero.fotainject.FotaInjector;
import com.selmero.iot_libs.data.local.DeviceInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.sdk_annotation.Inject;

public class PickFileViewModel extends BaseViewModel<MainModel> {

    private final static String TAG = "PickFileViewModel";

    public final ObservableField<String> versionName = new ObservableField<>();
    public final ObservableField<String> progressObservable = new ObservableField<>();
    public final ObservableInt dlProgress = new ObservableInt();
    public final ObservableField<String> leftTipsTitle = new ObservableField<>();
    public final ObservableField<String> leftTipsContent = new ObservableField<>();
    public final ObservableField<OtaStatus> otaStatusObservableField = new ObservableField<>();


    @Inject
    DeviceInfo deviceInfo;

    @Inject
    VersionInfo versionInfo;

    @Inject
    PolicyManager policyManager;

    private FotaInject fotaInject;

    public PickFileViewModel(Application application, MainModel model) {
        super(application, model);
        //数据注入
        fotaInject = FotaInjector.inject(this);
        // initData must run after injection because it reads deviceInfo and versionInfo.
        initData();
    }

    public void initData() {
        OtaStatus state = mModel.getState();
        Logger.debug(TAG, "current state: " + (state != null ? state.name() : null));
        // A missing state is treated as IDLE. otaStatusObservableField is only ever set on this
        // path, so for any non-null state it stays unset.
        if (state == null) {
            Logger.debug(TAG, "state == null ");
            otaStatusObservableField.set(OtaStatus.IDLE);
            state = OtaStatus.IDLE;
        }
        // IDLE and CHECKING show the installed version from deviceInfo under the tips title. Every
        // other state, such as a finished download, shows the offered version and its release
        // notes instead.
        if (state == OtaStatus.IDLE || state == OtaStatus.CHECKING) {
            //未检测到新版本
            versionName.set(String.format(getApplication().getResources().getString(R.string.current_version), deviceInfo
                    .version));
            leftTipsTitle.set(getApplication().getResources().getString(R.string.tips));
        } else {
            // Without versionInfo, versionName and leftTipsContent stay empty, but the
            // release-note title is still set below.
            if (versionInfo != null) {
                versionName.set(String.format(getApplication().getResources().getString(R.string.new_version),
                        versionInfo.versionName));
                leftTipsContent.set(getApplication().getResources().getString(R.string.new_version_tips) + "\n" +
                        versionInfo.getReleaseNoteByCurrentLanguage());
            } else {
                Logger.debug(TAG, "versionInfo is null ");
            }
            leftTipsTitle.set(getApplication().getResources().getString(R.string.release_note_text));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the handle kept from the constructor, which clears the injected fields after the
        // base class has finished its own teardown.
        fotaInject.unInject();
    }
}
