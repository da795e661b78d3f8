/*
 * Plain bean for one installed app: each getter returns what its setter stored, with null strings
 * and a versionCode of 0 until set.
 */
package com.selmero.iot_libs.data.remote;

/**
 * An installed app as reported to the SOTA server.
 */
public class ApkInfo {
    private String packageName;
    private String appName;
    private String versionName;
    /**
     * A number, while versionName is free text.
     */
    private int versionCode;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
