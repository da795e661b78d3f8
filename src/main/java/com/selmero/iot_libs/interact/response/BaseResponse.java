/*
 * Setting an error always clears isOK, so a failed response never reads as successful.
 */
package com.selmero.iot_libs.interact.response;

/**
 * Outcome of a request: isOK, or the error code (see Error.getErrorMessage).
 */
public abstract class BaseResponse {
    public boolean isOK;
    public int errorCode;

    public BaseResponse setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        isOK = false;
        return this;
    }
}
