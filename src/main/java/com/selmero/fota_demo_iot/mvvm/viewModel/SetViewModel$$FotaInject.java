/*
 * Injects the PolicyManager for the product of the main OTA entity into a SetViewModel and nulls
 * it on unInject. A failed lookup is printed and leaves policyManager null, which SetViewModel
 * treats as "no policy yet".
 */
package com.selmero.fota_demo_iot.mvvm.viewModel;

import com.selmero.fotainject.FotaInject;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class SetViewModel$$FotaInject implements FotaInject<SetViewModel> {

    SetViewModel target;

    @Override
    public void inject(SetViewModel target) {
        try {
            this.target = target;
            target.policyManager = OtaAgentPolicy.getPolicy(OtaAgentPolicy.getOtaEntityController().getMainEntity().getProductInfo().productId);
        } catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void unInject() {
        // Without a prior inject call there is no target to clear, so nothing happens.
        if (target == null) {
            return;
        }
        target.policyManager = null;
    }
}
