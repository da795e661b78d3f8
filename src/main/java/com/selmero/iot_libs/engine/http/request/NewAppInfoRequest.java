/*
 * SOTA version check: values given to addParam join the JSON body that SotaRequest posts to the
 * checkVersion action, and parseResponse turns each object of the answer's data array into a
 * NewAppInfo, in array order.
 */
package com.selmero.iot_libs.engine.http.request;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.interact.response.CommonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询应用新版本：data为有新版本的应用数组
 * {appName, packageName, versionCode, versionName, downUrl, downSize, downMd5}
 */
public class NewAppInfoRequest extends SotaRequest<List<NewAppInfo>> {

    public NewAppInfoRequest(Context context, CommonResponse<List<NewAppInfo>> response) {
        super(context, response, "checkVersion");
    }

    /**
     * Chainable; a later call with the same key replaces the earlier value, and a JSONException is
     * only printed, so that parameter is then simply absent.
     */
    public NewAppInfoRequest addParam(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return this;
    }

    @Override
    public List<NewAppInfo> parseResponse(Response response) {
        // Null means data() has already set error 1006 on the callback, so null signals failure,
        // while an empty list means no app has a newer version.
        JSONArray data = data(response);
        if (data == null) {
            return null;
        }
        List<NewAppInfo> infos = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            // Array elements that are not objects are skipped instead of failing the whole answer.
            if (item == null) {
                continue;
            }
            NewAppInfo info = new NewAppInfo();
            // The opt getters never throw: a missing field becomes an empty string or 0, so an
            // incomplete entry still yields a NewAppInfo.
            info.setAppName(item.optString("appName"));
            info.setPackageName(item.optString("packageName"));
            info.setVersionCode(item.optInt("versionCode"));
            info.setVersionName(item.optString("versionName"));
            info.setDownUrl(item.optString("downUrl"));
            info.setDownSize(item.optLong("downSize"));
            info.setDownMd5(item.optString("downMd5"));
            infos.add(info);
        }
        return infos;
    }
}
