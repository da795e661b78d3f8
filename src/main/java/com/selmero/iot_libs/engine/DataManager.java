/*
 * Registry of the products that commit builds, kept in a copy-on-write list, with lookups by main
 * flag or by product id. Changes to download status and version data go both to the OtaEntity in
 * memory and to FotaDbManager, and the main product's id and secret learnt from the server are
 * kept in SPFTool. Lookups that find nothing throw FotaException 1001, which getPolicy and
 * shouldUsePush turn into null or false.
 */
package com.selmero.iot_libs.engine;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selmero.iot_libs.data.db.FotaDbManager;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.PolicyMapInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.utils.ConfigWriter;
import com.selmero.iot_libs.utils.FileUtil;
import com.selmero.iot_libs.utils.SPFTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the products (OtaEntity) that commit built and keeps their state in step with the
 * database.
 */
public class DataManager {

    private static DataManager instance;

    /**
     * Copy-on-write, so readers iterate a snapshot without locking while commit adds entities;
     * each add copies the list.
     */
    private final List<OtaEntity> otaEntities = new CopyOnWriteArrayList<>();

    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    public void addOtaEntity(OtaEntity otaEntity) {
        otaEntities.add(otaEntity);
    }

    public List<OtaEntity> getOtaEntities() {
        // Returns the live list, not a copy.
        return otaEntities;
    }

    public OtaEntity getMainEntity() throws FotaException {
        // If several entities carry the main flag, the first one wins.
        for (OtaEntity entity : otaEntities) {
            if (entity.isMainProduct()) {
                return entity;
            }
        }
        throw new FotaException(1001);
    }

    public OtaEntity getEntityByProduct(String productId) throws FotaException {
        for (OtaEntity entity : otaEntities) {
            // TextUtils.equals matches null to null; every entity must have a ProductInfo, and
            // with duplicate ids the first is returned.
            if (TextUtils.equals(productId, entity.getProductInfo().productId)) {
                return entity;
            }
        }
        throw new FotaException(1001);
    }

    /**
     * Products with a checked new version whose package is not downloaded or downloading: status
     * 0 (new version), 3 (failed) or 4 (cancelled).
     */
    public List<OtaEntity> getNeedDownloadEntity() {
        List<OtaEntity> entities = new ArrayList<>();
        for (OtaEntity entity : otaEntities) {
            int status = entity.getDownloadStatus();
            // Status 3 with a deltaUrl is offered again, while status 1, 2 or -1, or any status
            // with an empty deltaUrl, is skipped; every entity needs a VersionInfo here.
            if (!TextUtils.isEmpty(entity.getVersionInfo().deltaUrl) && (status == 0 || status == 3 || status == 4)) {
                entities.add(entity);
            }
        }
        return entities;
    }

    public void setDownloadStatus(String productId, int downloadStatus) {
        // Updates every entity with the id, not just the first, and writes the database even when
        // none matched.
        for (OtaEntity entity : otaEntities) {
            if (TextUtils.equals(productId, entity.getProductInfo().productId)) {
                entity.setDownloadStatus(downloadStatus);
            }
        }
        FotaDbManager.getInstance().updateDownloadStatus(productId, downloadStatus);
    }

    /**
     * Parses the checkVersion answer into the entity's VersionInfo and stores the answer with the
     * device version it was checked from.
     */
    public void setVersionInfo(OtaEntity otaEntity, String versionData) {
        VersionInfo versionInfo = ConfigWriter.parseVersionInfo(otaEntity.getVersionInfo(), versionData);
        // Set after parsing, so the stored old version is always the device's own; both it and the
        // raw answer then go to the database.
        versionInfo.oldVersionName = otaEntity.getDeviceInfo().version;
        otaEntity.setVersionInfo(versionInfo);
        FotaDbManager.getInstance().updateVersionData(otaEntity.getProductInfo().productId, versionInfo.oldVersionName, versionData);
    }

    /**
     * With a server policy "download_path" (a directory that exists or can be made), the package
     * is downloaded there under its configured file name.
     */
    public void setDownloadPathFromPolicy(OtaEntity otaEntity) {
        PolicyMapInfo dir = otaEntity.getVersionInfo().policyHashMap.get("download_path");
        if (dir != null && !TextUtils.isEmpty(dir.key_value) && FileUtil.createOrExistsDir(dir.key_value)) {
            // A filePath of /data/ota/update.zip with the policy /sdcard/fota becomes
            // /sdcard/fota/update.zip; if the directory cannot be made, the path stays. filePath
            // must already be set.
            otaEntity.setFilePath(new File(dir.key_value, new File(otaEntity.getFilePath()).getName()).getAbsolutePath());
        }
    }

    /**
     * @return the product's policies, or null for an unknown product
     */
    public PolicyManager getPolicy(String productId) {
        try {
            return getEntityByProduct(productId).getPolicyManager();
        } catch (FotaException e) {
            return null;
        }
    }

    /**
     * Whether the server asks the main product to use push (its mqttStatus is 1).
     */
    public boolean shouldUsePush() {
        try {
            return getMainEntity().getProductInfo().usePush();
        } catch (FotaException e) {
            return false;
        }
    }

    /**
     * Keeps the main product's id and secret obtained from the server.
     */
    public void setProductIdAndSecret(String productId, String productSecret) {
        SPFTool.putString("key_fota_product_id", productId);
        SPFTool.putString("key_fota_product_secret", productSecret);
    }

    public String getProductIdFromSP() {
        // Gives "" when nothing has been saved yet.
        return SPFTool.getString("key_fota_product_id", "");
    }

    public String getProductSecretFromSP() {
        return SPFTool.getString("key_fota_product_secret", "");
    }

    /**
     * Binds the main product, built without a product id, to the one learnt since: its
     * registration is restored. Its PolicyManager, made for "", already reads the main product.
     */
    public void relevantMainProductId(String productId) {
        try {
            // With no main product the exception is printed and nothing changes.
            getMainEntity().getRegisterInfo().restore(productId);
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
