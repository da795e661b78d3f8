/*
 * Plain holder of the fields sent for a download result; nothing checks them, and unset numbers
 * stay 0, which downloadStatus reads as success.
 */
package com.selmero.iot_libs.data.local;

/**
 * Download result report (ReportDownResultRequest).
 */
public class DownParamInfo {
    public String productId;
    public String mid;
    public String deltaID;
    /**
     * 0 on success, else the failure code.
     */
    public int downloadStatus;
    /**
     * Start and end times in milliseconds, size in bytes.
     */
    public long downStart;
    public long downEnd;
    public long downSize;
    /**
     * Optional.
     */
    public String downIp;
}
