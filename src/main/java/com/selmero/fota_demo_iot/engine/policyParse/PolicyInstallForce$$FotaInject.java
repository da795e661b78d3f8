/*
 * Supplies a PolicyInstallForce with the PolicyManager that OtaAgentPolicy.getPolicy returns for
 * the main entity's product id, and nulls it again in unInject. Failures in the lookup are printed
 * and leave policyManager as it was.
 */
package com.selmero.fota_demo_iot.engine.policyParse;

import com.selmero.fotainject.FotaInject;
import com.selmero.iot_libs.OtaAgentPolicy;

public class PolicyInstallForce$$FotaInject implements FotaInject<PolicyInstallForce> {

    PolicyInstallForce target;

    @Override
    public void inject(PolicyInstallForce objContainParams) {
        try {
            // Recorded before the lookup, so unInject can reset this object even after a failed
            // lookup.
            target = objContainParams;
            objContainParams.policyManager = OtaAgentPolicy.getPolicy(
                    OtaAgentPolicy.getOtaEntityController().getMainEntity().getProductInfo().productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unInject() {
        // Does nothing when inject was never called.
        if (target != null) {
            target.policyManager = null;
        }
    }
}
