/*
 * Keeps a device's secret, id and product key. restore loads the credentials from FotaDbManager by
 * product key, isValid checks that both are non-empty, and reset clears them in memory and in the
 * database. reset writes under whatever productKey holds, so restore sets it first.
 */
package com.selmero.iot_libs.data.remote;

import android.text.TextUtils;

import com.selmero.log.Logger;
import com.selmero.iot_libs.data.db.FotaDbManager;

/**
 * 设备注册信息
 * */
public class RegisterInfo {

    public String deviceSecret;
    public String deviceId;
    public String productKey;

    public void restore(String productKey){
        this.productKey = productKey;
        RegisterInfo registerInfo = FotaDbManager.getInstance().getDeviceCredentials(productKey);
        String deviceSecret = registerInfo == null ? "" : registerInfo.deviceSecret;
        String deviceId = registerInfo == null ? "" : registerInfo.deviceId;
        // Only a stored pair with both values non-empty replaces the fields; a missing row or a
        // partly empty pair leaves the earlier values as they were.
        if (!TextUtils.isEmpty(deviceSecret) && !TextUtils.isEmpty(deviceId)) {
            this.deviceSecret = deviceSecret;
            this.deviceId = deviceId;
        }
    }

    /**
     * 检查注册信息是否合法，不合法返回false，合法返回true
     * */
    public boolean isValid() {
        boolean isValid = true;
        // Both fields are checked, with no early return, so each empty one gets its own log line.
        if (TextUtils.isEmpty(deviceSecret)){
            isValid =  false;
            Logger.d("RegisterInfo", "isValid() deviceSecret = null");
        }
        if (TextUtils.isEmpty(deviceId)){
            isValid =  false;
            Logger.d("RegisterInfo", "isValid() deviceId = null");
        }
        return isValid;
    }

    /**
     * 清空注册信息，并同步到数据库
     * */
    public void reset(){
        Logger.d("RegisterInfo", "register info reset");
        deviceSecret = "";
        deviceId = "";
        FotaDbManager.getInstance().updateDeviceCredentials(productKey, deviceSecret, deviceId);
    }
}
