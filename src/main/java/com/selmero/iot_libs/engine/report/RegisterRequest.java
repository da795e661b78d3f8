/*
 * execute() builds the JSON body from the product's DeviceInfo and the device mid and sets the URL
 * before the base class sends it. parseResponse then writes into the entity that execute() looked
 * up, so both must run on the same instance in that order.
 */
package com.selmero.iot_libs.engine.report;

import android.content.Context;

import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.db.FotaDbManager;
import com.selmero.iot_libs.data.local.DeviceInfo;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.RegisterInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.request.PostJsonRequest;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备注册: POST {BASE}/product/{productId}/register with the device's identity; the answer's
 * data {deviceId, deviceSecret} fills the RegisterInfo and the database, with the device key the
 * next start compares (a product learnt from the server has no key recorded at init).
 */
public class RegisterRequest extends PostJsonRequest<CommonResponse<Void>, Void> {
    /**
     * Set in execute() and reused in parseResponse, so the answer fills the same RegisterInfo
     * object that the lookup returned.
     */
    private OtaEntity entity;

    public RegisterRequest(String productId, Context context, CommonResponse<Void> callback) {
        super(context, callback);
        // Stored before execute(), which reads productId for both the entity lookup and the URL.
        setProductId(productId);
    }

    @Override
    protected Response execute() {
        try {
            entity = DataManager.getInstance().getEntityByProduct(productId);
            DeviceInfo deviceInfo = entity.getDeviceInfo();
            setJsonBody(new JSONObject().put("mid", OtaAgentPolicy.getParamsController().getParams().mid)
                    .put("version", deviceInfo.version).put("oem", deviceInfo.oem).put("models", deviceInfo.models)
                    .put("platform", deviceInfo.platform).put("deviceType", deviceInfo.deviceType));
        } catch (FotaException e) {
            // Unknown product: its reason code goes to the callback and null is returned, so no
            // request is sent.
            callback.setErrorCode(e.getReasonCode());
            return null;
        } catch (JSONException e) {
            // Same code that SotaRequest.data sets for unreadable JSON.
            callback.setErrorCode(1006);
            return null;
        }
        setUrl(SDKConfig.HTTP_BASE_URL + "/product/" + productId + "/register");
        return super.execute();
    }

    @Override
    public Void parseResponse(Response response) {
        try {
            // getJSONObject and getString throw on a missing field, which leaves error 1006 and
            // nothing stored in the database; a reply that has deviceId but no deviceSecret sets
            // deviceId in memory only.
            JSONObject data = new JSONObject(response.getContent()).getJSONObject("data");
            RegisterInfo registerInfo = entity.getRegisterInfo();
            registerInfo.deviceId = data.getString("deviceId");
            registerInfo.deviceSecret = data.getString("deviceSecret");
            // Credentials first, then the device key; both go to the database so they survive a
            // restart.
            FotaDbManager.getInstance().updateDeviceCredentials(productId, registerInfo.deviceId, registerInfo.deviceSecret);
            FotaDbManager.getInstance().updateDeviceKey(productId, entity.getDeviceInfo().getDeviceKey());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            callback.setErrorCode(1006);
        }
        return null;
    }
}
