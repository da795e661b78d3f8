/*
 * Process-wide holder for the update package path. getDownloadFilePath returns null until setPath
 * has run, so the writer must run before any reader.
 */
package com.selmero.fota_demo_iot.data.config;

/**
 * Where the update package is downloaded to; set by App at start, read by FotaInitTask.
 */
public class DownloadPathConfig {

    private static final DownloadPathConfig INSTANCE = new DownloadPathConfig();

    private String path;

    public static DownloadPathConfig getInstance() {
        return INSTANCE;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDownloadFilePath() {
        return path;
    }
}
