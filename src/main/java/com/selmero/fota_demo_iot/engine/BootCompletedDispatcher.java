/*
 * Runs once after boot. It polls until the init flag written by FotaInitTask reads true. If the
 * OTA status is then DOWNLOAD_FINISHED and the main entity's policy forces install on reboot, it
 * asks OtaService to start the install task with the UPGRADE_FORCE type. If the flag never turns
 * true before the timeout, nothing happens, because onTimeout is empty.
 */
package com.selmero.fota_demo_iot.engine;

import com.selmero.fota_demo_iot.data.constant.AidlAction;
import com.selmero.fota_demo_iot.service.OtaService;
import com.selmero.fota_demo_iot.utils.PollTimer;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.thread.NamedRunnable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BootCompletedDispatcher extends NamedRunnable {

    public BootCompletedDispatcher() {
        super("BootCompletedDispatcher");
    }

    @Override
    protected void execute() {
        // The condition reads a shared-preference flag. It only turns true once
        // FotaInitTask.execute has committed the agent config and reached markInitCompleted, so
        // the policy lookup below never runs against an uninitialized agent.
        PollTimer.create()
                .setTimeout(10000)
                .setConditionCheck(() -> {
                    return FotaInitTask.isInitCompleted();
                }).startPolling(false, new PollTimer.Listener() {
            @Override
            public void onConditionMet() {
                // After boot, install an already downloaded package if the policy forces it
                OtaStatus status = OtaStatusMgr.getInstance().getCurStatus();
                if (status == OtaStatus.DOWNLOAD_FINISHED) {
                    try {
                        // getMainEntity may throw FotaException. The exception is only printed,
                        // and no install is started in that case.
                        OtaEntity otaEntity = OtaAgentPolicy.getOtaEntityController().getMainEntity();
                        if (otaEntity.getPolicyManager().isRebootUpdateForce()) {
                            OtaService.startAction("action_com_selmero_install_task", AidlAction.InstallType.UPGRADE_FORCE.name());
                        }
                    } catch (FotaException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onTimeout() {

            }
        });
    }
}
