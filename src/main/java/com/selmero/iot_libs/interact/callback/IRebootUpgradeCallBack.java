package com.selmero.iot_libs.interact.callback;

/**
 * Reboot upgrade hooks: a condition check, then a success or error outcome.
 */
public interface IRebootUpgradeCallBack {

    /**
     * Validates Reboot Condition and returns status
     */
    boolean rebootConditionPrepare();

    /**
     * upgrade finish
     */
    void onSuccess();

    /**
     * upgrade failed
     */
    void onError(int errorCode);
}
