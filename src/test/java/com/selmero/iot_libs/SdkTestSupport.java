/*
 * Lets tests run the SDK as a process that can be stopped and restarted while keeping its database
 * and preferences. restart puts a counting thread pool into the Dispatcher, waits for it to drain,
 * closes open database and MQTT handles, and clears the SDK's static singletons by reflection.
 * commit fills OtaAgentPolicy.Builder from the ro.fota.* properties that setDevice sets, commits
 * it and waits through await. The PENDING counter links POOL and await, so restart must run before
 * a test's first commit.
 */
package com.selmero.iot_libs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.RecoverySystem;
import android.os.SystemProperties;

import com.selmero.iot_libs.data.db.FotaDbManager;
import com.selmero.iot_libs.data.local.CustomOtaConfig;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.local.OtaConfig;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.report.ReportDbManager;
import com.selmero.iot_libs.engine.security.ChainingExceptionHandler;
import com.selmero.iot_libs.engine.sota.task.SotaDownloadTask;
import com.selmero.iot_libs.engine.sota.task.SotaReportTask;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.interact.callback.UpdateInter;
import com.selmero.iot_libs.utils.SPFTool;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives the SDK in tests as the app does (FotaInitTask): the device's ro.fota.* properties, the
 * app's commit, and a process restart that keeps the database and preferences.
 */
public final class SdkTestSupport {
    public static final String MID = "mid-1";
    /**
     * Shared by POOL and await: the number of tasks handed to the Dispatcher and not yet finished.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * The Dispatcher's cached pool, counting the tasks not yet run to their end.
     */
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>()) {
        @Override
        public void execute(Runnable task) {
            // Counting before the handover means await can never see zero between submission and
            // start. afterExecute runs even when a task throws, so the count still falls.
            PENDING.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable t) {
            PENDING.decrementAndGet();
        }
    };

    /**
     * As the app's RecoveryUpdateEngine: the installed version is ro.fota.version.
     */
    static final UpdateInter ENGINE = new UpdateInter() {
        public String getVersion() {
            // The installed version follows ro.fota.version, so calling setDevice with a new
            // version makes the device report the update as installed.
            return SystemProperties.get("ro.fota.version");
        }

        public void writePackage(String path, Callback callback) {
            try {
                // Hands the file to RecoverySystem with the SDK's stored context. An IOException
                // is reported to the callback as 7004.
                RecoverySystem.installPackage(OtaAgentPolicy.sCx, new File(path));
            } catch (IOException e) {
                callback.onUpgradeFail(7004);
            }
        }
    };

    /**
     * The ro.fota.* identity; oem, platform and type are fixed.
     */
    public static void setDevice(String version, String models) {
        // The array holds flat key/value pairs read two at a time. For example, setDevice("1.0.0",
        // "HU_0100") sets ro.fota.version to 1.0.0 and ro.fota.device to HU_0100.
        String[] p = {"version", version, "device", models, "oem", "oem", "platform", "plat", "type", "car"};
        for (int i = 0; i < p.length; i += 2) {
            ShadowSystemProperties.override("ro.fota." + p[i], p[i + 1]);
        }
    }

    /**
     * Commits as FotaInitTask does (one main config from ro.fota.*; null ids for a model the app
     * has none for), with 400 MB free, and waits for the init task. Returns the main entity.
     */
    public static OtaEntity commit(String productId, String secret) throws Exception {
        return commit(builder(productId, secret));
    }

    /**
     * The Builder as FotaInitTask fills it, for a test to add settings to.
     */
    public static OtaAgentPolicy.Builder builder(String productId, String secret) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers 100000 total, free and available blocks for the files directory. At the
        // shadow's 4096-byte block size that is 409,600,000 bytes, the 400 MB the tests count on.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        // Each device field is read from the properties when this runs, so setDevice must come
        // first. The download goes to update.zip in the files directory.
        CustomOtaConfig config = new CustomOtaConfig().setDownloadFilePath(app.getFilesDir() + "/update.zip")
                .setOem(SystemProperties.get("ro.fota.oem")).setModels(SystemProperties.get("ro.fota.device"))
                .setPlatform(SystemProperties.get("ro.fota.platform")).setDeviceType(SystemProperties.get("ro.fota.type"))
                .setProductId(productId).setProductSecret(secret);
        // init returns the Builder unfinished, leaving commit to the caller so a test can add
        // settings first.
        return OtaAgentPolicy.init(app).setMid(MID).isReportLog(true).setKeepConnect(false)
                .setMainProjectConfig(new OtaConfig().setOtaConfig(config).setUpdateEngine(ENGINE));
    }

    public static OtaEntity commit(OtaAgentPolicy.Builder builder) throws Exception {
        // The init task runs on the Dispatcher, so the main entity is read only after await has
        // seen it finish.
        builder.commit();
        await();
        return OtaAgentPolicy.getOtaEntityController().getMainEntity();
    }

    /**
     * Ends the process: waits for the SDK's tasks, drops its in-memory state. Call it before a
     * test's first commit too: from then on the Dispatcher counts its tasks for await().
     */
    public static void restart() throws Exception {
        // Swapping the executor first means the wait below, and every later await, covers each
        // task submitted from now on.
        field(Dispatcher.class, "executor").set(Dispatcher.getDispatcher(), POOL);
        await();
        // Open handles are closed while the old singletons are still reachable; nulling the fields
        // first would leave them open.
        Object db = field(FotaDbManager.class, "instance").get(null);
        if (db != null) {
            ((SQLiteDatabase) field(FotaDbManager.class, "database").get(db)).close();
        }
        Object sota = field(SotaReportTask.class, "mInstance").get(null);
        if (sota != null) {
            ((ReportDbManager) field(SotaReportTask.class, "mDbManager").get(sota)).close();
        }
        // close(true) forces the client closed even if it is still connected.
        MqttAsyncClient mqtt = (MqttAsyncClient) field(MqttAgentPolicy.class, "client").get(null);
        if (mqtt != null) {
            mqtt.close(true);
        }
        // These are class and field-name pairs of static fields set to null, so the SDK starts
        // again from its stored data.
        Object[] fields = {DataManager.class, "instance", FotaParamController.class, "instance", FotaDbManager.class, "instance",
                SotaReportTask.class, "mInstance", SotaDownloadTask.class, "mInstance", SPFTool.class, "sp", OtaAgentPolicy.class, "sCx",
                MqttAgentPolicy.class, "client", ChainingExceptionHandler.class, "instance"};
        for (int i = 0; i < fields.length; i += 2) {
            field((Class<?>) fields[i], (String) fields[i + 1]).set(null, null);
        }
    }

    /**
     * Waits until the Dispatcher has run all its tasks (init task, RebootTask, checks), then runs
     * what they posted to the main looper.
     */
    public static void await() throws Exception {
        // Polls every 10 ms for up to 30 s. Afterwards the main looper is idled, because tasks
        // post their results there and those run only when it is idled.
        for (long end = System.currentTimeMillis() + 30000; PENDING.get() > 0; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("SDK tasks still running");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, private ones included, and
        // setAccessible lets the tests read and write them.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
