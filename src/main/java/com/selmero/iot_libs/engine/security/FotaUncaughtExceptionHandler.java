/*
 * Base handler that logs every uncaught exception. It adds a hint when the exception is a
 * SecurityException about the READ_LOGS permission, and saves a trace log when the agent's current
 * params enable showTrace. Subclasses decide what happens afterwards.
 */
package com.selmero.iot_libs.engine.security;

import com.selmero.log.Logger;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.report.LogManager;

public abstract class FotaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "FotaUncaughtExceptionHandler";

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handleException(e);
    }

    private void handleException(Throwable e) {
        // A null throwable skips both the logging and the trace save.
        if (e == null)
            return;
        Logger.e(TAG, "Uncaught exception", e);
        if (e instanceof SecurityException && e.getMessage() != null
                && e.getMessage().contains("READ_LOGS permission required")) {
            Logger.d(TAG, "缺少系统权限，请进行平台签名！！！");
        }
        if (OtaAgentPolicy.getParamsController().getParams().showTrace)
            LogManager.getInstance().saveTraceLog();
    }
}
