/*
 * Asks the SOTA packageNames action which apps to check and returns the answer's data array as a
 * list of strings; null when data() found no such array.
 */
package com.selmero.iot_libs.engine.http.request;

import android.content.Context;

import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.interact.response.CommonResponse;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询需要检测的应用包名，data为包名数组
 */
public class PackageNamesRequest extends SotaRequest<List<String>> {

    public PackageNamesRequest(Context context, CommonResponse<List<String>> response) {
        super(context, response, "packageNames");
    }

    @Override
    public List<String> parseResponse(Response response) {
        JSONArray data = data(response);
        if (data == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // Elements are converted to text, not skipped, so the list keeps the array's length
            // and order.
            names.add(data.optString(i));
        }
        return names;
    }
}
