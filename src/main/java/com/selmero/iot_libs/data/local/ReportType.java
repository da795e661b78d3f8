/*
 * Maps each record kind to its code: DOWNLOAD is 1 and UPDATE is 2.
 */
package com.selmero.iot_libs.data.local;

/**
 * Kind of a SOTA report record.
 */
public enum ReportType {
    DOWNLOAD(1), UPDATE(2);

    private final int type;

    ReportType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
