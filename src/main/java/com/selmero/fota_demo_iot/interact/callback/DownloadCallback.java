/*
 * Listener that OtaService calls, through its main-thread handler, for each download event it
 * passes on.
 */
package com.selmero.fota_demo_iot.interact.callback;

/**
 * Download events from OtaService: progress in percent, failure with its error code, success and
 * cancel.
 */
public interface DownloadCallback {

    void onDownloadProgress(int progress);

    void onFailed(int code);

    void onSuccess();

    void onCancel();
}
