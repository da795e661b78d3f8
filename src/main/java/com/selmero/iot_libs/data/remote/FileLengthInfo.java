/*
 * Adds a start time to the download library's DownloadInfo, kept in one field with a plain getter
 * and setter.
 */
package com.selmero.iot_libs.data.remote;

import com.selmero.download.DownloadInfo;

/**
 * 文件长度信息实体类
 * */
public class FileLengthInfo extends DownloadInfo {

    /**
     * In milliseconds, as TimeUtils.getCurrentTime gives it.
     */
    private long startTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
