/*
 * Three failure channels from the view model to the screen, each carrying text ready to show.
 */
package com.selmero.fota_demo_iot.interact.callback;

/**
 * Failure tips from MainViewModel to the main screen, each with the text to show.
 */
public interface UiCallback {

    /**
     * Download refused or failed; the Wi-Fi-only text lets the user download anyway.
     */
    void onDownloadFailed(String msg);

    /**
     * Version check failed.
     */
    void onFailed(String msg);

    /**
     * An install attempt failed.
     */
    void onUpgradeFailed(String msg);
}
