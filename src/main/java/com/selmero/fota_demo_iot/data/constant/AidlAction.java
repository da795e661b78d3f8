/*
 * Enum tags sent with each request so OtaService can tell callers apart. Started requests carry
 * the names as intent strings and turn them back into constants with valueOf.
 */
package com.selmero.fota_demo_iot.data.constant;

/**
 * Who asks OtaService for a check, a download or an install: the main screen (UI), another app
 * through OtaAidlService (AIDL), or the app itself in the background (AUTO, FORCE).
 */
public class AidlAction {

    public enum CheckAction {
        CHECK_UI, CHECK_AIDL
    }

    public enum DownloadAction {
        DOWNLOAD_UI, DOWNLOAD_AIDL, DOWNLOAD_AUTO
    }

    public enum InstallType {
        UPGRADE_UI, UPGRADE_AIDL, UPGRADE_FORCE
    }
}
