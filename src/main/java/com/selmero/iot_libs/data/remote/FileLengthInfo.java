package com.selmero.iot_libs.data.remote;

import com.selmero.download.DownloadInfo;

/**
 * 文件长度信息实体类
 * */
public class FileLengthInfo extends DownloadInfo {

    /**
     * Held as a long, so values above Integer.MAX_VALUE fit.
     */
    private long length;

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
