/*
 * Adds the download details of an offered version to the app fields inherited from ApkInfo, so one
 * object names both the app and its package; unset values are null or 0.
 */
package com.selmero.iot_libs.data.remote;

/**
 * A newer app version offered by the SOTA server, with its download.
 */
public class NewAppInfo extends ApkInfo {
    private String downUrl;
    private long downSize;
    private String downMd5;

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public String getDownMd5() {
        return downMd5;
    }

    public void setDownMd5(String downMd5) {
        this.downMd5 = downMd5;
    }
}
