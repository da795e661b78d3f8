/*
 * Sends the reply to a server message named by msgId, posting msgId and the device mid to the main
 * product's notify/response URL built from its productId and deviceId. setMsgId should be called
 * before execution, and the reply body is not read.
 */
package com.selmero.iot_libs.engine.report;

import android.content.Context;

import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.request.PostJsonRequest;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级过程回复
 */
public class NotifyResponseRequest extends PostJsonRequest {
    private String msgId;

    public NotifyResponseRequest(Context context, CommonResponse callback) {
        super(context, callback);
    }

    @Override
    protected Response execute() {
        // With no main entity, its reason code goes to the callback and nothing is sent.
        OtaEntity otaEntity;
        try {
            otaEntity = DataManager.getInstance().getMainEntity();
        } catch (FotaException e) {
            e.printStackTrace();
            callback.setErrorCode(e.getReasonCode());
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId);
            json.put("mid", OtaAgentPolicy.getParamsController().getParams().mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format(SDKConfig.HTTP_BASE_URL + "/product/%s/%s/notify/response",
                otaEntity.getProductInfo().productId, otaEntity.getRegisterInfo().deviceId);

        // The productId comes from the main entity here, since the constructor takes none.
        this.setJsonBody(json).setProductId(otaEntity.getProductInfo().productId).send(url);
        return super.execute();
    }

    @Override
    public Object convertResponse(Response response) {
        return parseResponse(response);
    }

    public NotifyResponseRequest setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    /**
     * The reply content is ignored and null is always returned.
     */
    public Void parseResponse(Response response) {
        return null;
    }
}
