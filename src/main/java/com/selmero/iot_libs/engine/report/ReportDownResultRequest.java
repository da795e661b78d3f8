/*
 * Sends a report on how a download went, as a JSON POST. The caller first sets a DownParamInfo.
 * execute then looks up the entity for that info's product to get the device id. It builds the
 * report URL from the product and device ids, fills the body from the download fields and hands
 * off to the inherited request execution. If the info is unset or the lookup fails, it sets an
 * error code on the shared CommonResponse and returns null without sending.
 */
package com.selmero.iot_libs.engine.report;

import android.content.Context;
import android.text.TextUtils;

import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.local.DownParamInfo;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.request.PostJsonRequest;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDownResultRequest extends PostJsonRequest {
    private DownParamInfo downParamInfo;

    public ReportDownResultRequest(String productId, Context context, CommonResponse commonResponse) {
        super(context, commonResponse);
        // This product id goes to the base request, while execute builds the URL and does the
        // lookup from downParamInfo.productId, so the two values are kept separately.
        setProductId(productId);
    }

    @Override
    protected Response execute() {
        // setDownParamInfo must run before execute, or no request is made.
        if (downParamInfo == null) {
            commonResponse.setErrorCode(1003);
            return null;
        }

        OtaEntity entity;
        try {
            entity = DataManager.getInstance().getEntityByProduct(downParamInfo.productId);
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            // The lookup's own reason code is passed on, so the caller sees why the entity was
            // unavailable.
            commonResponse.setErrorCode(e.getReasonCode());
            return null;
        }

        // For example, productId "p1" and deviceId "d9" give the base URL followed by
        // "/product/p1/d9/ota/reportDownResult".
        String url = String.format(SDKConfig.HTTP_BASE_URL + "/product/%s/%s/ota/reportDownResult", downParamInfo.productId, entity.getRegisterInfo().deviceId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", downParamInfo.mid);
            jsonObject.put("deltaID", downParamInfo.deltaID);
            jsonObject.put("downloadStatus", downParamInfo.downloadStatus);
            jsonObject.put("downStart", downParamInfo.downStart);
            jsonObject.put("downEnd", downParamInfo.downEnd);
            jsonObject.put("downSize", downParamInfo.downSize);
            // downIp is optional: it is left out when null or empty, while every other field is
            // always put.
            if (!TextUtils.isEmpty(downParamInfo.downIp)) {
                jsonObject.put("downIp", downParamInfo.downIp);
            }
        } catch (JSONException e) {
            // On a JSON error the request still goes out, with whatever fields were added before
            // the failure.
            ThrowableExtension.printStackTrace(e);
        }

        // Body and URL must both be set before super.execute, which sends them.
        setJsonBody(jsonObject).setUrl(url);
        return super.execute();
    }

    public void setDownParamInfo(DownParamInfo downParamInfo) {
        this.downParamInfo = downParamInfo;
    }

    @Override
    public Void parseResponse(Response httpResponse) {
        return null;
    }
}
