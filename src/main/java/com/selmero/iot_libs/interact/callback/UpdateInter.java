/*
 * InstallTask hands writePackage the downloaded package's path; a failure code clears the saved
 * reboot record and reaches the install listener.
 */
package com.selmero.iot_libs.interact.callback;

/**
 * The engine that updates one product on the device.
 */
public interface UpdateInter {

    /**
     * @return the product's installed version
     */
    String getVersion();

    /**
     * Installs the package; on success the device usually reboots, so only failure is told.
     */
    void writePackage(String path, Callback callback);

    interface Callback {
        void onUpgradeFail(int errorCode);
    }
}
