/*
 * Fills the three @Inject fields of a PickFileViewModel from the main entity held by
 * OtaAgentPolicy's entity controller, and nulls them again on unInject. Any exception during the
 * lookups is printed and swallowed, so the fields assigned before the failing line keep their
 * values: a failure while reading versionInfo leaves policyManager set and versionInfo and
 * deviceInfo untouched.
 */
package com.selmero.fota_demo_iot.mvvm.viewModel;

import com.selmero.fotainject.FotaInject;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PickFileViewModel$$FotaInject implements FotaInject<PickFileViewModel> {

    PickFileViewModel target;

    @Override
    public void inject(PickFileViewModel target) {
        try {
            // Stored before any lookup, so unInject can still clear the fields even when a lookup
            // below throws.
            this.target = target;
            target.policyManager = OtaAgentPolicy.getPolicy(OtaAgentPolicy.getOtaEntityController().getMainEntity().getProductInfo().productId);
            target.versionInfo = OtaAgentPolicy.getOtaEntityController().getMainEntity().getVersionInfo();
            target.deviceInfo = OtaAgentPolicy.getOtaEntityController().getMainEntity().getDeviceInfo();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void unInject() {
        // With no earlier inject call there is no target, so unInject does nothing.
        if (target == null) {
            return;
        }
        target.policyManager = null;
        target.versionInfo = null;
        target.deviceInfo = null;
    }
}
