/*
 * Persists, per product id, what a reboot-time update needs: the package file path, version name
 * and delta id, along with one global last-recovery timestamp. saveRebootUpdate writes the three
 * per-product values, the getters read them back, and resetRebootUpdate blanks them. Each key is a
 * fixed prefix plus the product id.
 */
package com.selmero.iot_libs.engine.core;

import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.utils.SPFTool;
import com.selmero.log.Logger;

import java.io.File;

public class RebootUpdateSave {

    private static RebootUpdateSave instance;

    public static RebootUpdateSave getInstance(){
        if (instance == null){
            synchronized (RebootUpdateSave.class){
                if (instance == null){
                    instance = new RebootUpdateSave();
                }
            }
        }
        return instance;
    }

    public String getUpdateFilePath(String productId) {
        // For product id "p1" this reads "key_update_file_path_p1", the key saveRebootUpdate
        // writes; the prefix must stay identical across save, get and reset.
        String key_file_path = "key_update_file_path_" + productId;
        return SPFTool.getString(key_file_path, "");
    }

    public void saveRebootUpdate(String productId, File file, VersionInfo versionInfo) {
        String key_file_path = "key_update_file_path_" + productId;
        String key_version = "key_version_name_" + productId;
        // This prefix is upper case unlike the other two; getDeltaId and resetRebootUpdate use the
        // same spelling, and changing any one would orphan stored values.
        String key_deltaID = "KEY_DELTAID_" + productId;
        SPFTool.putString(key_file_path, file.getAbsolutePath());
        SPFTool.putString(key_version, versionInfo.versionName);
        SPFTool.putString(key_deltaID, versionInfo.deltaID);
        // The values are read back after writing, so the log shows what storage now holds rather
        // than the arguments.
        Logger.d("RebootUpdateSave", "rebootUpgrade() version_name = " + SPFTool.getString(key_version, "null") +",deltaId:"+ SPFTool.getString(key_deltaID,"null"));
    }

    public String getVersionName(String productId) {
        String key = "key_version_name_" + productId;
        return SPFTool.getString(key, "");
    }

    /**
     * One key for all products, so each call replaces the previous timestamp.
     */
    public void saveRecoveryTime(){
        SPFTool.putLong("key_last_recovery_time", System.currentTimeMillis());
    }

    public long getLastRecoveryTime(){
        // Returns -1 when no recovery time was ever saved.
        return SPFTool.getLong("key_last_recovery_time", -1);
    }


    public String getDeltaId(String productId) {
        String key_deltaID = "KEY_DELTAID_" + productId;
        return SPFTool.getString(key_deltaID, "");
    }

    public void resetRebootUpdate(String productId) {
        Logger.d("RebootUpdateSave", "RebootUpdateSave reset");
        String key_file_path = "key_update_file_path_" + productId;
        String key_version = "key_version_name_" + productId;
        String key_deltaID = "KEY_DELTAID_" + productId;
        // Keys are overwritten with empty strings rather than removed, so after a reset the
        // getters return the same empty default as for a product never saved.
        SPFTool.putString(key_file_path, "");
        SPFTool.putString(key_version, "");
        SPFTool.putString(key_deltaID, "");
    }
}
