/*
 * Fills a NoticeViewModel's versionInfo from the OTA agent's main entity and clears it on
 * unInject; a failing lookup is printed and leaves versionInfo as it was.
 */
package com.selmero.fota_demo_iot.mvvm.viewModel;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selmero.fotainject.FotaInject;
import com.selmero.iot_libs.OtaAgentPolicy;

public class NoticeViewModel$$FotaInject implements FotaInject<NoticeViewModel>{

    NoticeViewModel target;

    @Override
    public void inject(NoticeViewModel t) {
        try {
            target = t;
            target.versionInfo = OtaAgentPolicy.getOtaEntityController().getMainEntity().getVersionInfo();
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
        target.versionInfo = null;
    }
}
