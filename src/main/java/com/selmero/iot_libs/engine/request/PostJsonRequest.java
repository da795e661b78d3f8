/*
 * Posts a JSON body over HTTPS, for subclasses that fix the url and response type. Callers set the
 * body with setJsonBody. execute signs it through RequestSigner for the product and url, then logs
 * it. Only when a body exists does it build an SSL socket factory from the bundled keystore and
 * send the request.
 */
package com.selmero.iot_libs.engine.request;

import android.content.Context;

import com.selmero.log.Logger;
import com.selmero.http_libs.HttpIotUtils;
import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.engine.sign.RequestSigner;
import com.selmero.iot_libs.interact.response.BaseResponse;
import com.selmero.iot_libs.utils.AdupsHostnameVerifier;
import com.selmero.iot_libs.utils.SslContextFactory;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public abstract class PostJsonRequest<T extends BaseResponse, V> extends BaseRequest<T, V> {
	protected JSONObject json;

	protected PostJsonRequest(Context context, T emptyResponse) {
		super(context, emptyResponse);
	}

	public PostJsonRequest setJsonBody(JSONObject json) {
		this.json = json;
		return this;
	}

	@Override
	protected Response execute() {
		Response response = null;
		Logger.log("PostJsonRequest", "url:" + url);
		// Signing is attempted even when json is null, because it runs before the null check
		// below.
		signRequest();
		Logger.e("PostJsonRequest", String.valueOf(json));
		// With no body nothing is sent and execute returns null, so callers must handle a null
		// Response.
		if (json != null) {
			SSLSocketFactory sslSocketFactory = null;
			try {
				SSLContext sslContext = SslContextFactory.createSslContext(
						new String(SDKConfig.ADUPS_KEY), "adcom.bks");
				if (sslContext != null) {
					sslSocketFactory = sslContext.getSocketFactory();
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			response = HttpIotUtils.postJson(url)
					.json(json)
					.setSslSocketFactory(sslSocketFactory)
					.setHostnameVerifier(new AdupsHostnameVerifier())
					.build().exec();
		}
		return response;
	}

	public void signRequest() {
		RequestSigner.signRequestForProduct(this.productId, url, json);
	}

}
