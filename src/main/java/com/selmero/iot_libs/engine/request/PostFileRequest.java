/*
 * Uploads a file over HTTPS as a multipart POST with form parameters, for subclasses that fix the
 * url and response type. A caller first supplies the parameter map and file through
 * setParamsAndFile. execute then signs the map in place, logs it, builds an SSL socket factory
 * from a bundled keystore, and sends the file under the field name uploadFile along with the
 * parameters.
 */
package com.selmero.iot_libs.engine.request;

import android.content.Context;

import com.selmero.log.Logger;
import com.selmero.http_libs.HttpIotUtils;
import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.security.SignUtils;
import com.selmero.iot_libs.interact.response.BaseResponse;
import com.selmero.iot_libs.utils.AdupsHostnameVerifier;
import com.selmero.iot_libs.utils.SslContextFactory;
import com.selmero.iot_libs.utils.TimeUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public abstract class PostFileRequest<T extends BaseResponse,V> extends BaseRequest<T,V> {

	/**
	 * Caller-owned map that signRequest writes timestamp and sign into, so it must be non-null
	 * before execute runs.
	 */
	private Map<String, String> params;
	private File file;

	protected PostFileRequest(Context context, T emptyResponse) {
		super(context, emptyResponse);
	}

	public PostFileRequest setParamsAndFile(Map<String, String> params, File file) {
		this.params = params;
		this.file = file;
		return this;
	}

	@Override
	protected Response execute() {
		Logger.log("PostFileRequest", "url:" + url);
		// Signing runs before logging so that the logged parameters already include timestamp and
		// sign.
		signRequest();
		appendParams();
		// Stays null when the keystore context cannot be built or its creation throws; the upload
		// is still attempted with that null value.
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
		return HttpIotUtils.postFile(url)
				.addFile("uploadFile", file)
				.map(params)
				.setSslSocketFactory(sslSocketFactory)
				.setHostnameVerifier(new AdupsHostnameVerifier())
				.exec();
	}

	// Adds a timestamp and a signature over device id, product id and timestamp to the params.
	public void signRequest() {
		OtaEntity otaEntity = null;
		try {
			otaEntity = DataManager.getInstance().getEntityByProduct(this.productId);
		} catch (FotaException e) {
			ThrowableExtension.printStackTrace(e);
			// Without a stored entity the params get no timestamp or sign, yet execute still sends
			// the upload.
			return;
		}
		long timestamp = TimeUtils.getTimestamp();
		String signStr = SignUtils.sign(otaEntity.getRegisterInfo().deviceId +
				otaEntity.getProductInfo().productId + timestamp, otaEntity.getRegisterInfo().deviceSecret);
		this.params.put("timestamp", String.valueOf(timestamp));
		this.params.put("sign", signStr);
	}

	/**
	 * Only logs the parameters, one key=value per line inside brackets, and changes nothing; for
	 * {a=1} it logs "Params:[", "a=1" and "]" on separate lines.
	 */
	private void appendParams() {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append("\n");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
		}
		builder.append("]");
		Logger.log("PostFileRequest", "Params:" + builder.toString());
	}

}
