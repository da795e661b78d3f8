/*
 * Fills a MainViewModel's injected policy, version, entity and device fields from the OTA agent's
 * main entity, and clears them again on unInject.
 */
package com.selmero.fota_demo_iot.mvvm.viewModel;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selmero.fotainject.FotaInject;
import com.selmero.iot_libs.OtaAgentPolicy;

public class MainViewModel$$FotaInject implements FotaInject<MainViewModel> {

    MainViewModel target;

    @Override
    public void inject(MainViewModel t) {
        try {
            // target is set first, so unInject can clear fields even when a later lookup throws.
            // Any exception stops the remaining assignments, e.g. a failing getPolicy leaves
            // versionInfo, otaEntity and deviceInfo untouched.
            target = t;
            target.policyManager = OtaAgentPolicy.getPolicy(OtaAgentPolicy.getOtaEntityController().getMainEntity().getProductInfo().productId);

            target.versionInfo = OtaAgentPolicy.getOtaEntityController().getMainEntity().getVersionInfo();
            target.otaEntity = OtaAgentPolicy.getOtaEntityController().getMainEntity();
            target.deviceInfo= OtaAgentPolicy.getOtaEntityController().getMainEntity().getDeviceInfo();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void unInject() {
        // No-op when inject was never called.
        if (target == null) {
            return;
        }
        target.policyManager = null;
        target.versionInfo = null;
        target.otaEntity = null;
        target.deviceInfo = null;
    }
}
