/*
 * Runs the SDK's network jobs end to end against an UpdateServer serving the files under
 * stubs/server/data: check, register, download, install, reports, SOTA, MQTT push and the periodic
 * alarm. Each test starts from a restarted SDK, an empty ShadowRecoverySystem install list, a
 * fresh server on a free port named in ro.fota.server, and a device at 1.0.0 of model HU_0100. The
 * helpers build on each other: checked commits and checks, downloaded adds a synchronous download
 * checked by MD5, and last waits for the SDK's tasks before reading what the server received.
 * Callbacks append to events, which is synchronized because they arrive on worker threads.
 */
package com.selmero.iot_libs;

import static com.selmero.iot_libs.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.selmero.iot_libs.data.constant.OtaConstants;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.local.SotaConfig;
import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.core.RebootUpdateSave;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.report.LogManager;
import com.selmero.iot_libs.engine.sota.task.SotaReportTask;
import com.selmero.iot_libs.interact.callback.ICheckVersionCallback;
import com.selmero.iot_libs.interact.callback.IDownSimpleListener;
import com.selmero.iot_libs.interact.callback.IRebootUpgradeCallBack;
import com.selmero.iot_libs.interact.callback.IUpdateAgent;
import com.selmero.iot_libs.interact.callback.InstallListener;
import com.selmero.iot_libs.interact.callback.sota.DownloadListener;
import com.selmero.iot_libs.service.ClientTrigger;
import com.selmero.stub.device.ShadowRecoverySystem;
import com.selmero.stub.server.UpdateServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The SDK's server jobs, through OtaAgentPolicy against the update server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerJobsTest {
    /**
     * The package the server offers to HU_0100. Downloads are compared with it by MD5, and reports
     * with its length.
     */
    private static final File PKG = new File("stubs/server/data/hu0100_1.0.0-1.1.0.zip");
    /**
     * The product id the server hands to an HU_0100 device. Tests commit with null ids and expect
     * this id back.
     */
    private static final String PID = "1550100001";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private UpdateServer server;
    /**
     * The last check result: an Integer code from onCheckFail, or the first VersionInfo from
     * onCheckSuccess.
     */
    private Object checked;

    private final IDownSimpleListener downloads = new IDownSimpleListener() {
        @Override
        public void onDownloadProgress(String productId, long currProgress, long total, int percent) {
            events.add("progress");
            // Cancels at the first progress only when the server has been slowed with filePace. So
            // cancelPausesTheDownload stops mid-transfer, while the other tests run to completion.
            if (server.filePace > 0) {
                OtaAgentPolicy.download().downloadCancel();
            }
        }

        @Override
        public void onFinished(List<String> succList, Map<String, Integer> failedList) {
            events.add("finished " + succList + failedList);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    private final InstallListener installs = new InstallListener() {
        public void onSuccess() {
            events.add("installed");
        }

        public void onFailed(int status) {
            events.add("install failed " + status);
        }

        public void onProgress(int progress, int subProgress) {
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.restart();
        // installed is static on the shadow, so it is cleared to keep one test's installs out of
        // the next.
        ShadowRecoverySystem.installed.clear();
        serve();
        SdkTestSupport.setDevice("1.0.0", "HU_0100");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve() throws Exception {
        // Output goes under the per-test temporary folder. Each new server listens on a new port,
        // so the property is rewritten every time.
        server = new UpdateServer(PKG.getParentFile(), new File(tmp.getRoot(), "out")).start(0);
        ShadowSystemProperties.override("ro.fota.server", server.url());
    }

    private Object check() throws Exception {
        OtaAgentPolicy.checkVersion().enqueue(new ICheckVersionCallback() {
            public void onCheckFail(int code) {
                checked = code;
            }

            public void onCheckSuccess(List<VersionInfo> versionInfos) {
                checked = versionInfos.get(0);
            }
        });
        // await runs the callback posted to the main looper, so checked holds this check's result
        // when it is returned.
        await();
        return checked;
    }

    /**
     * A fresh device, committed as the app does (battery not asked), with the new version checked.
     */
    private OtaEntity checked() throws Exception {
        // With null ids the product is obtained from the server. Turning off the battery request
        // keeps checks and downloads from hinging on the battery level.
        SdkTestSupport.commit(null, null).getPolicyManager().getPolicyConfig().request_battery(false);
        assertTrue(check() instanceof VersionInfo);
        return OtaAgentPolicy.getOtaEntityController().getMainEntity();
    }

    private OtaEntity downloaded() throws Exception {
        OtaEntity entity = checked();
        // executed with false runs on this thread, so the file is complete for the MD5 comparison.
        // events is then cleared, so each test sees only its own events.
        OtaAgentPolicy.download().executed(downloads, false);
        assertEquals(md5(PKG), md5(new File(entity.getFilePath())));
        events.clear();
        return entity;
    }

    private static String md5(File file) throws Exception {
        // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 digits. A digest
        // whose first byte is 0x0a still prints as 32 digits starting with 0a.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
    }

    private JSONObject last(String kind) throws Exception {
        // Reports are sent in the background, so the SDK's tasks are awaited first. get throws if
        // the server has received nothing of that kind.
        await();
        List<JSONObject> received = server.received(kind);
        return received.get(received.size() - 1);
    }

    @Test
    public void checkVersionObtainsRegistersAndPicksTheUpdateByVersion() throws Exception {
        // With the server stopped, the first check fails with 3003.
        server.stop();
        SdkTestSupport.commit(null, null);
        assertEquals(3003, check());

        // A new process and a new server on another port, with the properties rewritten by serve.
        SdkTestSupport.restart();
        serve();
        OtaEntity entity = SdkTestSupport.commit(null, null);
        VersionInfo info = (VersionInfo) check();
        assertEquals("1.1.0 hu0100-1.1.0-d1 " + PKG.length() + " " + md5(PKG),
                info.versionName + " " + info.deltaID + " " + info.fileSize + " " + info.md5sum);
        // The register request carries the product id, the builder's mid, and the device id the
        // entity keeps.
        JSONObject device = last("register");
        assertEquals(PID + " " + SdkTestSupport.MID + " " + entity.getRegisterInfo().deviceId,
                device.get("productId") + " " + device.get("mid") + " " + device.get("deviceId"));
        // The check sent the installed 1.0.0, and the product settings were asked for exactly
        // once.
        assertEquals("1.0.0 1", last("checkVersion").get("version") + " " + server.received("productSettingInfo").size());

        // The server stays the same, so counts accumulate. After the restart the device reports
        // 1.1.0 and the check fails with 8003; register is still counted once, since the
        // registration survives the restart.
        SdkTestSupport.restart();
        SdkTestSupport.setDevice("1.1.0", "HU_0100");
        SdkTestSupport.commit(null, null);
        assertEquals(8003, check());
        assertEquals(1, server.received("register").size());
    }

    @Test
    public void productAskingForTheSnCheckIsRefused() throws Exception {
        // Model HU_0200 leads the check to end in 210.
        SdkTestSupport.setDevice("1.0.0", "HU_0200");
        SdkTestSupport.commit(null, null);
        assertEquals(210, check());
    }

    @Test
    public void downloadAllIsVerifiedAndReported() throws Exception {
        OtaEntity entity = checked();
        // enqueue downloads in the background, and await covers it.
        OtaAgentPolicy.download().enqueue(downloads);
        await();
        // The first event is a progress, and the last lists PID as succeeded with an empty failure
        // map.
        assertEquals("progress finished [" + PID + "]{}", events.get(0) + " " + events.get(events.size() - 1));
        assertEquals(md5(PKG), md5(new File(entity.getFilePath())));
        assertEquals(OtaStatus.DOWNLOAD_FINISHED, OtaStatusMgr.getInstance().getCurStatus());
        JSONObject report = last("reportDownResult");
        // The report gives downloadStatus 0, the delta id from the check, and the full package
        // length as downSize.
        assertEquals("0 hu0100-1.1.0-d1 " + PKG.length(), report.get("downloadStatus") + " " + report.get("deltaID") + " " + report.get("downSize"));
    }

    @Test
    public void cancelPausesTheDownload() throws Exception {
        OtaEntity entity = checked();
        // filePace 300 slows the server's file transfer, and the listener cancels at its first
        // progress. The download ends paused, with download status 4.
        server.filePace = 300;
        OtaAgentPolicy.download().enqueue(downloads);
        await();
        assertEquals("progress cancel", events.get(0) + " " + events.get(events.size() - 1));
        assertEquals(OtaStatus.DOWNLOAD_PAUSE, OtaStatusMgr.getInstance().getCurStatus());
        assertEquals(4, entity.getDownloadStatus());
        // a synchronous download, cancelled from another thread while it runs
        events.clear();
        // This listener does not cancel. The transfer is still slow, so it is still running when
        // the test thread cancels.
        Thread sync = new Thread(() -> OtaAgentPolicy.download().executed(new IDownSimpleListener() {
            @Override
            public void onDownloadProgress(String productId, long currProgress, long total, int percent) {
                events.add("progress");
            }
        }, false));
        sync.start();
        // Waits up to 10 s for the first progress before cancelling.
        for (long end = System.currentTimeMillis() + 10000; events.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // downloadCancel must return true here, while the synchronous download is in progress.
        assertTrue(OtaAgentPolicy.download().downloadCancel());
        sync.join(10000);
        await();
        assertEquals(OtaStatus.DOWNLOAD_PAUSE, OtaStatusMgr.getInstance().getCurStatus());
    }

    @Test
    public void singleProductDownload() throws Exception {
        OtaEntity entity = downloaded();
        // With the file removed, singleEnqueue must fetch it again. The server then holds two
        // download reports, one of them from downloaded().
        new File(entity.getFilePath()).delete();
        OtaAgentPolicy.download().singleEnqueue(PID, downloads);
        await();
        assertEquals(md5(PKG), md5(new File(entity.getFilePath())));
        assertEquals(2, server.received("reportDownResult").size());
    }

    @Test
    public void rebootInstallHandsThePackageToRecovery() throws Exception {
        OtaEntity entity = downloaded();
        OtaAgentPolicy.update().install(PID, installs);
        await();
        // The downloaded file is the only package handed to recovery, and the device reboots with
        // the reason "recovery".
        assertEquals(Collections.singletonList(new File(entity.getFilePath())), ShadowRecoverySystem.installed);
        assertEquals(Collections.singletonList("recovery"), shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getRebootReasons());
        // RebootUpdateSave keeps the version and delta id for the start after the reboot to
        // report; rebootTaskReportsTheNewVersion relies on them.
        assertEquals("1.1.0 hu0100-1.1.0-d1", RebootUpdateSave.getInstance().getVersionName(PID) + " " + RebootUpdateSave.getInstance().getDeltaId(PID));
    }

    @Test
    public void installByLocalFile() throws Exception {
        OtaEntity entity = checked();
        // The package is placed where a download would put it, then installed as 1.1.0 without a
        // download.
        Files.copy(PKG.toPath(), new File(entity.getFilePath()).toPath());
        OtaAgentPolicy.update().installByLocal("1.1.0", PID, installs);
        await();
        assertEquals(Collections.singletonList(new File(entity.getFilePath())), ShadowRecoverySystem.installed);
        assertEquals("1.1.0", RebootUpdateSave.getInstance().getVersionName(PID));
    }

    @Test
    public void customUpdateAgentReportsTheResultItIsGiven() throws Exception {
        downloaded();
        // The agent's returned status is what counts. The error callback must never fire, so
        // events ends as just [agent].
        OtaAgentPolicy.update().updateWithCustomAgent(Collections.singletonList(PID), new IUpdateAgent() {
            public OtaConstants.InstallStatus installPackage() {
                events.add("agent");
                return OtaConstants.InstallStatus.STATUS_SUCCESS;
            }
        }, new IRebootUpgradeCallBack() {
            public boolean rebootConditionPrepare() {
                return true;
            }

            public void onSuccess() {
            }

            public void onError(int errorCode) {
                events.add("error " + errorCode);
            }
        });
        assertEquals("1.1.0", RebootUpdateSave.getInstance().getVersionName(PID));
        // setUpdateResult sends the upgrade report, and its updateStatus arrives as the string
        // "1".
        OtaAgentPolicy.update().setUpdateResult(PID, true);
        assertEquals("1", last("reportUpgradeResult").get("updateStatus"));
        // Finishing all updates returns the status to IDLE.
        OtaAgentPolicy.update().setAllUpdateFinish();
        assertEquals(OtaStatus.IDLE, OtaStatusMgr.getInstance().getCurStatus());
        assertEquals("[agent]", events.toString());
    }

    @Test
    public void rebootTaskReportsTheNewVersion() throws Exception {
        OtaEntity entity = downloaded();
        OtaAgentPolicy.update().install(PID, installs);
        // The restart and the new 1.1.0 version act as the device coming back from recovery with
        // the install saved just before.
        SdkTestSupport.restart();
        SdkTestSupport.setDevice("1.1.0", "HU_0100");
        // The receiver is registered before commit, so it catches the result broadcast of that
        // start.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add("result " + intent.getBooleanExtra("key_fota_update_result", false));
            }
        }, new IntentFilter("action_fota_update_result"));
        // This start reports the update as 1 with the saved delta id, broadcasts a true result and
        // deletes the package.
        SdkTestSupport.commit(null, null);
        JSONObject report = last("reportUpgradeResult");
        assertEquals("1 hu0100-1.1.0-d1", report.get("updateStatus") + " " + report.get("deltaID"));
        assertTrue(events.contains("result true"));
        assertFalse(new File(entity.getFilePath()).exists());
    }

    @Test
    public void traceLogUploadIsStored() throws Exception {
        checked();
        // saveTraceLog writes the trace, and report uploads it. The server stores the upload and
        // gives its path as uploadFile.
        LogManager.getInstance().saveTraceLog();
        LogManager.getInstance().report();
        JSONObject log = last("reportErrorLog");
        assertEquals("trace " + SdkTestSupport.MID, log.get("errorType") + " " + log.get("mid"));
        // The stored upload must begin with "pid ".
        assertTrue(new String(Files.readAllBytes(new File(log.getString("uploadFile")).toPath()), "UTF-8").startsWith("pid "));
    }

    @Test
    public void sotaChecksDownloadsInstallsAndReportsApps() throws Exception {
        PackageInfo navi = new PackageInfo();
        navi.packageName = "com.selmero.navi";
        navi.versionCode = 3;
        // navi at versionCode 3 is installed next to the app itself.
        shadowOf(app.getPackageManager()).installPackage(navi);
        SotaConfig sota = new SotaConfig();
        sota.downloadApkDir = new File(app.getFilesDir(), "apks").getPath();
        // The APKs go into apks under the files directory.
        SdkTestSupport.commit(SdkTestSupport.builder(null, null).setSotaConfig(sota));
        // registers the device, as SOTA calls need
        check();
        // navi 3 is current; this app (1) has 2 on the server
        List<NewAppInfo> apps = SotaController.checkNewVersion().executed().getResult();
        // Only one app has an update: this app's own package, at versionCode 2.
        assertEquals("1 " + app.getPackageName() + " 2", apps.size() + " " + apps.get(0).getPackageName() + " " + apps.get(0).getVersionCode());
        // executed downloads on this thread. The single-success callback gives the saved path,
        // FOTA_1.1.apk in the APK directory.
        SotaController.download().addDLTasks(apps).executed(new DownloadListener() {
            @Override
            public void onSotaSingleSuccess(NewAppInfo info, String apkPath) {
                events.add(apkPath);
            }
        });
        assertEquals("[" + sota.downloadApkDir + "/FOTA_1.1.apk]", events.toString());
        assertEquals(md5(new File(PKG.getParentFile(), "fota_demo_iot-1.1.apk")), md5(new File(events.get(0))));
        // The SOTA report's content is a JSON array. Its first entry names FOTA with type 1 and
        // status 1, and the local report store is empty once it is sent.
        JSONObject report = new JSONArray(last("sota_report").getString("content")).getJSONObject(0);
        assertEquals("FOTA 1 1 0", report.get("appName") + " " + report.get("type") + " " + report.get("status") + " "
                + SotaReportTask.getInstance().querySize());

        // After a silent install, checkSelf does not report OK. After the restart, the next start
        // reports versionCode 2 with type 2 and status 1.
        SotaController.install().setNewApkInfo(apps.get(0)).setInstallSilent(true).executed();
        assertFalse(SotaController.checkSelf().executed().isOK);
        SdkTestSupport.restart();
        SdkTestSupport.commit(SdkTestSupport.builder(null, null).setSotaConfig(sota));
        report = new JSONArray(last("sota_report").getString("content")).getJSONObject(0);
        assertEquals("2 2 1", report.get("versionCode") + " " + report.get("type") + " " + report.get("status"));
    }

    @Test
    public void pushReachesTheAppAndIsAcknowledged() throws Exception {
        // The server's MQTT broker is named in ro.fota.mqtt before commit.
        ShadowSystemProperties.override("ro.fota.mqtt", server.startBroker().brokerUri());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("key_fota_notify"));
            }
        }, new IntentFilter("action_fota_notify"));
        // keepConnect is turned on over the usual builder settings.
        OtaEntity entity = SdkTestSupport.commit(SdkTestSupport.builder(null, null).setKeepConnect(true));
        // registers; the product's settings ask for push, so MQTT connects
        check();
        String push = "{\"msgType\":1,\"msgId\":\"m-1\"}";
        // Publishes the push for this product and device id. The loop below waits up to 10 s for
        // the SDK's notify acknowledgement to reach the server.
        assertTrue(server.publish(PID, entity.getRegisterInfo().deviceId, push));
        for (long end = System.currentTimeMillis() + 10000; server.received("notify").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The acknowledgement carries the push's msgId and the builder's mid, and the app gets the
        // push JSON unchanged in the broadcast.
        assertEquals("m-1 " + SdkTestSupport.MID, last("notify").get("msgId") + " " + last("notify").get("mid"));
        assertEquals("[" + push + "]", events.toString());
    }

    @Test
    public void alarmRunsACheckThatResetsThePeriod() throws Exception {
        SdkTestSupport.commit(null, null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
        long cycle = 7 * 24 * 3600 * 1000L;
        for (int checks = 1; checks <= 2; checks++) {
            // Taken before the alarm fires, so the next alarm must lie at least a cycle after this
            // point and at most a cycle after the check.
            long from = System.currentTimeMillis() + cycle;
            // the alarm starts ClientTrigger with its intent
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            List<Intent> started = shadowOf(app).getAllStartedServices();
            // The alarm only records a service start, so the service is built from the last
            // started intent and given a start command by hand, with flags 0 and startId 1.
            Robolectric.buildService(ClientTrigger.class, started.get(started.size() - 1)).create().startCommand(0, 1);
            await();
            // Each round's check adds one checkVersion request: 1 after the first round, 2 after
            // the second.
            assertEquals(checks, server.received("checkVersion").size());
            // a cycle from the check, not from the alarm that fired (it repeats a cycle after itself)
            long next = alarms.peekNextScheduledAlarm().triggerAtTime;
            assertTrue(next >= from && next <= System.currentTimeMillis() + cycle);
        }
    }
}
