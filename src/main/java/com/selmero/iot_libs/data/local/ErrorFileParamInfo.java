/*
 * Plain holder of the fields sent with an error log upload; nothing checks them.
 */
package com.selmero.iot_libs.data.local;

/**
 * Error log upload (ReportErrorLogRequest).
 */
public class ErrorFileParamInfo {
    /**
     * Path of the log file.
     */
    public String uploadFile;
    public String mid;
    /**
     * Optional.
     */
    public String deltaID;
    public String errorType;
}
