/*
 * A caller calls perform first, then passes its answer, possibly null, to handle.
 */
package com.selmero.iot_libs.engine.request;

import com.selmero.http_libs.response.Response;

/**
 * A request as RequestExecutor runs it: perform the call, then turn its answer into the response
 * object.
 */
public interface RequestContext {
    Response perform();

    Object handle(Response response);
}
