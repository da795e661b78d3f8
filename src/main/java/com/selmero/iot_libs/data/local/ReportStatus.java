/*
 * Maps each outcome to its report code; both successes give 1 and the failure gives 99.
 */
package com.selmero.iot_libs.data.local;

/**
 * Outcome of a SOTA report record; its ReportType tells a download from an update.
 */
public enum ReportStatus {
    DOWNLOAD_SUCCESSS(1), UPDATE_SUCCESS(1), UPDATE_FAILED(99);

    private final int type;

    ReportStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
