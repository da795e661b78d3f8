/*
 * Fills a PolicyDLWifi's versionInfo field from the main OTA entity and can later clear it again.
 * inject remembers the object it filled so that unInject knows which instance to reset. A failure
 * anywhere in the lookup chain is printed and leaves versionInfo as it was.
 */
package com.selmero.fota_demo_iot.engine.policyParse;

import com.selmero.fotainject.FotaInject;
import com.selmero.iot_libs.OtaAgentPolicy;

public class PolicyDLWifi$$FotaInject implements FotaInject<PolicyDLWifi> {

    PolicyDLWifi target;

    @Override
    public void inject(PolicyDLWifi objContainParams) {
        try {
            // Stored before the lookup, so even when the lookup throws, a later unInject still
            // nulls the field on this object.
            target = objContainParams;
            objContainParams.versionInfo = OtaAgentPolicy.getOtaEntityController().getMainEntity().getVersionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unInject() {
        // Does nothing when inject was never called on this helper.
        if (target != null) {
            target.versionInfo = null;
        }
    }
}
