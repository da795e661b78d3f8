/*
 * Carries a Kind beside the message and cause so callers can branch on the failure type;
 * Request.exec builds it but never throws it.
 */
package com.selmero.http_libs.exception;

/**
 * Why a request failed: no answer in time, another I/O failure, or a status other than 2xx.
 */
public class HttpException extends Exception {

    public enum Kind {
        TIMEOUT, IO, STATUS
    }

    private final Kind kind;

    public HttpException(Kind kind, String message, Throwable cause) {
        super(message, cause);
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }
}
