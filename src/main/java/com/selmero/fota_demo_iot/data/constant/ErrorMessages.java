/*
 * Turns error codes into localised strings through App.appContext, which must be set before either
 * method is called.
 */
package com.selmero.fota_demo_iot.data.constant;

import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.gloable.App;

/**
 * The texts the main screen shows for a failed download or upgrade.
 */
public class ErrorMessages {

    /**
     * 99 (no network, from MainViewModel) and 3003 (network error or timeout) get the network
     * text; any other code is shown with the code.
     */
    public static String getDownloadErrorMessage(int code) {
        if (code == 99 || code == 3003) {
            return App.appContext.getString(R.string.net_error_tips);
        }
        // Example: code 404 gives the download_failed text with 404 filled in as its format
        // argument.
        return App.appContext.getString(R.string.download_failed, code);
    }

    public static String getUpgradeErrorMessage(int code) {
        return App.appContext.getString(R.string.upgrade_failed, code);
    }
}
