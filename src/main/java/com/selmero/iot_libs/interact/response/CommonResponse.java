/*
 * Whichever of setResult and setErrorCode runs last decides isOK; setResult leaves an earlier
 * errorCode in place.
 */
package com.selmero.iot_libs.interact.response;

/**
 * A request's outcome with its result.
 */
public class CommonResponse<T> extends BaseResponse {
    private T result;

    @Override
    public CommonResponse<T> setErrorCode(int errorCode) {
        super.setErrorCode(errorCode);
        return this;
    }

    public void setResult(T result) {
        this.result = result;
        isOK = true;
    }

    public T getResult() {
        return result;
    }

    /**
     * Copies this error into target and returns target.
     */
    public Object transErrorResult(CommonResponse target) {
        // The target ends with isOK false and this error code; its result is left as it was.
        return target.setErrorCode(errorCode);
    }

    /**
     * Copies this result into target and returns target.
     */
    public Object transSuccessResult(CommonResponse target) {
        // The target becomes OK with this result, even a null one.
        target.setResult(result);
        return target;
    }
}
