/*
 * Immutable record, set once by the constructor and only read through its getters.
 */
package com.selmero.download.model;

/**
 * Resume record of one part of a file, in file offsets: getStart() is where the part starts
 * (the bytes of the file before it), getEnd() where it ends, exclusive (the bytes up
 * to its end); ThreadGenerator makes of it a segment of start getStart() and length
 * getEnd() - getStart(). getStatus() is 1 when the part is already in the file, 0
 * when it is still to be fetched; getPath() is the file it is written to. A run that ends with
 * parts missing saves these records in the mark file, and the next run resumes from them.
 */
public class DownloadProgress {
    private long start;
    private long end;
    /**
     * Any value but 1 is treated as still to fetch, since DownloadSegment tests status == 1.
     */
    private int status;
    private String path;

    /**
     * readProgress builds one per mark-file line: "400 1000 0" gives start 400, end 1000, status 0
     * and the item's file_path.
     */
    public DownloadProgress(long start, long end, int status, String path) {
        this.start = start;
        this.end = end;
        this.status = status;
        this.path = path;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }
}
