package com.selmero.download.model;

/**
 * Resume record of one part of a file, in file offsets: getTotalSize() is where the part starts
 * (the bytes of the file before it), getDownloadedSize() where it ends, exclusive (the bytes up
 * to its end); ThreadGenerator makes of it a segment of start getTotalSize() and length
 * getDownloadedSize() - getTotalSize(). getStatus() is 1 when the part is already in the file, 0
 * when it is still to be fetched; getPath() is the file it is written to. A run that ends with
 * parts missing saves these records in the mark file, and the next run resumes from them.
 */
public class DownloadProgress {
    private long totalSize;
    private long downloadedSize;
    private int status;
    private String path;

    public DownloadProgress(long totalSize, long downloadedSize, int status, String path) {
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.status = status;
        this.path = path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }
}
