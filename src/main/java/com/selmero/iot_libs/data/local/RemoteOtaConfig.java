/*
 * Collects the string parameters for a remote OTA setup (platform, mid, product id and secret,
 * version code, device type, oem and models) as public fields. genConfig makes an empty instance,
 * and each setter sets one field and returns this, so a config can be built in one chained
 * expression.
 */
package com.selmero.iot_libs.data.local;

public class RemoteOtaConfig {
    public String platform;
    public String mid;
    public String productId;
    public String product_secret;
    public String versionCode;
    public String deviceType;
    public String oem;
    public String models;

    public static RemoteOtaConfig genConfig() {
        return new RemoteOtaConfig();
    }

    public RemoteOtaConfig setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public RemoteOtaConfig setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public RemoteOtaConfig setModels(String models) {
        this.models = models;
        return this;
    }

    public RemoteOtaConfig setOem(String oem) {
        this.oem = oem;
        return this;
    }

    public RemoteOtaConfig setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public RemoteOtaConfig setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    /**
     * The field is named product_secret, unlike its camelCase setter, so code that reads the field
     * directly must use that name.
     */
    public RemoteOtaConfig setProductSecret(String productSecret) {
        this.product_secret = productSecret;
        return this;
    }

    public RemoteOtaConfig setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

}
