/*
 * Queue of results: each one becomes a JSON object appended to one JSON array text in SPFTool.
 * report() turns each item back into an upgrade or a download request, runs it, and rewrites the
 * stored array with only the items to retry. All public methods hold the instance lock, so a
 * result added during report() waits and is not lost when the array is rewritten.
 */
package com.selmero.iot_libs.engine.report;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.DownParamInfo;
import com.selmero.iot_libs.data.local.UpgradeParamInfo;
import com.selmero.iot_libs.engine.request.RequestExecutor;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.iot_libs.utils.SPFTool;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queue of upgrade and download results, kept in SPFTool until report() has sent them. A result
 * that failed for want of a network (3003) stays queued; one the server refused is dropped.
 */
public class ReportManager extends RequestExecutor {
    /**
     * SPFTool key whose value is the queue as JSON array text.
     */
    private static final String KEY_PENDING = "key_pending_reports";

    private static ReportManager instance;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    public synchronized void report(UpgradeParamInfo info) {
        try {
            // The updateStatus key later marks the item as an upgrade result in send().
            add(new JSONObject().put("productId", info.productId).put("mid", info.mid).put("deltaID", info.deltaID)
                    .put("updateStatus", info.updateStatus));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public synchronized void report(DownParamInfo info) {
        try {
            add(new JSONObject().put("productId", info.productId).put("mid", info.mid).put("deltaID", info.deltaID)
                    .put("downloadStatus", info.downloadStatus).put("downStart", info.downStart)
                    .put("downEnd", info.downEnd).put("downSize", info.downSize).put("downIp", info.downIp));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends every queued result.
     */
    public synchronized void report() {
        // Loaded once and written back only at the end, so if the process dies mid-loop, items
        // already sent are sent again next time.
        JSONArray pending = load();
        JSONArray left = new JSONArray();
        for (int i = 0; i < pending.length(); i++) {
            JSONObject item = pending.optJSONObject(i);
            // Each request runs in turn on the calling thread, so report() waits until all of them
            // are answered.
            CommonResponse response = send(item);
            // Only failures with code 3003 are kept. For example, with three items answered OK,
            // 3003 and another error, only the second remains queued.
            if (!response.isOK && response.errorCode == 3003) {
                left.put(item);
            }
        }
        SPFTool.putString(KEY_PENDING, left.toString());
    }

    private CommonResponse send(JSONObject item) {
        String productId = item.optString("productId");
        // The presence of updateStatus selects the upgrade request; every other item is treated as
        // a download result.
        if (item.has("updateStatus")) {
            ReportUpgradeResultRequest request = new ReportUpgradeResultRequest(productId, OtaAgentPolicy.sCx, new CommonResponse());
            // Rebuilt from the keys report(UpgradeParamInfo) wrote; a missing key reads as an
            // empty string.
            request.setUpgradeParamInfo(new UpgradeParamInfo(productId, item.optString("mid"),
                    item.optString("deltaID"), item.optString("updateStatus")));
            return (CommonResponse) run(request);
        }
        DownParamInfo info = new DownParamInfo();
        info.productId = productId;
        info.mid = item.optString("mid");
        info.deltaID = item.optString("deltaID");
        // Numbers are read with opt getters, so a missing value becomes 0.
        info.downloadStatus = item.optInt("downloadStatus");
        info.downStart = item.optLong("downStart");
        info.downEnd = item.optLong("downEnd");
        info.downSize = item.optLong("downSize");
        info.downIp = item.optString("downIp");
        ReportDownResultRequest request = new ReportDownResultRequest(productId, OtaAgentPolicy.sCx, new CommonResponse());
        request.setDownParamInfo(info);
        return (CommonResponse) run(request);
    }

    private void add(JSONObject item) {
        // Read-modify-write of the whole array; the callers hold the instance lock, so two adds
        // cannot drop one another.
        SPFTool.putString(KEY_PENDING, load().put(item).toString());
    }

    private JSONArray load() {
        try {
            // "[]" when nothing is queued; unreadable text counts as an empty queue and is
            // replaced at the next write.
            return new JSONArray(SPFTool.getString(KEY_PENDING, "[]"));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return new JSONArray();
        }
    }
}
