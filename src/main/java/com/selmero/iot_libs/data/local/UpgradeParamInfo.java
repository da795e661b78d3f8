/*
 * Plain holder for an upgrade result report.
 */
package com.selmero.iot_libs.data.local;

/**
 * Upgrade result report (ReportUpgradeResultRequest).
 */
public class UpgradeParamInfo {
    public String productId;
    public String mid;
    public String deltaID;
    /**
     * "1" success, else the failure code.
     */
    public String updateStatus;

    /**
     * All four arguments are Strings, so swapping them still compiles; the order is productId,
     * mid, deltaID, updateStatus.
     */
    public UpgradeParamInfo(String productId, String mid, String deltaID, String updateStatus) {
        this.productId = productId;
        this.mid = mid;
        this.deltaID = deltaID;
        this.updateStatus = updateStatus;
    }
}
