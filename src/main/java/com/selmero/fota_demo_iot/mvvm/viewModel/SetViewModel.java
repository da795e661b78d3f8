/*
 * Backs the settings screen with two observable switches: Wi-Fi-only download and forced install.
 * The constructor injects the PolicyManager, then reads each switch from stored preferences. The
 * current policy config supplies the fallback values, or a fresh config when no manager was
 * injected. onDestroy releases the injected reference.
 */
package com.selmero.fota_demo_iot.mvvm.viewModel;

import android.app.Application;
import android.databinding.ObservableBoolean;

import com.selmero.fota_demo_iot.mvvm.BaseViewModel;
import com.selmero.fota_demo_iot.mvvm.model.MainModel;
import com.selmero.fotainject.FotaInject;
import com.selmero.fotainject.FotaInjector;
import com.selmero.iot_libs.engine.policy.PolicyConfig;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.utils.SPFTool;
import com.selmero.sdk_annotation.Inject;

public class SetViewModel extends BaseViewModel<MainModel> {

    private final static String TAG = "SetViewModel";

    /**
     * These are set only in initData. Nothing in this class writes them back to preferences.
     */
    public final ObservableBoolean onlyWifiDownload = new ObservableBoolean();
    public final ObservableBoolean installForce = new ObservableBoolean();

    @Inject
    PolicyManager policyManager;

    private FotaInject fotaInject;
    public SetViewModel(Application application, MainModel model) {
        super(application, model);
        //数据注入
        fotaInject = FotaInjector.inject(this);
        initData();
    }

    protected void initData(){
        // The settings the policy parsers read (PolicyDLWifi, PolicyInstallForce); SetActivity writes them.
        // Before FOTA init there is no policy manager to inject; the defaults of a new PolicyConfig stand.
        PolicyConfig config = policyManager != null ? policyManager.getPolicyConfig() : new PolicyConfig();
        // Each stored preference key is read with the policy config value as its fallback.
        onlyWifiDownload.set(SPFTool.getBoolean("sp_only_wifi_download", config.wifi));
        installForce.set(SPFTool.getBoolean("sp_ota_silent_update", config.install_force));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Uses the handle from the constructor to clear policyManager after base teardown.
        fotaInject.unInject();
    }
}
