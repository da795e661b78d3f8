/*
 * Turns the update server's JSON answers into SDK state. parseVersionInfo copies a version check's
 * fields and policy map onto a VersionInfo the caller supplies. write stores a product's settings
 * both in the database and on the in-memory ProductInfo. Parse errors are logged and swallowed, so
 * callers never see an exception and must judge the outcome by the fields themselves.
 */
package com.selmero.iot_libs.utils;

import com.selmero.iot_libs.data.db.FotaDbManager;
import com.selmero.iot_libs.data.local.ProductInfo;
import com.selmero.iot_libs.data.remote.PolicyMapInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads the server's answers; each carries its payload in the key "data".
 */
public class ConfigWriter {

    /**
     * Fills versionInfo from a checkVersion answer: "data" has VersionInfo's field names, and
     * "policies", an object of policy keys to values (see PolicyManager). An answer that can't be
     * read leaves versionInfo as it was.
     */
    public static VersionInfo parseVersionInfo(VersionInfo versionInfo, String body) {
        try {
            // A body that is not JSON, or that lacks "data", throws here, before any field or the
            // policy map is touched.
            JSONObject data = new JSONObject(body).getJSONObject("data");
            // optString and optLong give "" and 0 for absent keys, so a field missing from the
            // answer overwrites an older value with empty or zero.
            versionInfo.versionName = data.optString("versionName");
            versionInfo.versionAlias = data.optString("versionAlias");
            versionInfo.deltaID = data.optString("deltaID");
            versionInfo.deltaUrl = data.optString("deltaUrl");
            versionInfo.md5sum = data.optString("md5sum");
            versionInfo.fileSize = data.optLong("fileSize");
            versionInfo.content = data.optString("content");
            JSONObject policies = data.optJSONObject("policies");
            // Cleared even when the answer has no "policies", so policies from an earlier check
            // never carry over.
            versionInfo.policyHashMap.clear();
            if (policies != null) {
                Iterator<String> keys = policies.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    PolicyMapInfo info = new PolicyMapInfo();
                    // Each entry becomes a fresh PolicyMapInfo with only key_value set, e.g.
                    // {"a":"1"} maps "a" to key_value "1".
                    info.key_value = policies.getString(key);
                    versionInfo.policyHashMap.put(key, info);
                }
            }
        } catch (JSONException e) {
            Logger.error("ConfigWriter", e);
        }
        // Returns the same object it was given, whether or not it was filled.
        return versionInfo;
    }

    /**
     * Stores a productSettingInfo answer: "data" has snVerify (1: the device SN must be verified)
     * and mqttStatus (1: use push), kept in the database and on the product's ProductInfo.
     */
    public static void write(String productId, String body) {
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            // Absent keys read as 0, so a missing setting is stored as 0, not 1.
            int snVerify = data.optInt("snVerify");
            int mqttStatus = data.optInt("mqttStatus");
            // The database is written before the in-memory entity is looked up. A FotaException
            // from getEntityByProduct therefore leaves the stored values updated while ProductInfo
            // keeps its old ones.
            FotaDbManager.getInstance().updateSnVerify(productId, snVerify);
            FotaDbManager.getInstance().updateMqttStatus(productId, mqttStatus);
            ProductInfo productInfo = DataManager.getInstance().getEntityByProduct(productId).getProductInfo();
            productInfo.snVerify = snVerify;
            productInfo.setMqttStatus(mqttStatus);
        } catch (JSONException | FotaException e) {
            Logger.error("ConfigWriter", e);
        }
    }
}
