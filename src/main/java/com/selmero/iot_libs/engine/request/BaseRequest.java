/*
 * Runs one server call in two phases: perform calls the subclass's execute and repeats it while
 * the failure is in transport, then handle fills the response object given to the constructor. On
 * success the output of convertResponse/parseResponse becomes the result. Otherwise an error code
 * is chosen, keeping one already set, and onError logs it. Every handle call returns the same
 * response object, so one request instance fills one response.
 */
package com.selmero.iot_libs.engine.request;

import android.content.Context;

import com.selmero.http_libs.exception.HttpException;
import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.interact.response.BaseResponse;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.log.Logger;

import org.json.JSONObject;

/**
 * Base of the server requests. A 2xx answer is a success whose payload the subclass parses; no
 * answer, a timeout or an I/O failure is error 3003; any other status is the error "code" of its
 * JSON body, else the HTTP status. Transport failures are retried httpRetryTimes times.
 */
public abstract class BaseRequest<T extends BaseResponse, V> implements RequestContext {
    protected Context context;
    /**
     * Set by setUrl or send; here it is read only by the log line in onError.
     */
    protected String url;
    protected String productId;
    /**
     * The response object given to the constructor; commonResponse is the same object.
     */
    protected final T callback;
    protected final T commonResponse;

    protected BaseRequest(Context context, T emptyResponse) {
        this.context = context;
        this.callback = emptyResponse;
        this.commonResponse = emptyResponse;
    }

    public BaseRequest setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    /**
     * Only stores the url; execute() sends.
     */
    public BaseRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Sends nothing despite its name: it does the same as setUrl.
     */
    public BaseRequest send(String url) {
        return setUrl(url);
    }

    /**
     * @return the answer, or null when nothing was sent (the error is then set on the response)
     */
    protected abstract Response execute();

    @Override
    public Response perform() {
        Response response = execute();
        // Retries only while an answer exists and failed without an HTTP status. E.g.
        // httpRetryTimes 2 allows at most 3 executes, and a null answer or a STATUS failure ends
        // the loop at once.
        for (int i = FotaParamController.getInstance().getParams().httpRetryTimes; i > 0 && response != null
                && response.getException() != null && response.getException().getKind() != HttpException.Kind.STATUS; i--) {
            response = execute();
        }
        return response;
    }

    @Override
    public Object handle(Response response) {
        handleResponse(response);
        return callback;
    }

    protected void handleResponse(Response response) {
        if (response != null && response.getException() == null) {
            // Set before parsing so that a parser can clear it through setErrorCode.
            callback.isOK = true;
            Object result = convertResponse(response);
            // A parser may mark the answer failed.
            if (callback.isOK) {
                ((CommonResponse) callback).setResult(result);
                return;
            }
        }
        // Keeps a code already set by execute or the parser; a code is derived only when none is
        // set.
        if (callback.errorCode == 0) {
            callback.setErrorCode(errorCode(response));
        }
        onError(response);
    }

    private static int errorCode(Response response) {
        if (response == null || response.getException() != null && response.getException().getKind() != HttpException.Kind.STATUS) {
            return 3003;
        }
        // There is no exception, yet the answer is not OK: the parser cleared isOK without setting
        // a code, which gives 1006.
        if (response.getException() == null) {
            return 1006;
        }
        try {
            // A STATUS failure: the body {"code":42} gives 42, while a body that isn't JSON or
            // lacks code falls back to the HTTP status, e.g. 500.
            return new JSONObject(response.getContent()).getInt("code");
        } catch (Exception e) {
            return response.getCode();
        }
    }

    protected void onError(Response response) {
        Logger.warn("BaseRequest", url + " failed: " + callback.errorCode);
    }

    public Object convertResponse(Response response) {
        return parseResponse(response);
    }

    public V parseResponse(Response response) {
        return null;
    }
}
