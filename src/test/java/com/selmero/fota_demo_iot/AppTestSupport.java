/*
 * Boots the app under Robolectric as the sample head unit HU_0100 and gives the tests shared
 * helpers to drive it. TestApp resets the SDK, the device properties, the cached ro.fota.version
 * and the app's singletons in attachBaseContext, before App's own setup runs. restart repeats that
 * reset on the live Application. The static server and version fields are read during that reset,
 * so a test class must set them before the Application is created. launch, idleUntil, see and
 * dialogTexts then run the main looper and read texts off the screen or the latest dialog.
 */
package com.selmero.fota_demo_iot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selmero.fota_demo_iot.engine.FotaInitTask;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.fota_demo_iot.gloable.AppDelegateImpl;
import com.selmero.fota_demo_iot.mvvm.ViewModelFactory;
import com.selmero.fota_demo_iot.service.OtaService;
import com.selmero.fota_demo_iot.utils.ActivityStack;
import com.selmero.fota_demo_iot.utils.DeviceUtils;
import com.selmero.fota_demo_iot.view.activity.CarActivity;
import com.selmero.iot_libs.SdkTestSupport;
import com.selmero.stub.server.UpdateServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sun.misc.Unsafe;

/**
 * Runs the app in tests as a head unit of the sample product HU_0100 against the update-server
 * stand-in: each test's App starts on a fresh process (see {@link TestApp}).
 */
public final class AppTestSupport {
    /**
     * Shared by all test classes. endProcess reads its URL when the next App boots. stopServer
     * sets it back to null, and the property then gets a fixed local address instead.
     */
    public static UpdateServer server;
    /**
     * The installed version the next App boots with.
     */
    public static String version = "1.0.0";

    /**
     * App, booted as on a fresh process: the device's ro.fota.* and the server's URL are set and
     * the SDK's and the app's in-memory state dropped before App's own onCreate; storage has room.
     */
    public static class TestApp extends App {
        @Override
        protected void attachBaseContext(Context base) {
            // Runs before super.attachBaseContext, so the reset is done before App sees its
            // context or runs onCreate. It reads version at this moment, so subclasses must set it
            // before calling up.
            endProcess(version);
            super.attachBaseContext(base);
        }

        /**
         * Order matters: the SDK restarts first, then the device identity and the cached version
         * are set to nextVersion, then the server property, and last the app's ViewModelFactory
         * and ActivityStack are cleared, so nothing from the earlier boot survives.
         */
        private static void endProcess(String nextVersion) {
            try {
                SdkTestSupport.restart();
            } catch (Exception e) {
                // A failing restart becomes an unchecked exception because attachBaseContext
                // cannot throw checked ones.
                throw new IllegalStateException(e);
            }
            SdkTestSupport.setDevice(nextVersion, "HU_0100");
            setFotaVersion(nextVersion);
            // When no server runs, the property still gets a URL, so the app always boots with
            // ro.fota.server set.
            ShadowSystemProperties.override("ro.fota.server", server == null ? "http://127.0.0.1:9" : server.url());
            ViewModelFactory.destroyInstance();
            ActivityStack.activityMap.clear();
        }

        /**
         * The car restarts at this version: the app boots again as a new process on this
         * Application (its receivers dropped, a new delegate and provider, onCreate with FOTA init).
         */
        public void restart(String nextVersion) {
            // Does the same reset as attachBaseContext, then drops receivers the old boot
            // registered so they do not get broadcasts twice. It then builds a fresh delegate and
            // its components and reruns onCreate, including this class's override.
            endProcess(nextVersion);
            shadowOf(this).clearRegisteredReceivers();
            delegate = new AppDelegateImpl(this);
            delegate.initComponent(this);
            onCreate();
        }

        @Override
        public void onCreate() {
            // Gives the files directory 100000 blocks in each StatFs count, so free-space checks
            // made during init find room.
            ShadowStatFs.registerStats(getFilesDir(), 100000, 100000, 100000);
            super.onCreate();
            // As the system does: a bind to OtaService connects to a running instance's binder.
            shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, OtaService.class),
                    Robolectric.buildService(OtaService.class).create().get().onBind(null));
        }
    }

    /**
     * DeviceUtils reads ro.fota.version once per process; a new process reads it again.
     */
    static void setFotaVersion(String value) {
        try {
            // getField finds only public fields, so this lookup needs fotaVersion to stay public.
            Field field = DeviceUtils.class.getField("fotaVersion");
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            // Writes value straight into the static field's slot through Unsafe, which skips
            // access checks and modifiers, so the next read of DeviceUtils.fotaVersion sees it.
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts a server stand-in with the sample data and an empty output directory.
     */
    public static UpdateServer startServer() throws Exception {
        // Each call makes a new temporary output directory and puts the new server in the shared
        // field that TestApp reads.
        server = new UpdateServer(new File("stubs/server/data"), Files.createTempDirectory("server-out").toFile()).start(0);
        return server;
    }

    public static void stopServer() {
        // Must follow a start: with no server held this throws a NullPointerException. Clearing
        // the field makes the next boot use the fallback URL.
        server.stop();
        server = null;
    }

    /**
     * Opens CarActivity as the launcher does and waits for FOTA init and the main screen.
     */
    public static CarActivity launch() throws Exception {
        // Uses the package's launch intent so CarActivity gets the same action and categories the
        // launcher would send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selmero.fota_demo_iot");
        CarActivity activity = Robolectric.buildActivity(CarActivity.class, launch).setup().get();
        // Waits for the screen to show the current version formatted from version. The result list
        // is not checked here; the init flag below is.
        StartTest.texts(activity, activity.getString(R.string.current_version, version));
        if (!FotaInitTask.isInitCompleted()) {
            throw new AssertionError("FOTA init did not complete");
        }
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, at most 30 s.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each round, so a condition that already holds returns
        // without idling. Each round runs 100 ms of looper time, then sleeps 20 ms of real time so
        // background threads progress. A condition met after 3 rounds costs 300 ms of looper time.
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20)) {
            // The 30 s limit is wall-clock time, checked before each idle round, not looper time.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Waits until the screen shows text, and fails if it never does; returns the screen's texts.
     */
    public static List<String> see(Activity activity, String text) throws InterruptedException {
        List<String> texts = StartTest.texts(activity, text);
        // The failure message lists every text found, so a failure shows what the screen held.
        assertTrue(texts.toString(), texts.contains(text));
        return texts;
    }

    /**
     * The texts shown by the latest dialog, or an empty list.
     */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog gives no texts, and neither does a test that never showed one.
        if (dialog != null && dialog.isShowing()) {
            // Collects from the window's decor view, so the title, message and button texts all
            // count.
            StartTest.collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }
}
