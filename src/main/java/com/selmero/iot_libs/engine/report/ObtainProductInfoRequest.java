/*
 * Asks the server for the main product's productId and secret, sending the device's oem, models,
 * platform and deviceType. signRequest signs with the main entity that execute stored, and the
 * reply's data field is decrypted with AES using part of the request JSON's sign value. A
 * decrypted id_secret string is split, saved in DataManager and on the main entity, and returned.
 * Any other reply marks the callback not OK.
 */
package com.selmero.iot_libs.engine.report;

import android.content.Context;
import android.text.TextUtils;

import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.local.DeviceInfo;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.request.PostJsonRequest;
import com.selmero.iot_libs.engine.sign.RequestSigner;
import com.selmero.iot_libs.engine.security.CryptoUtils;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取产品ID和密钥
 */
public class ObtainProductInfoRequest extends PostJsonRequest<CommonResponse<String[]>, String[]> {
    /**
     * Set by execute and read by signRequest, so signing only works after execute has stored it.
     */
    OtaEntity otaEntity;

    public ObtainProductInfoRequest(Context context, CommonResponse<String[]> callback) {
        super(context, callback);
    }

    /**
     * Stores the pair in DataManager, copies it onto the main entity and links the main product to
     * the id; the secret is masked in the log.
     */
    private void saveProductInfo(String productId, String productSecret) {
        Logger.info("ObtainProductInfoRequest", "save product Info:productId:%s,productSecret:%s ", productId, "***");
        DataManager.getInstance().setProductIdAndSecret(productId, productSecret);
        try {
            OtaEntity otaEntity = DataManager.getInstance().getMainEntity();
            otaEntity.getProductInfo().productId = productId;
            otaEntity.getProductInfo().productSecret = productSecret;
            DataManager.getInstance().relevantMainProductId(productId);
        } catch (FotaException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Response execute() {
        String url = SDKConfig.HTTP_BASE_URL + "/product/obtainProduct";
        JSONObject json = new JSONObject();
        try {
            otaEntity = DataManager.getInstance().getMainEntity();
        } catch (FotaException e) {
            e.printStackTrace();
            callback.setErrorCode(e.getReasonCode());
            return null;
        }
        DeviceInfo deviceInfo = otaEntity.getDeviceInfo();
        try {
            json.put("oem", deviceInfo.oem);
            json.put("models", deviceInfo.models);
            json.put("platform", deviceInfo.platform);
            json.put("deviceType", deviceInfo.deviceType);
        } catch (JSONException e) {
            // A JSON failure is reported as code 1006 and no request is sent.
            callback.setErrorCode(1006);
            return null;
        }
        this.setJsonBody(json).send(url);
        return super.execute();
    }

    @Override
    public void signRequest() {
        RequestSigner.signRequest(otaEntity, url, json);
    }

    @Override
    public Object convertResponse(Response response) {
        return parseResponse(response);
    }

    public String[] parseResponse(Response response) {
        String presult = response.getContent();
        String[] string = new String[2];
        try {
            JSONObject jsonObject = new JSONObject(presult);
            if (jsonObject.has("data")) {
                String data = jsonObject.getString("data");
                String sign = json.getString("sign");
                // The AES key is the 16 characters at indexes 8 to 23 of the sign value in the
                // request JSON.
                String key = sign.substring(8, 24);
                if (!TextUtils.isEmpty(sign)) {
                    String info = CryptoUtils.decryptAes(key, data);
                    // Splits at the first underscore: a decrypted "abc_k1_x" gives id "abc" and
                    // secret "k1_x". A null result, no underscore or a leading one falls through
                    // to failure.
                    int position = info == null ? -1 : info.indexOf("_");
                    if (position > 0) {
                        string[0] = info.substring(0, position);
                        string[1] = info.substring(position + 1);
                        saveProductInfo(string[0], string[1]);
                        return string;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a missing data field, a JSON error or a result that cannot be split; the
        // array is returned with null entries.
        callback.isOK = false;
        return string;
    }
}
