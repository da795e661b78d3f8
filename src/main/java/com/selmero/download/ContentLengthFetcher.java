/*
 * Opens an HTTP connection to one URL and returns the content length the server reports, boxed as
 * an Integer. It returns -1 when the URL is malformed or the connection cannot be opened.
 */
package com.selmero.download;

import com.selmero.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * 文件大小请求任务
 */
final class ContentLengthFetcher implements Callable {

    private String url;

    ContentLengthFetcher(String url) {
        this.url = url;
    }

    @Override
    public Object call() {
        HttpURLConnection conn;
        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            Logger.logException(DownloadUtils.TAG, e);
            // -1 is also what getContentLength reports for an unknown length, so callers check one
            // failure value.
            return -1;
        }
        // Timeouts must be set before getContentLength implicitly connects, or they have no
        // effect.
        conn.setConnectTimeout(DownloadConfig.connectTimeout);
        conn.setReadTimeout(DownloadConfig.readTimeout);
        try {
            return conn.getContentLength();
        } finally {
            conn.disconnect();
        }
    }
}
