/*
 * Base of the SOTA calls: execute() looks up the main product entity, adds the device mid to the
 * shared params, and posts them as that product to a URL built from its product id, device id and
 * the subclass's action. Subclasses fill params before sending and read the reply through data().
 */
package com.selmero.iot_libs.engine.http.request;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.request.PostJsonRequest;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SOTA请求：POST {BASE}/product/{主产品id}/{deviceId}/sota/{action}，JSON {mid, ...params}，与其他设备请求一样签名；
 * 应答内容在"data"中。
 */
abstract class SotaRequest<V> extends PostJsonRequest<CommonResponse<V>, V> {
    /**
     * Last URL path segment, fixed by each subclass's constructor.
     */
    private final String action;
    /**
     * Filled by subclasses before execute(); execute() writes mid last, so a parameter of that
     * name is always overwritten.
     */
    protected final JSONObject params = new JSONObject();

    SotaRequest(Context context, CommonResponse<V> response, String action) {
        super(context, response);
        this.action = action;
    }

    @Override
    protected Response execute() {
        OtaEntity entity;
        try {
            entity = DataManager.getInstance().getMainEntity();
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            callback.setErrorCode(e.getReasonCode());
            return null;
        }
        try {
            params.put("mid", OtaAgentPolicy.getParamsController().getParams().mid);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // setProductId decides which product the request is sent as, and the device id comes from
        // RegisterInfo, so the path only names a real device once registration has filled it.
        String productId = entity.getProductInfo().productId;
        setJsonBody(params).setProductId(productId).send(String.format(SDKConfig.HTTP_BASE_URL + "/product/%s/%s/sota/%s",
                productId, entity.getRegisterInfo().deviceId, action));
        // Body and URL must be set before super.execute(), which sends them.
        return super.execute();
    }

    /**
     * The "data" array of the answer, or null (error 1006 set) when the body is not such JSON.
     */
    protected JSONArray data(Response response) {
        try {
            return new JSONObject(response.getContent()).getJSONArray("data");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            callback.setErrorCode(1006);
            return null;
        }
    }
}
