/*
 * Fetches one byte range on a pool thread and tracks how many bytes of it are stored, which
 * NoopTask sums for progress and uses to tell when the item has ended. run repeats fetch until the
 * range is complete, the item failed elsewhere or the queue is cancelled; each fetch resumes at
 * start + downloaded.
 */
package com.selmero.download;

import com.selmero.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * One byte range of an item, fetched with an HTTP Range request and written at its offset of the
 * file that ThreadGenerator preallocated. Failure codes left in the item's download_status: -1
 * network (after DownloadConfig.retryCount retries), -2 verify (set by NoopTask); -3 storage and
 * -4 size unknown are set by ThreadGenerator on a marker segment, which fetches nothing.
 */
public class DownloadSegment implements Runnable {
    public static final int NETWORK_ERROR = -1;
    public static final int VERIFY_ERROR = -2;
    private static final String TAG = "DownloadSegment";
    final DownloadInfo downloadInfo;
    final long start;
    final long length;
    private final String path;
    /**
     * Not reset between retries, so each retry asks only for what is still missing.
     */
    private volatile long downloaded;
    private volatile boolean completed;
    private volatile boolean ended;

    public DownloadSegment(DownloadInfo model, long start, long length) {
        this(model, start, length, 0, model.file_path);
    }

    /**
     * From a DownloadProgress record: status 1 means the range is already in the file at path.
     */
    public DownloadSegment(DownloadInfo model, long start, long length, int status, String path) {
        this.downloadInfo = model;
        this.start = start;
        this.length = length;
        this.path = path;
        setCompleted(status == 1);
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isFinished() {
        return completed;
    }

    /**
     * True once the segment will do no more: completed, failed, stopped by cancel, or a marker.
     */
    boolean isEnded() {
        return ended || completed;
    }

    long getDownloaded() {
        // A range restored as done counts in full: length 1000 gives 1000 though downloaded is 0.
        return completed ? length : downloaded;
    }

    @Override
    public void run() {
        try {
            // Each failed fetch is one try: with retryCount 3 the fourth failure, at tries 3, sets
            // NETWORK_ERROR, which ends this loop and the loop of every other segment of the item.
            for (int tries = 0; !completed && downloadInfo.download_status >= 0
                    && !DownloadQueue.getInstance().cancelled; tries++) {
                try {
                    fetch();
                } catch (IOException e) {
                    Logger.log(TAG, e);
                    // A failure during cancel leaves status 0, so NoopTask saves the parts for a
                    // later resume instead of failing the item.
                    if (tries >= DownloadConfig.retryCount && !DownloadQueue.getInstance().cancelled) {
                        downloadInfo.download_status = NETWORK_ERROR;
                    }
                }
            }
        } finally {
            ended = true;
        }
    }

    // Fetches what is still missing; returns when done, cancelled or the item failed elsewhere.
    private void fetch() throws IOException {
        DownloadQueue queue = DownloadQueue.getInstance();
        long from = start + downloaded;
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadInfo.url).openConnection();
        if (conn instanceof HttpsURLConnection && DownloadConfig.sslSocketFactory != null) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(DownloadConfig.sslSocketFactory);
        }
        conn.setConnectTimeout(DownloadConfig.connectTimeout);
        conn.setReadTimeout(DownloadConfig.readTimeout);
        // The end is inclusive: start 1000, length 500 and nothing yet stored ask for
        // bytes=1000-1499.
        conn.setRequestProperty("Range", "bytes=" + from + "-" + (start + length - 1));
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            int code = conn.getResponseCode();
            // A server that ignores Range sends the whole file (200), which serves a range from 0 only.
            if (code != HttpURLConnection.HTTP_PARTIAL && (code != HttpURLConnection.HTTP_OK || from != 0)) {
                throw new IOException("HTTP " + code + " for " + downloadInfo.url);
            }
            InputStream in = conn.getInputStream();
            out.seek(from);
            byte[] buffer = new byte[8192];
            int n;
            // Reads are capped at what the range still lacks, so a 200 reply with the whole file
            // stops after length bytes instead of writing into the next range.
            while (downloaded < length && downloadInfo.download_status >= 0 && !queue.cancelled
                    && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length - downloaded))) != -1) {
                out.write(buffer, 0, n);
                downloaded += n;
            }
        } finally {
            conn.disconnect();
        }
        // A short read while the item is healthy and not cancelled is a dropped connection, thrown
        // so run counts a try; a stop by failure or cancel returns quietly.
        if (downloaded == length) {
            completed = true;
        } else if (downloadInfo.download_status >= 0 && !queue.cancelled) {
            throw new IOException("connection closed at " + (start + downloaded));
        }
    }
}
