/*
 * Enums shared by the install and policy code, and the rule that turns the server's snVerify value
 * into a yes or no.
 */
package com.selmero.iot_libs.data.constant;

public class OtaConstants {

    /**
     * Result of IUpdateAgent.installPackage().
     */
    public enum InstallStatus {
        STATUS_SUCCESS, STATUS_FAILED
    }

    /**
     * Policies that the app may decide itself (PolicyConfig.parsePolicyYourself).
     */
    public enum PolicyType {
        TYPE_DOWNLOAD_FORCE, TYPE_DOWNLOAD_REQUEST_WIFI, TYPE_INSTALL_FORCE
    }

    /**
     * @param snVerify the product's snVerify setting from the server (FotaDbManager.getSnVerify:
     *                 1 on, 0 off, -1 never received)
     * @return whether the device SN must be checked against the verify code
     */
    public static boolean shouldVerifySn(int snVerify) {
        // Only 1 turns the check on; 0, -1 and any other value leave it off.
        return snVerify == 1;
    }
}
