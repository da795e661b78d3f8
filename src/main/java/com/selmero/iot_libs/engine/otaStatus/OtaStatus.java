/*
 * Stored by name in OtaStatusMgr, so renaming a constant makes a saved status unreadable.
 */
package com.selmero.iot_libs.engine.otaStatus;

/**
 * Where the update of the device stands.
 */
public enum OtaStatus {
    IDLE, CHECKING, CHECK_NEW_VERSION, DOWNLOADING, DOWNLOAD_PAUSE, DOWNLOAD_FAILED, DOWNLOAD_FINISHED,
    UPGRADING, UPGRADE_PAUSE, UPGRADE_FAIL
}
