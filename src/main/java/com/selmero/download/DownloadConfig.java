/*
 * Holds the download settings as public static fields, with defaults assigned at class
 * initialization. Only the two timeouts and the retry count have setters; every other field is
 * changed by assigning it directly.
 */
package com.selmero.download;

import com.selmero.download.net.FileVerifier;
import com.selmero.download.net.impl.Md5FileVerifier;

import javax.net.ssl.SSLSocketFactory;

/**
 * Static and shared by every download; the setters store any value unchecked. minSegmentSize
 * 1048576 is 1024 × 1024, and maxSegmentSize 20971520 is 20 times that.
 */
public class DownloadConfig {
    /**
     * Left null unless assigned.
     */
    public static SSLSocketFactory sslSocketFactory;
    public static int connectTimeout = 30000;
    public static int readTimeout = 30000;
    public static int retryCount = 1;
    public static int maxThreads = 5;
    public static int progressInterval = 1000;
    public static long minSegmentSize = 1048576;
    public static long maxSegmentSize = 20971520;
    public static boolean segmentInfoEnabled = true;
    public static boolean resumeEnabled = true;
    /**
     * Defaults to the shared Md5FileVerifier instance.
     */
    public static FileVerifier fileVerifier = Md5FileVerifier.INSTANCE;

    public static void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public static void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    public static void setRetryCount(int count) {
        retryCount = count;
    }
}
