/*
 * Checked exception carrying an integer error code that toString appends to the message; getCause
 * always reports no cause.
 */
package com.selmero.download;

/**
 * Describe   : 下载异常
 */
public final class DownloadException extends Exception {

    private int errorCode = -5;

    public DownloadException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public Throwable getCause() {
        return null;
    }

    @Override
    public String toString() {
        // No message is ever passed to super, so this reads like "null (code)".
        return getMessage() + " (" + errorCode + ")";
    }
}
