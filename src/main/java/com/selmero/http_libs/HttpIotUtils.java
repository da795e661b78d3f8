/*
 * Creates the two request types from a URL; neither factory opens a connection, which happens only
 * when exec runs on the returned request. The private constructor keeps the class from being
 * instantiated.
 */
package com.selmero.http_libs;

import com.selmero.http_libs.request.FileRequest;
import com.selmero.http_libs.request.JsonRequest;

/**
 * Entry point of the HTTP helpers. The timeouts (milliseconds) are static and shared by every
 * request; callers never set them per request, the SDK copies its own settings here.
 */
public final class HttpIotUtils {
    public static int connectTimeout = 30000;
    public static int readTimeout = 30000;

    private HttpIotUtils() {
    }

    /**
     * POST with body json.toString() as application/json; the chain ends in build().exec().
     */
    public static JsonRequest postJson(String url) {
        return new JsonRequest(url);
    }

    /**
     * multipart/form-data POST of text fields and files; the chain ends in exec().
     */
    public static FileRequest postFile(String url) {
        return new FileRequest(url);
    }
}
