/*
 * Singleton whose reads all go back to SPFTool, so nothing is cached in memory and every caller
 * sees the last write. refreshOtaStatus writes the status name and then the time; the is* checks
 * each compare one stored value.
 */
package com.selmero.iot_libs.engine.otaStatus;

import com.selmero.iot_libs.utils.SPFTool;
import com.selmero.log.Logger;

/**
 * Keeps the OtaStatus and the time it was last saved in SPFTool, so both outlive the process and
 * can be read before commit (IDLE while nothing is stored or no context is known yet).
 */
public class OtaStatusMgr {

    private static OtaStatusMgr instance;

    public static OtaStatusMgr getInstance() {
        if (instance == null) {
            synchronized (OtaStatusMgr.class) {
                if (instance == null) {
                    instance = new OtaStatusMgr();
                }
            }
        }
        return instance;
    }

    public OtaStatus getCurStatus() {
        // valueOf throws IllegalArgumentException when the stored name is not a current OtaStatus
        // constant.
        return OtaStatus.valueOf(SPFTool.getString("key_ota_status", OtaStatus.IDLE.name()));
    }

    public void refreshOtaStatus(OtaStatus status) {
        // Logs the value before the write, for example "IDLE -> CHECKING".
        Logger.d("OtaStatusMgr", "refreshOtaStatus() " + getCurStatus() + " -> " + status);
        SPFTool.putString("key_ota_status", status.name());
        // Two separate writes with wall-clock millis, so the status is stored before its time.
        saveOtaStatusSaveTime(System.currentTimeMillis());
    }

    public long getOtaStatusSaveTime() {
        // 0 when no status has ever been saved.
        return SPFTool.getLong("key_ota_status_save_time", 0L);
    }

    public void saveOtaStatusSaveTime(long time) {
        SPFTool.putLong("key_ota_status_save_time", time);
    }

    public boolean isIdle() {
        return getCurStatus() == OtaStatus.IDLE;
    }

    public boolean isCheckNewVersion() {
        return getCurStatus() == OtaStatus.CHECK_NEW_VERSION;
    }

    public boolean isDownloading() {
        return getCurStatus() == OtaStatus.DOWNLOADING;
    }

    public boolean isDownloadFailed() {
        return getCurStatus() == OtaStatus.DOWNLOAD_FAILED;
    }

    /**
     * A cancelled download is paused.
     */
    public boolean isDownloadCancelled() {
        return getCurStatus() == OtaStatus.DOWNLOAD_PAUSE;
    }

    public boolean isDownloadFinished() {
        return getCurStatus() == OtaStatus.DOWNLOAD_FINISHED;
    }

    public boolean isUpgradePause() {
        return getCurStatus() == OtaStatus.UPGRADE_PAUSE;
    }

    public boolean isUpgradeFail() {
        return getCurStatus() == OtaStatus.UPGRADE_FAIL;
    }
}
