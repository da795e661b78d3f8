/*
 * Holds the OTA client settings as public, mutable string fields. Each setter assigns one field
 * and returns the same instance, so values can be filled in one chained expression. No value is
 * validated.
 */
package com.selmero.iot_libs.data.local;

public class CustomOtaConfig {
    /**
     * 平台
     */
    public String platform;
    /**
     * 厂商
     */
    public String oem;
    /**
     * 型号
     */
    public String models;
    /**
     * 设备类型
     */
    public String deviceType;
    /**
     * 项目id
     */
    public String productId;
    /**
     * 项目密码
     */
    public String product_secret;
    /**
     * mid
     */
    public String mid;
    /**
     * 文件下载目录
     */
    public String downloadFilePath;


    /**
     * Returns a fresh instance with every field null, ready for the chained setters.
     */
    public static CustomOtaConfig genConfig() {
        return new CustomOtaConfig();
    }



    public CustomOtaConfig setPlatform(String platform) {
        this.platform = platform;
        return this;
    }


    public CustomOtaConfig setOem(String oem) {
        this.oem = oem;
        return this;
    }


    public CustomOtaConfig setModels(String models) {
        this.models = models;
        return this;
    }


    public CustomOtaConfig setProductId(String productId) {
        this.productId = productId;
        return this;
    }


    /**
     * The setter name is camelCase but it writes the snake_case field product_secret.
     */
    public CustomOtaConfig setProductSecret(String product_secret) {
        this.product_secret = product_secret;
        return this;
    }


    public CustomOtaConfig setMid(String mid) {
        this.mid = mid;
        return this;
    }


    /**
     * The path is stored exactly as given; nothing checks that the directory or file exists.
     */
    public CustomOtaConfig setDownloadFilePath(String filePath) {
        downloadFilePath = filePath;
        return this;
    }


    public CustomOtaConfig setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }
}
