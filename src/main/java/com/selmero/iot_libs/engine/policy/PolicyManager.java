/*
 * Answers policy questions for one product by reading that product's VersionInfo afresh from
 * DataManager on every call, so answers follow the newest version check. A PolicyConfig has to be
 * bound before any question that consults parsers or defaults, since those read config. ask()
 * carries the shared order of precedence, and displayPolicy lists what the server sent.
 */
package com.selmero.iot_libs.engine.policy;

import android.content.Context;
import android.util.Pair;

import com.selmero.iot_libs.data.constant.OtaConstants;
import com.selmero.iot_libs.data.remote.PolicyMapInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.SystemInfo;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.callback.IParsePolicyListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers the policies of one product. A policy the app registered a parser for
 * (PolicyConfig.parsePolicyYourself) is its parser's answer; else the server's policy sent with the
 * version (VersionInfo.policyHashMap) decides, else the PolicyConfig default. Server policy keys:
 * <ul>
 * <li>download_wifi = "required": download on Wi-Fi only (TYPE_DOWNLOAD_REQUEST_WIFI, default PolicyConfig.wifi);</li>
 * <li>download_forceDownload = "true": download without asking (TYPE_DOWNLOAD_FORCE, default off);</li>
 * <li>install_force = "true": install without asking (TYPE_INSTALL_FORCE, default PolicyConfig.install_force);</li>
 * <li>install_forceTime = "HH:mm-HH:mm": daily window of forced installs;</li>
 * <li>install_rebootForce = "true" or "false": install a downloaded package after boot (default isForceInstall());</li>
 * <li>battery_min = "30": lowest battery percentage to install at, when the battery is checked (default 30);</li>
 * <li>download_path = a directory: where the package is downloaded (DataManager.setDownloadPathFromPolicy).</li>
 * </ul>
 */
public class PolicyManager {

    /**
     * An empty string means the main product, which is resolved again at each lookup.
     */
    private final String productId;
    private PolicyConfig config;

    private PolicyManager(String productId) {
        this.productId = productId;
    }

    /**
     * @param productId the product whose version carries the server policies ("" while unknown)
     */
    public static PolicyManager PolicyCreator(String productId) {
        // Every call builds a new manager with no config; bindConfig must follow before the policy
        // questions are asked.
        return new PolicyManager(productId);
    }

    public PolicyManager bindConfig(PolicyConfig config) {
        this.config = config;
        return this;
    }

    public PolicyConfig getPolicyConfig() {
        return config;
    }

    private VersionInfo versionInfo() {
        try {
            // "" is the main product built before its id was known; it stays this product's manager
            // after the id is learnt (DataManager.relevantMainProductId)
            DataManager data = DataManager.getInstance();
            return (productId.isEmpty() ? data.getMainEntity() : data.getEntityByProduct(productId)).getVersionInfo();
        } catch (FotaException e) {
            // A missing entity is not an error here; a freshly constructed VersionInfo is returned
            // instead.
            return new VersionInfo();
        }
    }

    private String serverPolicy(String key) {
        PolicyMapInfo info = versionInfo().policyHashMap.get(key);
        // Null means the server sent no such policy, or sent it without a value; callers then use
        // their default.
        return info == null ? null : info.key_value;
    }

    private boolean ask(OtaConstants.PolicyType type, String key, String on, boolean defaultValue) {
        // Precedence is app parser, then server value, then default. A server value other than on
        // gives false, not the default: download_wifi = "optional" makes isRequestWifi false even
        // when config.wifi is true.
        IParsePolicyListener parser = config.parsers.get(type);
        if (parser != null) {
            return parser.doParse();
        }
        String value = serverPolicy(key);
        return value == null ? defaultValue : on.equals(value);
    }

    public boolean isRequestWifi() {
        return ask(OtaConstants.PolicyType.TYPE_DOWNLOAD_REQUEST_WIFI, "download_wifi", "required", config.wifi);
    }

    public boolean isDownloadForce() {
        return ask(OtaConstants.PolicyType.TYPE_DOWNLOAD_FORCE, "download_forceDownload", "true", false);
    }

    public boolean isForceInstall() {
        return ask(OtaConstants.PolicyType.TYPE_INSTALL_FORCE, "install_force", "true", config.install_force);
    }

    public boolean isRebootUpdateForce() {
        // No parser hook here; an absent server value falls back to isForceInstall(), which may
        // itself be answered by a parser.
        String value = serverPolicy("install_rebootForce");
        return value == null ? isForceInstall() : "true".equals(value);
    }

    /**
     * @return start and end of the forced install window as "HH:mm" times of the epoch day, or null
     */
    public Pair<Date, Date> getForceInstallTime() {
        String value = serverPolicy("install_forceTime");
        if (value == null) {
            return null;
        }
        // For example, "22:00-06:00" splits into "22:00" and "06:00". Parsed without a date, both
        // land on the epoch day in the default time zone, so for a window over midnight the end
        // comes before the start.
        String[] times = value.split("-");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            // A value without '-' makes times[1] throw, and the broad catch turns that into null
            // as well.
            return new Pair<>(format.parse(times[0].trim()), format.parse(times[1].trim()));
        } catch (Exception e) {
            // not in the "HH:mm-HH:mm" form
            return null;
        }
    }

    /**
     * Whether the directory of path has room for the whole package.
     */
    public boolean isStorageSpaceEnough(String path) {
        // Free bytes at path are compared against the whole package size from the current
        // VersionInfo.
        return SystemInfo.getInstance().getAvailableSpace(path) >= versionInfo().fileSize;
    }

    public boolean isBatteryEnough(Context context) {
        if (!config.requestBattery) {
            return true;
        }
        String min = serverPolicy("battery_min");
        // For example, battery_min = " 25 " parses to 25 after trim and needs a level of 25 or
        // more; a non-numeric value throws NumberFormatException to the caller.
        return SystemInfo.getInstance().getBatteryLevel(context) >= (min == null ? 30 : Integer.parseInt(min.trim()));
    }

    /**
     * The server's policies, one "key: value" line each, sorted by key; "" when there are none.
     */
    public String displayPolicy() {
        StringBuilder text = new StringBuilder();
        // A TreeMap copy sorts by key, so the text does not depend on the server map's order; trim
        // drops the final newline.
        for (Map.Entry<String, PolicyMapInfo> entry : new TreeMap<>(versionInfo().policyHashMap).entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue().key_value).append('\n');
        }
        return text.toString().trim();
    }
}
