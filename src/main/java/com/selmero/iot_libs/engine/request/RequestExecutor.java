/*
 * Runs a context, feeding the result of perform into handle.
 */
package com.selmero.iot_libs.engine.request;

public abstract class RequestExecutor {
	public Object run(RequestContext context) {
		return context.handle(context.perform());
	}

}
