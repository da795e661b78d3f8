/*
 * Reports an upgrade's result as a JSON POST. The caller sets an UpgradeParamInfo. execute looks
 * up the entity for that info's product to get the device id. It builds the URL from the product
 * and device ids, puts mid, deltaID and updateStatus in the body, then delegates to the inherited
 * execution. If the info is unset or the lookup fails, it sets an error code on the CommonResponse
 * and returns null.
 */
package com.selmero.iot_libs.engine.report;

import android.content.Context;

import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.local.UpgradeParamInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.request.PostJsonRequest;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUpgradeResultRequest extends PostJsonRequest {
    private UpgradeParamInfo upgradeParamInfo;

    public ReportUpgradeResultRequest(String productId, Context context, CommonResponse commonResponse) {
        super(context, commonResponse);
        // The base request keeps this id, while execute uses upgradeParamInfo.productId for the
        // lookup and the URL.
        setProductId(productId);
    }

    @Override
    protected Response execute() {
        // setUpgradeParamInfo must be called first, or nothing is sent.
        if (upgradeParamInfo == null) {
            commonResponse.setErrorCode(1003);
            return null;
        }

        OtaEntity entity;
        try {
            entity = DataManager.getInstance().getEntityByProduct(upgradeParamInfo.productId);
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            // The exception's reason code becomes the caller-visible error.
            commonResponse.setErrorCode(e.getReasonCode());
            return null;
        }
        // For example, product "p1" with device "d9" gives the base URL followed by
        // "/product/p1/d9/ota/reportUpgradeResult".
        String url = String.format(SDKConfig.HTTP_BASE_URL + "/product/%s/%s/ota/reportUpgradeResult", upgradeParamInfo.productId, entity.getRegisterInfo().deviceId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", upgradeParamInfo.mid);
            jsonObject.put("deltaID", upgradeParamInfo.deltaID);
            jsonObject.put("updateStatus", upgradeParamInfo.updateStatus);
        } catch (JSONException e) {
            // A JSON error is only logged, so the body may be partly filled when sent.
            ThrowableExtension.printStackTrace(e);
        }
        // The body and URL must be in place before super.execute runs.
        setJsonBody(jsonObject).setUrl(url);
        return super.execute();
    }

    public void setUpgradeParamInfo(UpgradeParamInfo upgradeParamInfo) {
        this.upgradeParamInfo = upgradeParamInfo;
    }

    @Override
    public Void parseResponse(Response httpResponse) {
        return null;
    }
}
