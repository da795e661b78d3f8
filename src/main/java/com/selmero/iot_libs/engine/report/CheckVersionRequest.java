/*
 * Builds and sends the check-version POST for one product and turns the reply into that product's
 * VersionInfo. execute looks up the product's OtaEntity, and prepareRequest checks it, registers
 * the device if needed and runs the verify-code check for the main product. It then posts mid,
 * version, network type and cell identifiers to a URL built from the product and device IDs. A
 * FotaException during preparation becomes the callback's error code and nothing is sent. A parsed
 * reply is stored through DataManager with download status 0, and an error response sets the
 * status to -1.
 */
package com.selmero.iot_libs.engine.report;

import android.content.Context;
import android.text.TextUtils;

import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.constant.OtaConstants;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.db.FotaDbManager;
import com.selmero.iot_libs.data.local.DeviceInfo;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.check.MainProjectChecker;
import com.selmero.iot_libs.engine.check.RegisterHandler;
import com.selmero.iot_libs.engine.request.PostJsonRequest;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.iot_libs.utils.CellInfoManager;
import com.selmero.iot_libs.utils.NetUtils;
import com.selmero.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本
 */
public class CheckVersionRequest extends PostJsonRequest {

    /**
     * The product ID is stored here because execute, onError and parseVersionInfo all look the
     * entity up by it.
     */
    public CheckVersionRequest(String productId , Context context, CommonResponse<VersionInfo> callback) {
        super(context, callback);
        this.setProductId(productId);
    }

    /**
     * Throws a FotaException, whose reason code execute copies into the callback, when updateInter
     * is missing, device info is invalid, registration fails or the verify-code check fails.
     */
    private void prepareRequest(OtaEntity otaEntity) throws FotaException {
        String productId = otaEntity.getProductInfo().productId;
        if (otaEntity.updateInter == null) {
            Logger.error("CheckRequest", "checkVersionExecute() entity.updateInter = null");
            throw new FotaException(209);
        }
        // A non-empty version from updateInter replaces the device's version, so both the isValid
        // check and the posted version use it; an empty one keeps the stored value.
        String checkVersion = otaEntity.updateInter.getVersion();
        if (!TextUtils.isEmpty(checkVersion)) {
            otaEntity.getDeviceInfo().version = checkVersion;
        }
        if (!otaEntity.getDeviceInfo().isValid()) {
            Logger.error("CheckRequest", String.format("%s check version task device info is invalid!", productId));
            throw new FotaException(3001);
        }
        //未注册时先注册
        synchronized (otaEntity.getRegisterInfo()) {
            // Locking on the register info lets only one thread at a time test and perform
            // registration for this entity. The URL below needs the deviceId it holds, and a
            // failed registration's own error code is thrown.
            if (!otaEntity.getRegisterInfo().isValid()) {
                Logger.info("CheckRequest", String.format("%s check version task start register!", productId));
                CommonResponse response = RegisterHandler.getInstance().register(productId);
                if (!response.isOK) {
                    throw new FotaException(response.errorCode);
                }
            }
        }
        //主产品需校验验证码
        if (otaEntity.isMainProduct()) {
            // A verify code is demanded only when checkMainProject reports OK and the stored flag
            // for this product says to verify; otherwise the request goes on.
            CommonResponse response = MainProjectChecker.getInstance().checkMainProject();
            boolean isSelmeroFpp = response.isOK;
            if (isSelmeroFpp) {
                int isDb = FotaDbManager.getInstance().getSnVerify(otaEntity.getProductInfo().productId);
                boolean verifySn = OtaConstants.shouldVerifySn(isDb);
                if (verifySn) {
                    String verifyCode = OtaAgentPolicy.getParamsController().getParams().verifyCode;
                    if (TextUtils.isEmpty(verifyCode)) {
                        Logger.error("CheckRequest", "checkVersion() verify code is empty");
                        throw new FotaException(210);
                    }
                    String sn = OtaAgentPolicy.getParamsController().getParams().mid;
                    // The native check gets the mid and the verify code with their lengths; any
                    // result other than 0 fails with code 210, as an empty code does.
                    int result = com.raise.jni.JniTools.verifySelmeroData(sn, sn.length(), verifyCode, verifyCode.length());
                    Logger.debug("CheckRequest", "checkVersion() verify selmero code,result:" + result);
                    if (result != 0) {
                        throw new FotaException(210);
                    }
                }
            }
        }

        String networkState = NetUtils.getNetworkState(context);
        String url = String.format("%s/product/%s/%s/ota/checkVersion", SDKConfig.HTTP_BASE_URL,
                otaEntity.getProductInfo().productId, otaEntity.getRegisterInfo().deviceId);
        CellInfoManager instance = CellInfoManager.getInstance();
        String currentCid = instance.getCid();
         String currentLac = instance.getLac();
         String currentMcc = instance.getMcc();
         String currentMnc = instance.getMnc();
        DeviceInfo deviceInfo = otaEntity.getDeviceInfo();
        JSONObject json = new JSONObject();
        try {
            json.put("mid", OtaAgentPolicy.getParamsController().getParams().mid);
            json.put("version", deviceInfo.version);
            json.put("networkType", networkState);
            // Each cell field is sent only when it is non-empty and at most 100 characters, so a
            // 101-character cid is left out, not shortened.
            if (!TextUtils.isEmpty(currentCid) && currentCid.length() <= 100) {
                json.put("cid", currentCid);
            }
            if (!TextUtils.isEmpty(currentLac) && currentLac.length() <= 100) {
                json.put("lac", currentLac);
            }
            if (!TextUtils.isEmpty(currentMcc) && currentMcc.length() <= 100) {
                json.put("mcc", currentMcc);
            }
            if (!TextUtils.isEmpty(currentMnc) && currentMnc.length() <= 100) {
                json.put("mnc", currentMnc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.setJsonBody(json).send(url);
    }

    @Override
    protected Response execute() {
        try {
            // If preparation fails, the reason code goes to the callback and null is returned, so
            // super.execute never runs.
            OtaEntity otaEntity = DataManager.getInstance().getEntityByProduct(productId);
            prepareRequest(otaEntity);
        } catch (FotaException e) {
            e.printStackTrace();
            callback.setErrorCode(e.getReasonCode());
            return null;
        }
        return super.execute();
    }

    @Override
    protected void onError(final Response response) {
        // After the base handling, the product's download status is set to -1; if the entity
        // cannot be found, this step is skipped.
        super.onError(response);
        OtaEntity otaEntity;
        try {
            otaEntity = DataManager.getInstance().getEntityByProduct(productId);
        } catch (FotaException e) {
            e.printStackTrace();
            return;
        }
        DataManager.getInstance().setDownloadStatus(otaEntity.getProductInfo().productId, -1);
    }

    @Override
    public Object convertResponse(Response response) {
        return parseVersionInfo(response);
    }

    /**
     * Passes the raw reply text to DataManager.setVersionInfo, marks download status 0, sets the
     * download path from policy, then returns the VersionInfo now held on the entity.
     */
    public VersionInfo parseVersionInfo(Response response) {
        String presult = response.getContent();

        OtaEntity otaEntity = null;
        try {
            otaEntity = DataManager.getInstance().getEntityByProduct(productId);
        } catch (FotaException e) {
            e.printStackTrace();
        }
        DataManager.getInstance().setVersionInfo(otaEntity, presult);
        DataManager.getInstance().setDownloadStatus(otaEntity.getProductInfo().productId, 0);
        DataManager.getInstance().setDownloadPathFromPolicy(otaEntity);
        return otaEntity.getVersionInfo();
    }

}
