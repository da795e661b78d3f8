/*
 * Mutable record of one product, shared through DataManager and read by the check, download and
 * push code; its getters and setters only store and return, and nothing here writes the database.
 */
package com.selmero.iot_libs.data.local;

import com.selmero.iot_libs.data.remote.RegisterInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.interact.callback.UpdateInter;

/**
 * One updatable product: its device, product, registration and version info, its policies and
 * where its package is downloaded.
 */
public class OtaEntity {

    /**
     * May be null when the product's config gave no update engine.
     */
    public UpdateInter updateInter;

    /**
     * Set from config; DataManager.setDownloadPathFromPolicy may move it to another directory
     * while keeping the file name.
     */
    private String filePath;
    /**
     * DataManager.getMainEntity returns the first entity with this flag set.
     */
    private boolean mainProduct;
    private DeviceInfo deviceInfo;
    private ProductInfo productInfo;
    private RegisterInfo registerInfo;
    /**
     * Must be non-null before DataManager reads deltaUrl or policies from it.
     */
    private VersionInfo versionInfo;
    private PolicyManager policyManager;

    /**
     * -1 check failed, 0 new version, 1 downloading, 2 downloaded, 3 download failed, 4 cancelled.
     */
    private int downloadStatus;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isMainProduct() {
        return mainProduct;
    }

    public void setMainProduct(boolean mainProduct) {
        this.mainProduct = mainProduct;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public RegisterInfo getRegisterInfo() {
        return registerInfo;
    }

    public void setRegisterInfo(RegisterInfo registerInfo) {
        this.registerInfo = registerInfo;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public PolicyManager getPolicyManager() {
        return policyManager;
    }

    public void setPolicyManager(PolicyManager policyManager) {
        this.policyManager = policyManager;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * An entity starts at 0, the new-version value, yet DataManager offers it for download only
     * once its VersionInfo has a deltaUrl; this setter changes memory only, while
     * DataManager.setDownloadStatus also writes the database.
     */
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
