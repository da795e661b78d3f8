/*
 * Immutable result of one HTTP request: the constructor stores status, body and error once, and
 * the getters hand them back unchanged, so callers test getException() or getCode() to tell
 * success from failure.
 */
package com.selmero.http_libs.response;

import com.selmero.http_libs.exception.HttpException;

/**
 * The outcome of one request. getException() is null exactly when the status was 2xx.
 */
public class Response {
    private final int code;
    private final String content;
    private final HttpException exception;

    /**
     * Stores the three values as given and checks none of them against the others, so the caller
     * must keep the 2xx and -1 rules described on the getters.
     */
    public Response(int code, String content, HttpException exception) {
        this.code = code;
        this.content = content;
        this.exception = exception;
    }

    /**
     * The HTTP status, or -1 when the request failed before a status was read.
     */
    public int getCode() {
        return code;
    }

    /**
     * The body text (the error body for a 4xx/5xx status); null when none was read.
     */
    public String getContent() {
        return content;
    }

    public HttpException getException() {
        return exception;
    }
}
