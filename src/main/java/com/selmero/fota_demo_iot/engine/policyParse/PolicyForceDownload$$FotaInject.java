/*
 * Fills a PolicyForceDownload's versionInfo from the main OTA entity and remembers the filled
 * object, so unInject can null the field again. Any exception in the lookup is printed, and the
 * field keeps its previous value.
 */
package com.selmero.fota_demo_iot.engine.policyParse;

import com.selmero.fotainject.FotaInject;
import com.selmero.iot_libs.OtaAgentPolicy;

public class PolicyForceDownload$$FotaInject implements FotaInject<PolicyForceDownload> {

    PolicyForceDownload target;

    @Override
    public void inject(PolicyForceDownload objContainParams) {
        try {
            // Set first, so unInject still clears this object if the lookup below throws.
            target = objContainParams;
            objContainParams.versionInfo = OtaAgentPolicy.getOtaEntityController().getMainEntity().getVersionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unInject() {
        // Does nothing until inject has run at least once.
        if (target != null) {
            target.versionInfo = null;
        }
    }
}
