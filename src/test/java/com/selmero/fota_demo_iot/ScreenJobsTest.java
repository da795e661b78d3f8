/*
 * Drives the main screen's check button through check, download, pause, continue and install
 * against the server, waiting on screen texts and dialogs. The one button's action follows the
 * update state, so clicked again it downloads, cancels, resumes or opens the upgrade choice. State
 * shared through statics (the boot version, the server's filePace and RxJava's scheduler handlers)
 * is reset in tearDown, and recovery's installed list is cleared in setUp. At110 picks the boot
 * version by setting AppTestSupport.version before TestApp's reset reads it.
 */
package com.selmero.fota_demo_iot;

import static com.selmero.fota_demo_iot.AppTestSupport.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.selmero.fota_demo_iot.utils.FileUtils;
import com.selmero.fota_demo_iot.view.activity.CarActivity;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.utils.SPFTool;
import com.selmero.stub.device.ShadowRecoverySystem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Jobs 2 to 5 from the main screen against the update-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestSupport.TestApp.class)
public class ScreenJobsTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The sample head unit already at the release's version.
     */
    public static class At110 extends AppTestSupport.TestApp {
        @Override
        protected void attachBaseContext(Context base) {
            // Set before calling up, because TestApp reads version inside its attachBaseContext.
            // tearDown restores 1.0.0.
            AppTestSupport.version = "1.1.0";
            super.attachBaseContext(base);
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        ShadowRecoverySystem.installed.clear();
    }

    @After
    public void tearDown() {
        AppTestSupport.version = "1.0.0";
        AppTestSupport.server.filePace = 0;
        // Drops the scheduler handlers a test installed, so a failed upgradeLaterThenNow does not
        // leave later tests on its TestScheduler.
        RxJavaPlugins.reset();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Location granted: the check shows the new version and its release notes.
     */
    private static CarActivity checked() throws Exception {
        // Granting location up front keeps the check from stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        CarActivity activity = AppTestSupport.launch();
        click(activity, R.id.bt_check);
        see(activity, "New version: 1.1.0");
        // The notes text is the tips string, a line break, then the release notes from the sample
        // server data.
        see(activity, activity.getString(R.string.new_version_tips) + "\nFaster start; navigation fixes.");
        see(activity, "Download");
        return activity;
    }

    private static void dialogShows(String text) throws Exception {
        AppTestSupport.idleUntil(() -> AppTestSupport.dialogTexts().contains(text));
    }

    /**
     * Waits for download progress past 0 % on screen.
     */
    private static void downloading(Activity activity) throws Exception {
        // Matches "Downloaded 37%" but not "Downloaded 0%": a first digit from 1 to 9, then any
        // digits.
        AppTestSupport.idleUntil(() -> StartTest.texts(activity, "Cancel download").stream().anyMatch(t -> t.matches("Downloaded [1-9]\\d*%")));
    }

    /**
     * Waits for the finished download's footer; the package is the server's file.
     */
    private static void finished(Activity activity) throws Exception {
        see(activity, "Update now");
        assertEquals(OtaStatus.DOWNLOAD_FINISHED, OtaStatusMgr.getInstance().getCurStatus());
        String file = OtaAgentPolicy.getOtaEntityController().getMainEntity().getFilePath();
        // Compares the MD5 digests of the sample package and the downloaded file, so a finished
        // download with wrong bytes fails.
        assertEquals(FileUtils.md5Hex("stubs/server/data/hu0100_1.0.0-1.1.0.zip"), FileUtils.md5Hex(file));
    }

    @Test
    public void checkShowsNewVersion() throws Exception {
        checked();
    }

    /**
     * Location denied (the system would still explain): the check runs all the same.
     */
    @Test
    @Config(application = At110.class)
    public void checkDeniedAtLatestShowsNoNewVersion() throws Exception {
        CarActivity activity = AppTestSupport.launch();
        click(activity, R.id.bt_check);
        assertEquals(LOCATION[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        activity.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        // At 1.1.0 the server has nothing newer, so the dialog says no new version and the button
        // offers another check.
        dialogShows(activity.getString(R.string.no_new_version));
        see(activity, "Check for update");
    }

    /**
     * Location refused for good, and the server is down: the check runs and shows the network error.
     */
    @Test
    public void checkWithServerDownShowsNetworkError() throws Exception {
        CarActivity activity = AppTestSupport.launch();
        // Stopped after launch, so the boot used the running server and only the check meets it
        // stopped.
        AppTestSupport.stopServer();
        try {
            click(activity, R.id.bt_check);
            activity.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
            dialogShows(activity.getString(R.string.net_error_tips));
        } finally {
            // Restarted in finally, so later tests and stopServer in AfterClass find a server.
            AppTestSupport.startServer();
        }
    }

    /**
     * Wi-Fi only (the local setting) on a mobile network: the prompt's OK downloads anyway, with
     * progress on screen, to the server's file.
     */
    @Test
    public void downloadOffWifiAfterPrompt() throws Exception {
        // The app's own Wi-Fi-only setting, not a server policy, brings up the prompt.
        SPFTool.putBoolean("sp_only_wifi_download", true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        CarActivity activity = checked();
        // Slowed, so progress shows on screen before the download ends.
        AppTestSupport.server.filePace = 600;
        click(activity, R.id.bt_check);
        dialogShows(activity.getString(R.string.tips_only_wifi_download));
        // OK on the Wi-Fi prompt starts the download over mobile data.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        downloading(activity);
        finished(activity);
    }

    /**
     * A cancelled download pauses, and continuing it ends with the server's file.
     */
    @Test
    public void cancelRunningDownloadPausesAndContinues() throws Exception {
        CarActivity activity = checked();
        AppTestSupport.server.filePace = 1000;
        click(activity, R.id.bt_check);
        downloading(activity);
        // Clicking during a download cancels it into a paused state.
        click(activity, R.id.bt_check);
        see(activity, "Continue download");
        assertEquals(OtaStatus.DOWNLOAD_PAUSE, OtaStatusMgr.getInstance().getCurStatus());
        // Pace back to 0, so the continued download ends quickly.
        AppTestSupport.server.filePace = 0;
        click(activity, R.id.bt_check);
        finished(activity);
    }

    /**
     * Later closes the screen; on the next launch, now counts down 5 s, then recovery gets the
     * package and the device reboots into it.
     */
    @Test
    public void upgradeLaterThenNow() throws Exception {
        CarActivity activity = checked();
        click(activity, R.id.bt_check);
        see(activity, "Update later");
        // button_right is Update later here, and it finishes CarActivity.
        click(activity, R.id.button_right);
        assertTrue(activity.isFinishing());

        // Built with the same intent as the first launch, as the next launch of the screen.
        CarActivity again = Robolectric.buildActivity(CarActivity.class, activity.getIntent()).setup().get();
        see(again, "Update now");
        TestScheduler clock = new TestScheduler();
        // The countdown runs on RxJava's computation scheduler, now the TestScheduler, so its
        // seconds pass only when the test moves them.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        click(again, R.id.button_left);
        String prompt = again.getString(R.string.update_prompt);
        // triggerActions inside the wait runs the countdown's first tick, which shows 5.
        AppTestSupport.idleUntil(() -> {
            clock.triggerActions();
            return AppTestSupport.dialogTexts().contains(prompt + " 5");
        });
        // 4 s later the prompt shows 1 and nothing has reached recovery yet; the 5th second ends
        // the countdown.
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        dialogShows(prompt + " 1");
        assertTrue(ShadowRecoverySystem.installed.isEmpty());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // Handlers are reset before the reboot wait, so any further scheduling uses the real
        // computation scheduler.
        RxJavaPlugins.reset();
        ShadowPowerManager power = shadowOf((PowerManager) again.getSystemService(Context.POWER_SERVICE));
        AppTestSupport.idleUntil(() -> power.getTimesRebooted() > 0);
        // The reboot reason "recovery" and the entity's file path in installed show that the
        // package went to recovery.
        assertEquals("recovery", power.getRebootReasons().get(0));
        assertEquals(OtaAgentPolicy.getOtaEntityController().getMainEntity().getFilePath(), ShadowRecoverySystem.installed.get(0).getPath());
    }
}
