/*
 * Covers OtaAgentPolicy's setup and persistence under Robolectric. It checks what commit applies,
 * what a simulated process restart keeps in the database and preferences, and how the saved OTA
 * status is settled on the next start. It also covers how status gates refuse calls, where
 * policies come from, and how uncaught exceptions are chained. Each test goes through
 * SdkTestSupport: restart drops the SDK's singletons but keeps storage, setDevice sets the
 * ro.fota.* properties, and commit builds the config the app's way and waits for the SDK's tasks.
 * setUp restarts first so the Dispatcher counts tasks before any commit.
 */
package com.selmero.iot_libs;

import static com.selmero.iot_libs.SdkTestSupport.commit;
import static com.selmero.iot_libs.SdkTestSupport.restart;
import static com.selmero.iot_libs.data.constant.OtaConstants.PolicyType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selmero.iot_libs.data.db.FotaDbManager;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.engine.security.ChainingExceptionHandler;
import com.selmero.iot_libs.interact.callback.ICheckVersionCallback;
import com.selmero.iot_libs.interact.callback.IDownSimpleListener;
import com.selmero.iot_libs.interact.callback.InstallListener;
import com.selmero.iot_libs.service.ClientTrigger;
import com.selmero.iot_libs.utils.ConfigWriter;
import com.selmero.stub.server.UpdateServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtaAgentPolicyTest {
    /**
     * VERSION is a check response for 2.0 of 1000 bytes. Its policies require Wi-Fi, turn forced
     * install off, force the reboot update and set a 02:00-04:00 install window. Tests feed it in
     * through DataManager.setVersionInfo.
     */
    private static final String PID = "p1", SECRET = "s1", VERSION = "{\"data\":{\"versionName\":\"2.0\",\"fileSize\":1000,"
            + "\"policies\":{\"download_wifi\":\"required\",\"install_force\":\"false\",\"install_rebootForce\":\"true\","
            + "\"install_forceTime\":\"02:00-04:00\"}}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final OtaStatusMgr status = OtaStatusMgr.getInstance();

    @Before
    public void setUp() throws Exception {
        restart();
        SdkTestSupport.setDevice("1.0", "M1");
    }

    @Test
    public void commitAppliesSettingsAndRestartRestoresState() throws Exception {
        // a fresh head unit that learns its product from the update server stand-in
        UpdateServer server = new UpdateServer(new File("stubs/server/data"), Files.createTempDirectory("server-out").toFile()).start(0);
        ShadowSystemProperties.override("ro.fota.server", server.url());
        SdkTestSupport.setDevice("1.0.0", "HU_0100");
        // With null ids the product is taken from the UpdateServer. The device key joins the oem,
        // device, platform and type properties, e.g. oem_HU_0100_plat_car. mid, reportLog and
        // keepConnect come from SdkTestSupport.builder.
        OtaEntity e = commit(null, null);
        FotaParamController.FotaParams params = OtaAgentPolicy.getParamsController().getParams();
        assertEquals("mid-1 true false 1.0.0 oem_HU_0100_plat_car", params.mid + " " + params.reportLog + " " + params.keepConnect + " "
                + e.getDeviceInfo().version + " " + e.getDeviceInfo().getDeviceKey());
        assertEquals(ClientTrigger.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // obtain the product, register, product settings, check and download
        e.getPolicyManager().getPolicyConfig().request_battery(false);
        try {
            // The battery request was turned off just above, so check and download do not hinge on
            // the battery level; policiesFromParserElseServerElseDefault shows isBatteryEnough
            // true at level 10 once it is off.
            OtaAgentPolicy.checkVersion().enqueue(null);
            SdkTestSupport.await();
            // executed runs the download on this thread, so the package is on disk before finally
            // stops the server.
            OtaAgentPolicy.download().executed(new IDownSimpleListener() {
            }, false);
        } finally {
            server.stop();
        }
        // ConfigWriter then stores product settings for pid that differ from the defaults. After
        // the restart the entity reports snVerify 1 and usePush true from them.
        String pid = e.getProductInfo().productId, deviceId = e.getRegisterInfo().deviceId;
        // settings that differ from the defaults (the stand-in's product asks for no SN check)
        ConfigWriter.write(pid, "{\"data\":{\"snVerify\":1,\"mqttStatus\":1}}");

        // init alone, without commit, already restores the saved status and the mid from storage.
        restart();
        OtaAgentPolicy.init(app);
        assertEquals("DOWNLOAD_FINISHED mid-1", status.getCurStatus() + " " + OtaAgentPolicy.getParamsController().getParams().mid);
        e = commit(null, null);
        // The server is stopped by now, so the product, the device id, the checked version 1.1.0
        // and download status 2 can only come back from storage.
        assertEquals(pid + " " + deviceId + " 1.1.0 2 1 true DOWNLOAD_FINISHED", e.getProductInfo().productId + " " + e.getRegisterInfo().deviceId
                + " " + e.getVersionInfo().versionName + " " + e.getDownloadStatus() + " " + e.getProductInfo().snVerify
                + " " + e.getProductInfo().usePush() + " " + status.getCurStatus());
    }

    @Test
    public void restartEndsInterruptedWork() throws Exception {
        // status saved -> statuses the next start writes (RebootTask ends UPGRADE_PAUSE in IDLE);
        // the last one saved 73 hours before
        String[][] cases = {{"DOWNLOADING", "[DOWNLOAD_FAILED]"}, {"CHECKING", "[IDLE]"},
                {"UPGRADING", "[UPGRADE_PAUSE, IDLE]"}, {"DOWNLOAD_FINISHED", "[IDLE]"}};
        // The SDK's preferences file. The listener below records every value written to
        // key_ota_status during the next start.
        SharedPreferences sp = app.getSharedPreferences("fota_spf", 0);
        for (String[] c : cases) {
            OtaEntity e = commit(PID, SECRET);
            DataManager.getInstance().setVersionInfo(e, VERSION);
            DataManager.getInstance().setDownloadStatus(PID, 1);
            status.refreshOtaStatus(OtaStatus.valueOf(c[0]));
            // c == cases[3] compares rows by identity, so only the DOWNLOAD_FINISHED row is saved
            // 73 hours back. The others are saved 71 hours back: 71 × 3,600,000 = 255,600,000 ms.
            status.saveOtaStatusSaveTime(System.currentTimeMillis() - (c == cases[3] ? 73 : 71) * 3600_000L);
            // The restart makes the commit below the next start, which reads the saved status and
            // its time.
            restart();
            final List<String> seen = new ArrayList<>();
            SharedPreferences.OnSharedPreferenceChangeListener l = (p, k) -> {
                if ("key_ota_status".equals(k)) seen.add(p.getString(k, null));
            };
            // The listener is registered only around the commit, so the list holds exactly the
            // statuses that start writes. Every case also expects download status 3 afterwards.
            sp.registerOnSharedPreferenceChangeListener(l);
            e = commit(PID, SECRET);
            sp.unregisterOnSharedPreferenceChangeListener(l);
            assertEquals(c[1] + " 3", seen + " " + e.getDownloadStatus());
            // Restarting again lets the next case commit into a fresh process.
            restart();
        }
    }

    @Test
    public void restartWithOtherDeviceOrLearntProduct() throws Exception {
        commit(PID, SECRET);
        // Stores device credentials for PID, so there is a registration for the model change to
        // affect.
        FotaDbManager.getInstance().updateDeviceCredentials(PID, "dev", "sec");
        status.refreshOtaStatus(OtaStatus.DOWNLOAD_FINISHED);
        restart();
        // The next start sees a different models value. The commit below then finds the
        // registration invalid and the status back at IDLE instead of DOWNLOAD_FINISHED.
        SdkTestSupport.setDevice("1.0", "M2");
        OtaEntity e = commit(PID, SECRET);
        assertEquals("false  IDLE", e.getRegisterInfo().isValid() + " "
                + FotaDbManager.getInstance().getDeviceCredentials(PID).deviceId + " " + status.getCurStatus());
        // the config names no product: the one obtained from the server is kept in preferences
        DataManager.getInstance().setProductIdAndSecret(PID, SECRET);
        // New credentials are stored under the kept product id, and the commit with null ids must
        // find both after the restart.
        FotaDbManager.getInstance().updateDeviceCredentials(PID, "dev2", "sec2");
        restart();
        e = commit(null, null);
        assertEquals(PID + " dev2", e.getProductInfo().productId + " " + e.getRegisterInfo().deviceId);
        // assertSame shows that getPolicy(PID) hands back the main entity's own PolicyManager
        // instance.
        assertSame(e.getPolicyManager(), OtaAgentPolicy.getPolicy(PID));
    }

    @Test
    public void statusGatesRefuseCallsOutOfTurn() throws Exception {
        commit(PID, SECRET);
        // The list is synchronized because the failure callbacks may run on the Dispatcher's
        // threads.
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        OtaAgentPolicy.download().executed(new IDownSimpleListener() {
            public void onFailed(String productId, int errorCode) {
                codes.add(errorCode);
            }
        }, false);
        OtaAgentPolicy.update().install(PID, new InstallListener() {
            public void onSuccess() {
                codes.add(0);
            }

            public void onFailed(int code) {
                codes.add(code);
            }

            public void onProgress(int progress, int subProgress) {
            }
        });
        // Only the check is made after the status is set to DOWNLOADING. The download and install
        // above are made in whatever status the commit left.
        status.refreshOtaStatus(OtaStatus.DOWNLOADING);
        OtaAgentPolicy.checkVersion().enqueue(new ICheckVersionCallback() {
            public void onCheckFail(int code) {
                codes.add(code);
            }

            public void onCheckSuccess(List<VersionInfo> versionInfos) {
                codes.add(0);
            }
        });
        SdkTestSupport.await();
        // All three calls are refused with 1010, and none of them changes the status.
        assertEquals("[1010, 1010, 1010] DOWNLOADING", codes + " " + status.getCurStatus());
    }

    @Test
    public void policiesFromParserElseServerElseDefault() throws Exception {
        OtaEntity e = commit(PID, SECRET);
        PolicyManager policy = OtaAgentPolicy.getPolicy(PID);
        // The field is set straight on the config, before any version info exists.
        policy.getPolicyConfig().install_force = true;
        // A sticky battery broadcast at level 10 makes isBatteryEnough read a low level and return
        // false while the battery is still requested.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
        assertEquals("false false true true false", policy.isRequestWifi() + " " + policy.isDownloadForce() + " "
                + policy.isForceInstall() + " " + policy.isRebootUpdateForce() + " " + policy.isBatteryEnough(app));

        // The server policies arrive with VERSION, and Wi-Fi becomes required. Force install stays
        // true even though the server sends install_force false. The 1000-byte package fits in the
        // 400 MB SdkTestSupport registers, and the install window starts at 02:00.
        DataManager.getInstance().setVersionInfo(e, VERSION);
        assertEquals("true false true true 02:00", policy.isRequestWifi() + " " + policy.isForceInstall() + " "
                + policy.isRebootUpdateForce() + " " + policy.isStorageSpaceEnough(e.getFilePath()) + " "
                + new SimpleDateFormat("HH:mm").format(policy.getForceInstallTime().first));

        // the app's parsers, registered as FotaInitTask registers them
        OtaAgentPolicy.getOtaEntityController().getMainEntity().getPolicyManager().getPolicyConfig()
                .request_battery(false)
                .parsePolicyYourself(TYPE_DOWNLOAD_FORCE, () -> true)
                .parsePolicyYourself(TYPE_DOWNLOAD_REQUEST_WIFI, () -> false)
                .parsePolicyYourself(TYPE_INSTALL_FORCE, () -> true);
        // Registered parsers beat the server: download force is true, and Wi-Fi is false despite
        // download_wifi being required. With the battery request off, isBatteryEnough is true even
        // at level 10.
        assertEquals("true false true true", policy.isDownloadForce() + " " + policy.isRequestWifi() + " "
                + policy.isForceInstall() + " " + policy.isBatteryEnough(app));
    }

    @Test
    public void uncaughtExceptionLeavesATraceLogAndReachesThePreviousHandler() throws Exception {
        final List<Throwable> previous = new ArrayList<>();
        // The JVM-wide default handler is swapped for one that records, and finally restores the
        // original so later tests keep it.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        try {
            // The recording handler is already in place when this commit installs
            // ChainingExceptionHandler, so that is the handler the crash must reach.
            commit(SdkTestSupport.builder(PID, SECRET).showTrace(true).setUncaughtExceptionHandler(ChainingExceptionHandler.getInstance()));
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crash.start();
            // The uncaught handler runs on the crashing thread before it ends, so after join both
            // the trace log and the recorded exception are in place.
            crash.join();
            assertEquals("crash", previous.get(0).getMessage());
            assertTrue(new File(app.getFilesDir(), "fota_log/trace.log").length() > 0);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
