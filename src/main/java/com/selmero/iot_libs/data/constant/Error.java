/*
 * Turns a numeric SDK error code into a fixed English message with one switch; the codes come in
 * bands of 99 and 2xx, 1xxx, 3xxx, 7xxx and 8xxx and match the FotaException codes raised
 * elsewhere, such as 1001 from DataManager.
 */
package com.selmero.iot_libs.data.constant;

/**
 * Messages of the SDK's error codes.
 */
public class Error {

    public static String getErrorMessage(int code) {
        switch (code) {
            // 99 is also the code of UPDATE_FAILED in ReportStatus.
            case 99:
                return "upgrade failed";
            case 202:
                return "system properties unreadable";
            case 203:
                return "product id or secret missing in meta-data";
            case 204:
                return "log file missing";
            case 208:
                return "invalid download path";
            case 209:
                return "no update engine to check the version";
            case 210:
                return "verify code check failed";
            case 1001:
                return "no such product";
            case 1003:
                return "request parameters missing";
            case 1006:
                return "JSON error";
            case 1010:
                return "not allowed in the current OTA status";
            case 3001:
                return "invalid device info";
            case 3003:
                return "network error or timeout";
            case 7003:
                return "battery too low";
            case 7004:
                return "install failed with an exception";
            case 7006:
                return "reboot condition not met";
            case 7007:
                return "no update engine to install";
            case 8003:
                return "no new version, or upgrade failed";
            case 8010:
                return "not enough storage space";
            // Any other code still yields text, e.g. 5 gives "unknown error 5", so the result is
            // never null.
            default:
                return "unknown error " + code;
        }
    }
}
