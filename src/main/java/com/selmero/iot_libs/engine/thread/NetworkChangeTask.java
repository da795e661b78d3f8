/*
 * Runs the work that follows a network change. It sends a pending report through ReportManager
 * and, when SOTA is enabled, a SOTA query and report. It starts a version check, throttled by a
 * timestamp kept in SPFTool, and reconnects MQTT when that is configured. All of it is gated
 * inside execute(), so on Lollipop and later a task built without fromJob does nothing.
 */
package com.selmero.iot_libs.engine.thread;

import android.os.Build;

import com.selmero.iot_libs.MqttAgentPolicy;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.report.ReportManager;
import com.selmero.iot_libs.engine.sota.task.SotaReportTask;
import com.selmero.iot_libs.utils.NetUtils;
import com.selmero.iot_libs.utils.SPFTool;

public class NetworkChangeTask extends NamedRunnable {

    private final boolean fromJob;

    public NetworkChangeTask() {
        this(false);
    }

    /**
     * @param fromJob run by JobSchedulerService, which does this work from API 21 on
     */
    public NetworkChangeTask(boolean fromJob) {
        super("Network change task");
        this.fromJob = fromJob;
    }

    @Override
    protected void execute() {
        // sCx must already be set. Without a network the task exits before touching the stored
        // timestamp, so the next run still sees the check as due.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || fromJob) && OtaAgentPolicy.sCx != null && NetUtils.isNetWorkAvailable()) {
            // report
            ReportManager.getInstance().report();
            // sota task
            if (OtaAgentPolicy.getParamsController().getParams().useSota) {
                SotaReportTask.getInstance().queryAndReport();
            }

            //version check, at most once every three days
            long now = System.currentTimeMillis();
            // The default of -1 makes the first check run at once, because now minus -1 is always
            // past the threshold.
            long lastCheckCycleTime = SPFTool.getLong("spf_static_check_version_cycle", -1L);
            if ((now - lastCheckCycleTime) >= 259200000L) {
                OtaAgentPolicy.checkVersion().enqueue(null);
                // The timestamp is written when the check is enqueued, not when it completes, so a
                // failed check still waits out the full interval.
                SPFTool.putLong("spf_static_check_version_cycle", System.currentTimeMillis());
            }

            //mqtt connect
            if (SPFTool.getBoolean("config_mqtt_connect", false) && !MqttAgentPolicy.isConnected()) {
                MqttAgentPolicy.connect();
            }
        }
    }
}
