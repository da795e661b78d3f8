/*
 * Holds one download's settings and state: the chained setters return this so an item can be built
 * in one expression, while the downloader reads url, file_path, file_size and download_status
 * straight from the public fields. The same object is shared by the queue, its segment threads and
 * the reporting thread, which match segments to it by reference.
 */
package com.selmero.download;

import com.selmero.download.model.DownloadProgress;

import java.util.List;

/**
 * One item to download: from url to file_path, file_size bytes (0 = unknown, fetched before the
 * download), checked against the verify code. download_status stays 0 or becomes a negative
 * failure code (see DownloadSegment); str_extra and the tag belong to the caller.
 */
public class DownloadInfo {
    public String url;
    public String file_path;
    public long file_size;
    public String str_extra;
    /**
     * Segments stop fetching as soon as it turns negative.
     */
    public int download_status;
    private String verifyCode;
    private List<DownloadProgress> segmentDownInfos;
    private Object tag;

    public DownloadInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadInfo setFilePath(String filePath) {
        this.file_path = filePath;
        return this;
    }

    /**
     * The overall percent counts a negative size as 0.
     */
    public DownloadInfo setFileSize(long fileSize) {
        this.file_size = fileSize;
        return this;
    }

    public DownloadInfo setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    /**
     * Parts to resume from instead of a fresh split (used while DownloadConfig.segmentInfoEnabled
     * is on).
     */
    public DownloadInfo setSegmentDownInfo(List<DownloadProgress> segmentDownInfos) {
        this.segmentDownInfos = segmentDownInfos;
        return this;
    }

    public List<DownloadProgress> getSegmentDownInfos() {
        return segmentDownInfos;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
