/*
 * Sends the software-update requests to the server and combines them into checks. checkAllApp and
 * querySelfAppInfo first request the list of package names to check. They then build a local
 * ApkInfo for each name and send all of them in one new-app-info query. reportStatus and
 * getLocalPackageNames each wrap a single request. Every request goes through the inherited run
 * method with a fresh CommonResponse, and an error from an earlier step is copied into the
 * returned response through transErrorResult. getDispatcher exposes the shared Dispatcher on which
 * the task classes enqueue their work.
 */
package com.selmero.iot_libs.engine.sota;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.remote.ApkInfo;
import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.data.remote.TaskInfo;
import com.selmero.iot_libs.engine.request.RequestExecutor;
import com.selmero.iot_libs.engine.http.request.NewAppInfoRequest;
import com.selmero.iot_libs.engine.http.request.PackageNamesRequest;
import com.selmero.iot_libs.engine.http.request.ReportRequest;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.interact.callback.sota.GenLocalApkInfoInter;
import com.selmero.iot_libs.interact.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: sota sends request
 */

public class SotaController extends RequestExecutor {

    private static SotaController instance = null;


    /**
     * Creates one shared instance on first use, with a second check inside the class lock against
     * racing threads.
     */
    public static SotaController getInstance() {
        if (instance == null) {
            synchronized (SotaController.class) {
                if (instance == null)
                    instance = new SotaController();
            }
        }
        return instance;
    }

    /**
     * Returns null, not an error response, when the package-name request succeeds but yields no
     * names, so callers must check for null before reading isOK.
     */
    public CommonResponse<List<NewAppInfo>> checkAllApp(GenLocalApkInfoInter genLocalApkInfoInter) {
        CommonResponse<List<String>> preResponse = this.getLocalPackageNames();
        CommonResponse<List<NewAppInfo>> response = new CommonResponse<>();
        if (!preResponse.isOK)
            response = (CommonResponse) preResponse.transErrorResult(response);
        else if (preResponse.getResult() == null || preResponse.getResult().size() <= 0) {
            response = null;
        } else {
            List<String> packages = preResponse.getResult();
            List<ApkInfo> list = new ArrayList<>();
            for (String packageName : packages) {
                ApkInfo apkInfo;
                // A null generator falls back to LocalApkInfoGenerator, which lets callers replace
                // how local version data is read.
                if (genLocalApkInfoInter != null)
                    apkInfo = genLocalApkInfoInter.genlocalApkInfo(packageName);
                else
                    apkInfo = new LocalApkInfoGenerator().genlocalApkInfo(packageName);//defaults
                list.add(apkInfo);
            }

            // Each package name becomes one entry in request order. For example, names [a, b] send
            // a two-element array with a first.
            CommonResponse<List<NewAppInfo>> nextResponse = queryNewAppInfos(list);
            if (!nextResponse.isOK)
                response = (CommonResponse) nextResponse.transErrorResult(response);
            else {
                //query success
                response = (CommonResponse) nextResponse.transSuccessResult(response);
            }
        }
        return response;
    }


    /**
     * Turns each ApkInfo into a JSON object with appName, packageName, versionCode and
     * versionName, and sends the whole array as one string in the "content" parameter.
     */
    public CommonResponse<List<NewAppInfo>> queryNewAppInfos(List<ApkInfo> apkInfoList) {
        CommonResponse<List<NewAppInfo>> response = new CommonResponse<>();
        NewAppInfoRequest request = new NewAppInfoRequest(OtaAgentPolicy.sCx, response);
        // A failure while building the JSON is only printed and run still executes the request. If
        // the failure came before addParam, the request goes out without the content parameter.
        try {
            JSONArray sendArray = new JSONArray();
            for (ApkInfo info : apkInfoList) {
                JSONObject object = new JSONObject();
                object.put("appName", info.getAppName());
                object.put("packageName", info.getPackageName());
                object.put("versionCode", info.getVersionCode());
                object.put("versionName", info.getVersionName());
                sendArray.put(object);
            }
            request.addParam("content", sendArray.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return (CommonResponse) run(request);
    }

    public Dispatcher getDispatcher() {
        return Dispatcher.getDispatcher();
    }


    /**
     * Sends all given task records in one report request. The typed result carries no payload,
     * only the request's status.
     */
    public CommonResponse<Void> reportStatus(List<TaskInfo> taskInfoList) {
        return (CommonResponse) run(new ReportRequest(OtaAgentPolicy.sCx, new CommonResponse<Void>()).setTaskInfos(taskInfoList));
    }


    public CommonResponse<List<String>> getLocalPackageNames() {
        return (CommonResponse) run(new PackageNamesRequest(OtaAgentPolicy.sCx, new CommonResponse<List<String>>()));
    }


    /**
     * Follows the same two steps as checkAllApp, but includes only this app's own package, and
     * only if the server's package list contains it.
     */
    public CommonResponse<NewAppInfo> querySelfAppInfo() {
        NewAppInfo selfAppInfo = null;
        CommonResponse<NewAppInfo> response = new CommonResponse<>();
        //get packageName
        CommonResponse<List<String>> preResponse = getLocalPackageNames();
        if (!preResponse.isOK)
            response = (CommonResponse) preResponse.transErrorResult(response);
        else if (preResponse.getResult() == null || preResponse.getResult().size() <= 0) {
            // Returns null here too when the package list is null or empty.
            response = null;
        } else {
            List<String> localPackageNames = preResponse.getResult();
            String selfPackageName = OtaAgentPolicy.sCx.getPackageName();
            List<ApkInfo> list = new ArrayList<>();
            // If the server list does not contain this app's package, the list stays empty and an
            // empty JSON array is still sent.
            for (String pn : localPackageNames) {
                if (pn.equals(selfPackageName)) {
                    ApkInfo apkInfo = new LocalApkInfoGenerator().genlocalApkInfo(pn);
                    list.add(apkInfo);
                }
            }
            // query self
            CommonResponse<List<NewAppInfo>> nextResponse = queryNewAppInfos(list);
            if (!nextResponse.isOK)
                response = (CommonResponse) nextResponse.transErrorResult(response);
            else {
                //query success
                List<NewAppInfo> newAppInfoList = nextResponse.getResult();
                // Scans the result for this app's package; if several entries match, the last one
                // wins.
                for (NewAppInfo newAppInfo : newAppInfoList) {
                    if (OtaAgentPolicy.sCx.getPackageName().equals(newAppInfo.getPackageName())) {
                        selfAppInfo = newAppInfo;
                    }
                }
                // When no entry matches, no result is set on the returned response.
                if (selfAppInfo != null) {
                    response.setResult(selfAppInfo);
                } else {
                    nextResponse.isOK = false;
                }
            }
        }
        return response;
    }


}
