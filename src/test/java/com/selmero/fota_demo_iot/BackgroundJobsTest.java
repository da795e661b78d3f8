/*
 * Drives the app's background jobs through the paths a car takes without a user: the SDK's version
 * check, OtaService starts captured by Robolectric and replayed into a freshly built service,
 * broadcasts and manifest receivers, and restarts of the Application as a new process. The helpers
 * build on each other. check feeds the app's new-version listener, started pulls the wanted
 * OtaService start out of the queue, run executes it, and downloaded chains these on Wi-Fi until
 * the download has finished. State lives in singletons shared across tests (OtaStatusMgr, SPFTool,
 * AppConfig, ShadowRecoverySystem.installed), so tests clear or restore what they count or change.
 */
package com.selmero.fota_demo_iot;

import static com.selmero.fota_demo_iot.AppTestSupport.idleUntil;
import static com.selmero.iot_libs.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.selmero.download.DownloadQueue;
import com.selmero.fota_demo_iot.data.config.AppConfig;
import com.selmero.fota_demo_iot.data.db.ClientDb;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.fota_demo_iot.service.OtaService;
import com.selmero.fota_demo_iot.ui.activity.NoticeActivity;
import com.selmero.fota_demo_iot.utils.ActivityStack;
import com.selmero.fota_demo_iot.view.activity.CarActivity;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.utils.SPFTool;
import com.selmero.stub.device.ShadowRecoverySystem;
import com.selmero.stub.server.UpdateServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 10 to 13 (notices, after the reboot, background dispatchers, USB disk) as broadcasts,
 * intents and the SDK's new-version listener reach the app. The stand-in's release here asks for a
 * forced download on Wi-Fi only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestSupport.TestApp.class)
public class BackgroundJobsTest {
    /**
     * The actions OtaService is started with; started matches captured intents against them.
     */
    private static final String DOWNLOAD = "action_com_selmero_download_task", INSTALL = "action_com_selmero_install_task";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // A private copy of the sample data, so the edited server.json leaves the shared sample
        // directory that other test classes use untouched.
        File data = Files.createTempDirectory("server-data").toFile(), sample = new File("stubs/server/data");
        Files.copy(new File(sample, "hu0100_1.0.0-1.1.0.zip").toPath(), new File(data, "hu0100_1.0.0-1.1.0.zip").toPath());
        // Turns every quoted "optional" into "required" and adds download_forceDownload true right
        // after it, which makes the release a forced one. Only the one package file is copied
        // beside it.
        Files.write(new File(data, "server.json").toPath(), new String(Files.readAllBytes(new File(sample, "server.json").toPath()), "UTF-8")
                .replace("\"optional\"", "\"required\", \"download_forceDownload\": \"true\"").getBytes("UTF-8"));
        // Set directly on the shared field, so TestApp boots the app against this server rather
        // than one from startServer.
        AppTestSupport.server = new UpdateServer(data, Files.createTempDirectory("server-out").toFile()).start(0);
    }

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    private void network(int type) {
        // A connected network of the given type, as the connectivity checks in the app and the SDK
        // read it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * A check as the periodic trigger makes it: new versions go to the app's listener.
     */
    private void check() throws Exception {
        // Awaiting before and after keeps this check apart from SDK work left over from earlier
        // steps and lets its result reach the listener before the caller looks.
        await();
        OtaAgentPolicy.checkVersion().enqueue(null);
        await();
    }

    /**
     * The next start of OtaService with this action (other starts dropped), or null.
     */
    private Intent started(String action) {
        // Drains the queue of started services up to the first match, so starts with other actions
        // before it are lost. With an action that never matches, it empties the queue.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private void run(Intent serviceStart) {
        // A new OtaService for each start, fed the captured intent with flags 0 and start id 1.
        // Nothing stops the service afterwards.
        Robolectric.buildService(OtaService.class, serviceStart).create().startCommand(0, 1);
    }

    /**
     * On Wi-Fi, with no screen showing, a check downloads the forced update in the background.
     */
    private Intent downloaded() throws Exception {
        // On Wi-Fi the check starts the forced download itself. The captured start is then run,
        // and the wait lasts until OtaStatusMgr reports DOWNLOAD_FINISHED.
        network(ConnectivityManager.TYPE_WIFI);
        check();
        Intent download = started(DOWNLOAD);
        run(download);
        idleUntil(() -> OtaStatusMgr.getInstance().getCurStatus() == OtaStatus.DOWNLOAD_FINISHED);
        return download;
    }

    private void broadcast(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to registered receivers before the SDK's
        // work is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        await();
    }

    /**
     * To the receivers the manifest declares for it (Robolectric registers them without data).
     */
    private void deliver(Intent intent) throws Exception {
        // Receivers are created by class name and called directly with the intent, so its data,
        // such as a file URI, reaches them whole.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        await();
    }

    private List<String> notice(Intent intent, String tip) throws Exception {
        return AppTestSupport.see(Robolectric.buildActivity(NoticeActivity.class, intent).setup().get(), tip);
    }

    private String notification() {
        // Reads the notification posted under id 1 and joins its text with the short class name of
        // the screen its tap opens, for example the tips text followed by "
        // .view.activity.CarActivity".
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n.extras.getString(Notification.EXTRA_TEXT) + " " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName();
    }

    @Test
    public void noticesOfANewVersion() throws Exception {
        // Off Wi-Fi the forced download waits; the user is told in the status bar,
        network(ConnectivityManager.TYPE_MOBILE);
        check();
        // The notification's tap opens CarActivity, not the notice screen.
        assertEquals(app.getString(R.string.notify_tips) + " .view.activity.CarActivity", notification());
        // or on the notice screen, over no screen of the app (the notice included).
        AppConfig.getInstance().noticeMode = AppConfig.NoticeMode.DIALOG_NOTIFY.getValue();
        // finally puts STATUS_BAR_NOTIFY back even when an assertion fails, because AppConfig is a
        // singleton that later tests share.
        try {
            check();
            // In dialog mode the listener starts NoticeActivity; building that activity shows the
            // tips.
            notice(shadowOf(app).getNextStartedActivity(), app.getString(R.string.notify_tips));
            check();
            // A second check while the notice is up starts no further activity.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            AppConfig.getInstance().noticeMode = AppConfig.NoticeMode.STATUS_BAR_NOTIFY.getValue();
        }
        Intent intent = new Intent(app, NoticeActivity.class);
        // The same intent is reused: putExtra overwrites notice_type, here 2, whose notice offers
        // an OK button.
        assertTrue(notice(intent.putExtra("notice_type", 2), app.getString(R.string.tips_update_normal)).contains("OK"));
        // The forced countdown has no OK and closes the app's screens at 0.
        assertFalse(notice(intent.putExtra("notice_type", 3), app.getString(R.string.tips_update_prompt) + " 0").contains("OK"));
        // The countdown reaching 0 finishes every tracked screen, so ActivityStack's map ends up
        // empty.
        idleUntil(ActivityStack.activityMap::isEmpty);
    }

    /**
     * The car restarts at this version, the services started before it dropped.
     */
    private void restart(String version) throws Exception {
        // No action equals "none", so this drains every pending start; starts queued before the
        // restart cannot pass as ones made after it.
        started("none");
        ((AppTestSupport.TestApp) app).restart(version);
        await();
    }

    @Test
    public void rebootIntoTheNewVersionReportsAndNotifies() throws Exception {
        // installed is static and collects every package handed to recovery, so it is cleared
        // before installs are counted.
        ShadowRecoverySystem.installed.clear();
        downloaded();
        // UPGRADE_UI as the type mimics a user-started install. The start is then captured and run
        // like any other.
        OtaService.startAction(INSTALL, "UPGRADE_UI");
        run(started(INSTALL));
        await();
        assertEquals(1, ShadowRecoverySystem.installed.size());
        // Back from recovery at 1.1.0, a new process starts the app again.
        restart("1.1.0");
        // Looks at the newest reportUpgradeResult, which is the one sent by the boot at 1.1.0.
        List<JSONObject> reports = AppTestSupport.server.received("reportUpgradeResult");
        assertEquals("1", reports.get(reports.size() - 1).get("updateStatus"));
        // The rebooted app starts the notice screen with the update success text.
        notice(shadowOf(app).getNextStartedActivity(), app.getString(R.string.update_success));
    }

    @Test
    public void newVersionForcesTheDownloadThenTheInstall() throws Exception {
        ShadowRecoverySystem.installed.clear();
        // A download the app starts on its own in the background carries type DOWNLOAD_AUTO.
        assertEquals("DOWNLOAD_AUTO", downloaded().getStringExtra("type"));
        // The SDK's check refuses a downloaded state (1010), so the listener is called as it would be.
        List<VersionInfo> found = Collections.singletonList(OtaAgentPolicy.getOtaEntityController().getMainEntity().getVersionInfo());
        FotaParamController.getInstance().newVersionListener.onNewVersion(found);
        // With silent update off, a downloaded forced update only notifies, with the normal update
        // tips.
        assertEquals(app.getString(R.string.tips_update_normal) + " .view.activity.CarActivity", notification());
        // With sp_ota_silent_update on, the same version makes the app start the install itself,
        // with type UPGRADE_FORCE.
        SPFTool.putBoolean("sp_ota_silent_update", true);
        FotaParamController.getInstance().newVersionListener.onNewVersion(found);
        Intent install = started(INSTALL);
        assertEquals("UPGRADE_FORCE", install.getStringExtra("type"));
        run(install);
        await();
        assertEquals(1, ShadowRecoverySystem.installed.size());
    }

    @Test
    public void networkBackRetriesAFailedForcedDownloadUpToThreeTimes() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        check();
        started(DOWNLOAD);
        // Marks the download failed without running it, so the retry path below finds a failed
        // forced download.
        OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.DOWNLOAD_FAILED);
        // The ClientDb DAO holds the download attempt count that the retry reads.
        ClientDb.ClientDao dao = ((App) app).getProvider().getProvider().getNamed(ClientDb.class, ClientDb.TAG).getClientDao();
        // Two rounds. At 3 attempts a network change starts the download again; at 4 it does not,
        // so 3 is the last count that retries.
        for (int times = 3; times <= 4; times++) {
            dao.setDownloadTimes(times);
            broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // started also empties the queue, so each round sees only its own start.
            assertEquals(times <= 3, started(DOWNLOAD) != null);
        }
    }

    @Test
    public void wifiLostWhileDownloadingPausesAndAsksTheScreen() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        CarActivity activity = AppTestSupport.launch();
        check();
        // The server is slowed while the network switches and set back to 0 before the wait for
        // the pause.
        AppTestSupport.server.filePace = 1000;
        OtaService.startAction(DOWNLOAD, "DOWNLOAD_UI");
        run(started(DOWNLOAD));
        // Waits until the DownloadQueue is running before switching to mobile data.
        idleUntil(DownloadQueue.getInstance()::isRunning);
        network(ConnectivityManager.TYPE_MOBILE);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With the screen open, the app asks there with the Wi-Fi-only tip rather than deciding
        // alone.
        idleUntil(() -> AppTestSupport.dialogTexts().contains(activity.getString(R.string.tips_only_wifi_download)));
        AppTestSupport.server.filePace = 0;
        idleUntil(() -> OtaStatusMgr.getInstance().getCurStatus() == OtaStatus.DOWNLOAD_PAUSE);
    }

    @Test
    public void bootCompletedAfterARestartInstallsAForcedUpdate() throws Exception {
        ShadowRecoverySystem.installed.clear();
        downloaded();
        // Silent update is turned on before the restart, so the boot broadcast installs without
        // asking.
        SPFTool.putBoolean("sp_ota_silent_update", true);
        // Restarts still at 1.0.0: nothing was installed, so the downloaded package is still
        // pending.
        restart("1.0.0");
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] install = new Intent[1];
        // The lambda cannot assign a local, so a one-element array carries the found start out.
        // Each poll drains the queue again.
        idleUntil(() -> (install[0] = started(INSTALL)) != null);
        assertEquals("UPGRADE_FORCE", install[0].getStringExtra("type"));
        run(install[0]);
        await();
        assertEquals(1, ShadowRecoverySystem.installed.size());
        // After the forced install, the status bar shows the update prompt, which opens
        // CarActivity.
        assertEquals(app.getString(R.string.tips_update_prompt) + " .view.activity.CarActivity", notification());
    }

    @Test
    public void usbDiskPathIsRecorded() throws Exception {
        // action, path, recorded path: the internal storage is no USB disk
        String[] events = {Intent.ACTION_MEDIA_MOUNTED, "/mnt/usb1", "/mnt/usb1", Intent.ACTION_MEDIA_MOUNTED,
                "/storage/emulated/0", "/mnt/usb1", Intent.ACTION_MEDIA_UNMOUNTED, "/mnt/usb1", ""};
        // Triples of action, mounted path and expected stored path. Mounting /mnt/usb1 stores it,
        // mounting internal storage keeps it, and unmounting leaves an empty string.
        for (int i = 0; i < events.length; i += 3) {
            deliver(new Intent(events[i], Uri.parse("file://" + events[i + 1])));
            // The key is read with a null default, so the last triple passes only if the unmount
            // stores "" rather than removing the key.
            assertEquals(events[i + 2], SPFTool.getString("key_usb_disk_path", null));
        }
    }
}
