/*
 * Carries an error code, and the message is the code plus its text: e.g. code 3003 gives "3003: "
 * followed by Error.getErrorMessage(3003).
 */
package com.selmero.iot_libs.engine.security;

import com.selmero.iot_libs.data.constant.Error;

/**
 * An SDK failure with its error code (see Error.getErrorMessage).
 */
public class FotaException extends Exception {

    private final int reasonCode;

    public FotaException(int reasonCode) {
        this(reasonCode, null);
    }

    public FotaException(int reasonCode, Throwable cause) {
        super(reasonCode + ": " + Error.getErrorMessage(reasonCode), cause);
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
