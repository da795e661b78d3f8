/*
 * Bundles an OTA setup: a CustomOtaConfig, an UpdateInter update engine and a flag marking it as
 * the main configuration. Each setter returns this, so calls can be chained, and nothing is
 * checked.
 */
package com.selmero.iot_libs.data.local;

import com.selmero.iot_libs.interact.callback.UpdateInter;

public class OtaConfig {

    private CustomOtaConfig otaConfig;
    private UpdateInter updateEngine;
    /**
     * Stays false unless setMainConfig(true) is called.
     */
    private boolean isMainConfig;

    public CustomOtaConfig getOtaConfig() {
        return otaConfig;
    }

    public UpdateInter getUpdateEngine() {
        return updateEngine;
    }

    public boolean isMainConfig() {
        return isMainConfig;
    }

    public OtaConfig setMainConfig(boolean mainConfig) {
        isMainConfig = mainConfig;
        return this;
    }

    public OtaConfig setOtaConfig(CustomOtaConfig otaConfig) {
        this.otaConfig = otaConfig;
        return this;
    }

    public OtaConfig setUpdateEngine(UpdateInter updateEngine) {
        this.updateEngine = updateEngine;
        return this;
    }
}
