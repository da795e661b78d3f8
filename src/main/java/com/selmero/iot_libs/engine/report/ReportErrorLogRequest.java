/*
 * Uploads the log file named by an ErrorFileParamInfo through the inherited file-posting request,
 * with a few form parameters. execute checks that the info is set and that the file exists. It
 * then reads the product and device ids from the main entity to build the URL. Next it sets the
 * params, the file, the product id and the URL, and delegates. Each failed check sets an error
 * code on the CommonResponse and returns null without sending.
 */
package com.selmero.iot_libs.engine.report;

import android.content.Context;
import android.text.TextUtils;

import com.selmero.log.Logger;
import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.local.ErrorFileParamInfo;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.request.PostFileRequest;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ReportErrorLogRequest extends PostFileRequest {
    private ErrorFileParamInfo errorFileParamInfo;

    public ReportErrorLogRequest(Context context, CommonResponse commonResponse) {
        super(context, commonResponse);
    }

    @Override
    protected Response execute() {
        if (errorFileParamInfo == null) {
            commonResponse.setErrorCode(1003);
            return null;
        }

        // uploadFile holds a path, and nothing is sent if no file exists there.
        File file = new File(errorFileParamInfo.uploadFile);
        if (!file.exists()) {
            // A missing file gets its own code, distinct from the 1003 used when the info is
            // unset.
            commonResponse.setErrorCode(204);
            return null;
        }

        OtaEntity entity;
        try {
            // Unlike the other report requests, this uses the main entity rather than a
            // per-product lookup, so the ids always come from that entity.
            entity = DataManager.getInstance().getMainEntity();
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            commonResponse.setErrorCode(e.getReasonCode());
            return null;
        }
        Map<String, String> paramMap = new HashMap<>();

        String url = String.format(SDKConfig.HTTP_BASE_URL + "/product/%s/%s/ota/reportErrorLog", entity.getProductInfo().productId, entity.getRegisterInfo().deviceId);
        Logger.debug("ReportErrorLogRequest", "doPostErrorLog() log path:" + file.getAbsolutePath());

        paramMap.put("mid", errorFileParamInfo.mid);
        // deltaID is sent only when it is non-empty, while mid and errorType are always put.
        if (!TextUtils.isEmpty(errorFileParamInfo.deltaID)) {
            paramMap.put("deltaID", errorFileParamInfo.deltaID);
        }
        paramMap.put("errorType", errorFileParamInfo.errorType);
        // The product id is set here from the entity because the constructor takes none.
        setParamsAndFile(paramMap, file).setProductId(entity.getProductInfo().productId).setUrl(url);
        return super.execute();
    }

    /**
     * Returns this so the setter can be chained onto construction before execute.
     */
    public ReportErrorLogRequest setErrorFileParamInfo(ErrorFileParamInfo errorFileParamInfo) {
        this.errorFileParamInfo = errorFileParamInfo;
        return this;
    }

    @Override
    public Void parseResponse(Response httpResponse) {
        return null;
    }
}
