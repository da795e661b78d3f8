/*
 * Runs one blocking POST over HttpURLConnection and turns every outcome into a Response.
 * Subclasses supply only the Content-Type and the body bytes, while exec handles the TLS options,
 * timeouts, status checks and reading the reply.
 */
package com.selmero.http_libs.request.base;

import com.selmero.http_libs.HttpIotUtils;
import com.selmero.http_libs.exception.HttpException;
import com.selmero.http_libs.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A POST to url. The SSL factory and hostname verifier apply to https only; null keeps the
 * default. Setters return the concrete request so that chains keep its own methods.
 */
public abstract class Request<T extends Request<T>> {
    protected final String url;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public T setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        // The unchecked cast holds as long as each subclass is declared with itself as T, as
        // FileRequest and JsonRequest are.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return (T) this;
    }

    protected abstract String contentType();

    protected abstract void writeBody(OutputStream out) throws IOException;

    /**
     * Never throws. A 2xx status gives a response without exception; any other status, a timeout
     * or an I/O failure gives one carrying the HttpException (status -1 when none was read).
     */
    public Response exec() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                if (sslSocketFactory != null) {
                    https.setSSLSocketFactory(sslSocketFactory);
                }
                if (hostnameVerifier != null) {
                    https.setHostnameVerifier(hostnameVerifier);
                }
            }
            // Read at each exec, so changes to the shared HttpIotUtils values apply to requests
            // started afterwards.
            conn.setConnectTimeout(HttpIotUtils.connectTimeout);
            conn.setReadTimeout(HttpIotUtils.readTimeout);
            conn.setRequestMethod("POST");
            // setDoOutput(true) is needed before getOutputStream; the body is written and the
            // stream closed before getResponseCode, which then waits for the reply.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType());
            OutputStream out = conn.getOutputStream();
            try {
                writeBody(out);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // Statuses below 400 read the normal stream and the rest the error stream, which can
            // be null when the server sent no body; read then returns null.
            String content = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            // Example: 204 gives 204 / 100 = 2 and no exception; 302 reads the input stream but
            // still carries a STATUS HttpException with message HTTP 302.
            if (code / 100 == 2) {
                return new Response(code, content, null);
            }
            return new Response(code, content,
                    new HttpException(HttpException.Kind.STATUS, "HTTP " + code, null));
        } catch (SocketTimeoutException e) {
            return new Response(-1, null, new HttpException(HttpException.Kind.TIMEOUT, url, e));
        } catch (IOException e) {
            return new Response(-1, null, new HttpException(HttpException.Kind.IO, url, e));
        } finally {
            if (conn != null) {
                // Disconnect runs on success and failure alike, after the body has been read.
                conn.disconnect();
            }
        }
    }

    /**
     * Buffers the whole stream and decodes it as UTF-8, closing the stream even when reading
     * fails.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
