/*
 * Posts SOTA download and install results to the report action: setTaskInfos serialises TaskInfo
 * rows, read from ReportDbManager, into one JSON array text under the content parameter. The
 * answer body is never read.
 */
package com.selmero.iot_libs.engine.http.request;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selmero.http_libs.response.Response;
import com.selmero.iot_libs.data.remote.TaskInfo;
import com.selmero.iot_libs.interact.response.CommonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 上报SOTA下载/安装结果：content为数组文本 [{appName, packageName, versionName, versionCode, type, status}]
 * （ReportDbManager的记录：name=appName, url=packageName, md5=versionName, size=versionCode, state=status）
 */
public class ReportRequest extends SotaRequest<Void> {

    public ReportRequest(Context context, CommonResponse<Void> response) {
        super(context, response, "report");
    }

    public ReportRequest setTaskInfos(List<TaskInfo> taskInfos) {
        // Built fresh on every call, so a second call replaces the earlier content instead of
        // appending to it.
        JSONArray content = new JSONArray();
        try {
            for (TaskInfo info : taskInfos) {
                // Keys follow the field mapping above, and status comes from the state field
                // directly, not from a getter.
                content.put(new JSONObject().put("appName", info.getName()).put("packageName", info.getUrl())
                        .put("versionName", info.getMd5()).put("versionCode", info.getSize())
                        .put("type", info.getType()).put("status", info.state));
            }
            // Sent as a string, not as a nested array; a JSONException from any entry leaves
            // content unset.
            params.put("content", content.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return this;
    }

    @Override
    public Void parseResponse(Response response) {
        // Nothing in the reply is read, because a report carries no result back.
        return null;
    }
}
