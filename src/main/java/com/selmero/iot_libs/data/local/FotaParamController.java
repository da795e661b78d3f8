/*
 * Singleton that owns the SDK settings in force. A FotaParams is filled through its setters and
 * made current by apply, which also pushes the timeouts into the HTTP and download libraries and
 * saves the whole set. getParams loads the saved set lazily from FotaDbManager once a context
 * exists. The new-version listener and the uncaught-exception handler are kept beside the params.
 */
package com.selmero.iot_libs.data.local;

import android.content.Context;

import com.selmero.download.DownloadConfig;
import com.selmero.http_libs.HttpIotUtils;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.db.FotaDbManager;
import com.selmero.iot_libs.engine.security.FotaUncaughtExceptionHandler;
import com.selmero.iot_libs.interact.callback.INewVersionListener;
import com.selmero.log.Logger;

/**
 * Holds the SDK settings applied at commit.
 */
public class FotaParamController {

    private static FotaParamController instance;

    /**
     * Null until apply runs or getParams first loads from the database.
     */
    private FotaParams params;

    /**
     * Told of every non-empty list of new versions a check finds.
     */
    public INewVersionListener newVersionListener;

    public static FotaParamController getInstance() {
        if (instance == null) {
            synchronized (FotaParamController.class) {
                if (instance == null) {
                    instance = new FotaParamController();
                }
            }
        }
        return instance;
    }

    /**
     * Until commit applies the Builder's params, these are the ones saved by the last commit, or
     * defaults while no context is known yet.
     */
    public FotaParams getParams() {
        // With no context, a fresh default object is returned and not cached, so a later call made
        // after the context is set still reaches the database.
        if (params == null) {
            if (OtaAgentPolicy.sCx == null) {
                return new FotaParams(null);
            }
            params = FotaDbManager.getInstance().getFotaParams();
        }
        return params;
    }

    public void printParams() {
        // Goes through getParams, so this may load from the database or print defaults.
        FotaParams p = getParams();
        Logger.log("FotaParamController", String.format("mid:%s, keepConnect:%s, reportLog:%s, showTrace:%s, tracePath:%s, useSota:%s, "
                        + "clientTrigger:%s every %d days, clientStatusMechanism:%s, http:%d/%d ms %d retries %d redirects, download:%d/%d ms %d retries",
                p.mid, p.keepConnect, p.reportLog, p.showTrace, p.tracePath, p.useSota, p.useDefaultClientTrigger,
                p.clientDefaultTriggerCycle, p.useDefaultClientStatusMechanism, p.httpConnectTimeout, p.httpSocketTimeout,
                p.httpRetryTimes, p.httpRedirectTimes, p.downloadConnectTimeout, p.downloadReadTimeout, p.downloadRetryTime));
    }

    /**
     * Becomes the default handler of every thread at once.
     */
    public void setUncaughtExceptionHandler(FotaUncaughtExceptionHandler handler) {
        // The JDK keeps a single default handler, so any handler set before this call is replaced.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Fields start at the defaults below; the setters only assign, and nothing takes effect until
     * apply runs.
     */
    public static class FotaParams {
        public Context context;
        public String mid;
        public String verifyCode;
        public String tracePath;
        public boolean keepConnect;
        public boolean reportLog;
        public boolean showTrace;
        public boolean useSota;
        public SotaConfig sotaConfig;
        /**
         * Both switches start on, and the setCancel methods can only turn them off.
         */
        public boolean useDefaultClientTrigger = true;
        public boolean useDefaultClientStatusMechanism = true;
        /**
         * Days between two periodic checks.
         */
        public int clientDefaultTriggerCycle = 7;
        /**
         * Timeouts in milliseconds; httpSocketTimeout is the HTTP read timeout.
         */
        public int httpConnectTimeout = HttpIotUtils.connectTimeout;
        /**
         * The timeout defaults are read from the library statics when the object is built, and
         * apply writes the HTTP ones back, so params made after an apply start from the last
         * applied HTTP timeouts.
         */
        public int httpSocketTimeout = HttpIotUtils.readTimeout;
        public int httpRetryTimes;
        public int httpRedirectTimes;
        public int downloadConnectTimeout = DownloadConfig.connectTimeout;
        public int downloadReadTimeout = DownloadConfig.readTimeout;
        public int downloadRetryTime = DownloadConfig.retryCount;

        public FotaParams(Context context) {
            this.context = context;
        }

        /**
         * Makes these the SDK's params, hands the timeouts to the HTTP and download libraries and
         * saves them for the next start.
         */
        public void apply(FotaParamController controller) {
            // Published first, so getParams returns this object even if saving below throws.
            controller.params = this;
            // Written into static fields shared by every user of HttpIotUtils.
            HttpIotUtils.connectTimeout = httpConnectTimeout;
            HttpIotUtils.readTimeout = httpSocketTimeout;
            DownloadConfig.setConnectTimeout(downloadConnectTimeout);
            DownloadConfig.setReadTimeout(downloadReadTimeout);
            DownloadConfig.setRetryCount(downloadRetryTime);
            // Saved last, after the libraries already use the new values.
            FotaDbManager.getInstance().saveFotaParams(this);
        }

        public void setSotaConfig(SotaConfig sotaConfig) {
            this.sotaConfig = sotaConfig;
            // Passing null turns SOTA off again.
            useSota = sotaConfig != null;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }

        public void setTracePath(String tracePath) {
            this.tracePath = tracePath;
        }

        public void setKeepConnect(boolean keepConnect) {
            this.keepConnect = keepConnect;
        }

        public void setReportLog(boolean reportLog) {
            this.reportLog = reportLog;
        }

        public void setShowTrace(boolean showTrace) {
            this.showTrace = showTrace;
        }

        public void setCancelDefaultClientTrigger() {
            useDefaultClientTrigger = false;
        }

        public void setCancelUseDefaultClientStatusMechanism() {
            useDefaultClientStatusMechanism = false;
        }

        /**
         * Counted in days, 7 by default; no range is checked.
         */
        public void setClientDefaultTriggerCycle(int days) {
            clientDefaultTriggerCycle = days;
        }

        public void setHttpConnectTimeout(int timeout) {
            httpConnectTimeout = timeout;
        }

        /**
         * Sets httpSocketTimeout, which apply gives to HttpIotUtils.readTimeout.
         */
        public void setHttpReadTimeout(int timeout) {
            httpSocketTimeout = timeout;
        }

        public void setHttpRetryTimes(int times) {
            httpRetryTimes = times;
        }

        public void setHttpRedirectTimes(int times) {
            httpRedirectTimes = times;
        }

        public void setDownloadConnectTimeout(int timeout) {
            downloadConnectTimeout = timeout;
        }

        public void setDownloadReadTimeout(int timeout) {
            downloadReadTimeout = timeout;
        }

        public void setDownloadRetryTime(int times) {
            downloadRetryTime = times;
        }
    }
}
