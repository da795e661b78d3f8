package com.selmero.iot_libs.engine.sign;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.security.CryptoUtils;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.security.SignUtils;
import com.selmero.iot_libs.utils.TimeUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs request params. The signed string, the key and the validity checks are chosen by
 * substrings of the url.
 */
public class RequestSigner {
    /**
     * Adds the timestamp and, unless the url is a notify response, the signature to the params
     * of a request for the given entity.
     *
     * @return the params, or null if the entity is not valid for the request
     */
    public static JSONObject signRequest(OtaEntity entity, String url, JSONObject params) {
        // params is changed in place and returned, so the caller's own object gains the new
        // fields.
        JSONObject result = params;

        long timestamp = TimeUtils.getTimestamp();

        String sign;
        // Substring tests run in this order, so a url containing "register" always takes the first
        // branch.
        if (url.contains("register")) {
            if (!entity.getProductInfo().isProductValid()) {
                return null;
            }
            // Signs mid + productId + timestamp with the product secret, and only the product must
            // be valid. With mid "m", product "p" and timestamp 1000, the input is "m" + "p" +
            // 1000.
            sign = SignUtils.sign(OtaAgentPolicy.getParamsController().getParams().mid+ entity.getProductInfo().productId + timestamp,
                    entity.getProductInfo().productSecret);
        } else if (url.contains("obtainProduct")) {
            // This branch uses the device digest and checks no validity.
            sign = CryptoUtils.getDeviceDigest(entity);
        } else {
            // Every other url needs both a valid product and a valid registration.
            if (!entity.getProductInfo().isProductValid() || !entity.getRegisterInfo().isValid())
                return null;
            // Signs deviceId + productId + timestamp with the device secret.
            sign = SignUtils.sign(entity.getRegisterInfo().deviceId + entity.getProductInfo().productId + timestamp,
                    entity.getRegisterInfo().deviceSecret);
        }
        try {
            result.put("timestamp", timestamp);
            // A notify response gets the timestamp but no sign, even though one was computed.
            if (!url.contains("notify/response")) {
                result.put("sign", sign);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // On a put failure null is returned, though params may already hold the timestamp.
            result = null;
        }
        return result;
    }

    /**
     * Adds the timestamp and, unless the url is a notify response, the signature to the params
     * of a request for the entity of the given product.
     *
     * @return the params, or null if the entity is missing or not valid for the request
     */
    public static JSONObject signRequestForProduct(String productId, String url, JSONObject params) {
        // Works like signRequest but looks the entity up by product id. An "obtainProduct" url
        // falls through to device-secret signing here.
        JSONObject result = params;
        OtaEntity entity;
        try {
            entity = DataManager.getInstance().getEntityByProduct(productId);
            long timestamp = TimeUtils.getTimestamp();

            String sign;
            if (url.contains("register")) {
                if (!entity.getProductInfo().isProductValid()) {
                    return null;
                }
                sign = SignUtils.sign(OtaAgentPolicy.getParamsController().getParams().mid+ entity.getProductInfo().productId + timestamp,
                        entity.getProductInfo().productSecret);
            } else {
                if (!entity.getProductInfo().isProductValid() || !entity.getRegisterInfo().isValid())
                    return null;
                sign = SignUtils.sign(entity.getRegisterInfo().deviceId + entity.getProductInfo().productId + timestamp,
                        entity.getRegisterInfo().deviceSecret);
            }
            try {
                result.put("timestamp", timestamp);
                if (!url.contains("notify/response")) {
                    result.put("sign", sign);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                result = null;
            }
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            // A missing entity yields null, the same as an invalid one.
            result = null;
        }

        return result;
    }
}
