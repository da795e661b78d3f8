/*
 * Settings handed to PolicyManager.bindConfig; its fields are read again on each policy question,
 * so changes made after binding apply on the next call.
 */
package com.selmero.iot_libs.engine.policy;

import com.selmero.iot_libs.data.constant.OtaConstants;
import com.selmero.iot_libs.interact.callback.IParsePolicyListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local side of a product's policies: defaults for when the server sends none, whether the battery
 * is checked, and the policies the app decides itself.
 */
public class PolicyConfig {

    /**
     * Default of PolicyManager.isRequestWifi().
     */
    public boolean wifi;

    /**
     * Default of PolicyManager.isForceInstall().
     */
    public boolean install_force;

    /**
     * Package-private so PolicyManager reads it directly; false makes isBatteryEnough always
     * return true.
     */
    boolean requestBattery = true;

    /**
     * Concurrent so parsers can be added while PolicyManager asks from other threads; one listener
     * per type, so a later registration replaces the earlier one.
     */
    final Map<OtaConstants.PolicyType, IParsePolicyListener> parsers = new ConcurrentHashMap<>();

    /**
     * Whether installs need enough battery (PolicyManager.isBatteryEnough); on by default.
     */
    public PolicyConfig request_battery(boolean request) {
        requestBattery = request;
        return this;
    }

    /**
     * From now on the listener answers this policy instead of the server and the defaults.
     */
    public PolicyConfig parsePolicyYourself(OtaConstants.PolicyType type, IParsePolicyListener listener) {
        parsers.put(type, listener);
        return this;
    }
}
