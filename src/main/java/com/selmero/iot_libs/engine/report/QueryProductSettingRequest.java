/*
 * Fetches the server's settings for one product and writes the raw reply through ConfigWriter
 * under that productId. execute looks up the entity, requires valid device info, then posts mid, a
 * fixed sdkversion and, when known, the app version. The URL is built from the productId and the
 * registered deviceId. Failures set the callback error code and send nothing.
 */
package com.selmero.iot_libs.engine.report;

import android.content.Context;
import android.text.TextUtils;

import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.request.PostJsonRequest;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.iot_libs.utils.ConfigWriter;
import com.selmero.iot_libs.utils.TimeUtils;
import com.selmero.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询配置
 */
public class QueryProductSettingRequest extends PostJsonRequest {

    /**
     * This productId selects the entity in execute and is also the key under which parseResponse
     * writes the settings.
     */
    public QueryProductSettingRequest(String productId , Context context, CommonResponse callback) {
        super(context, callback);
        this.setProductId(productId);
    }

    @Override
    protected Response execute() {
        OtaEntity otaEntity;
        try {
            otaEntity = DataManager.getInstance().getEntityByProduct(productId);
        } catch (FotaException e) {
            Logger.info("QueryProductSetRequest", e);
            callback.setErrorCode(e.getReasonCode());
            return null;
        }
        // Invalid device info stops the request with code 3001 before any URL is built.
        if (!otaEntity.getDeviceInfo().isValid()) {
            callback.setErrorCode(3001);
            return null;
        }
        String url = String.format(SDKConfig.HTTP_BASE_URL + "/product/%s/%s/ota/productSettingInfo",
                otaEntity.getProductInfo().productId, otaEntity.getRegisterInfo().deviceId);
        JSONObject json = new JSONObject();
        try {
            String version = TimeUtils.getAppVersion(context);
            json.put("mid", OtaAgentPolicy.getParamsController().getParams().mid);
            json.put("sdkversion", "2.0.1_7");
            // appversion is left out when TimeUtils returns an empty or null version.
            if (!TextUtils.isEmpty(version)) {
                json.put("appversion", version);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            callback.setErrorCode(1006);
            return null;
        }
        this.setJsonBody(json).send(url);
        return super.execute();
    }

    @Override
    public Object convertResponse(Response response) {
        return parseResponse(response);
    }

    /**
     * The reply is written without parsing, and null is returned as the converted result.
     */
    public Void parseResponse(Response response) {
        String presult = response.getContent();
        ConfigWriter.write(productId,presult);
        return null;
    }
}
