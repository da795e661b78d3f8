/*
 * End-to-end test of the app's AIDL service. After FOTA init finishes, it binds OtaAidlService and
 * sends raw transactions carrying callback binders, then checks which callback each call triggers.
 * The sequence steps through the SDK's states: refusal before a check, a version check, device
 * info, a slowed download that a new check refuses and START_UPGRADE cancels, a full download, and
 * an install that reaches RecoverySystem. Each callback stub only records a text in events. expect
 * clears events after the awaited one, so stray callbacks show up in the final empty check.
 */
package com.selmero.fota_demo_iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.selmero.fota_demo_iot.data.bean.DeviceDetail;
import com.selmero.fota_demo_iot.data.model.VersionDetail;
import com.selmero.fota_demo_iot.engine.FotaInitTask;
import com.selmero.fota_demo_iot.service.OtaAidlService;
import com.selmero.stub.device.ShadowRecoverySystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * Job 14: OtaAidlService called through its binder as another app calls it, against the
 * update-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestSupport.TestApp.class)
public class AidlServiceTest {
    /**
     * Transaction codes sent straight to transact, so they must equal the codes the service's Stub
     * dispatches on.
     */
    private static final int DEVICE_INFO = 1, CHECK = 2, DOWNLOAD = 3, START_UPGRADE = 4, INSTALL = 5;
    /**
     * Copy-on-write, since binder callbacks add to the list from other threads while the test
     * thread reads and clears it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private DeviceDetail deviceInfo;
    private IBinder service;

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    @Test
    public void checkDownloadInstallThroughBinder() throws Exception {
        // A shared static list of install requests, cleared so that only this test's install is
        // seen.
        ShadowRecoverySystem.installed.clear();
        AppTestSupport.idleUntil(FotaInitTask::isInitCompleted);
        // onBind on the created service returns its binder, which the test then calls directly.
        service = Robolectric.buildService(OtaAidlService.class).create().get()
                .onBind(new Intent(RuntimeEnvironment.getApplication(), OtaAidlService.class));
        IInterface checkCallback = new ICheckVersionAidl.Stub() {
            public IBinder asBinder() {
                return this;
            }

            public void reportStatus(int code) {
                events.add("status " + code);
            }

            public void reportVersion(VersionDetail detail) {
                events.add("version " + detail.versionName);
            }
        };
        // This callback's methods record the texts as written: start records "cancel", stop
        // "success", setRetryCount "fail" plus the code, and setSpeedLimit "progress". The
        // expectations below match on those texts.
        IInterface downloadCallback = new IDownloadAidl.Stub() {
            public IBinder asBinder() {
                return this;
            }

            public void start() {
                events.add("cancel");
            }

            public void stop() {
                events.add("success");
            }

            public void setRetryCount(int code) {
                events.add("fail " + code);
            }

            public void setSpeedLimit(int percent) {
                events.add("progress");
            }
        };
        IInterface installCallback = new IUpdateAidlInter.Stub() {
            public IBinder asBinder() {
                return this;
            }

            public void setUpdateMode(int code) {
                events.add("install error " + code);
            }
        };

        // Before a check: the SDK's status gates refuse a download and an install with 1010.
        expect(DOWNLOAD, downloadCallback, "fail 1010");
        expect(INSTALL, installCallback, "install error 1010");
        expect(CHECK, checkCallback, "version 1.1.0");
        // The product's credentials come with the first check.
        call(DEVICE_INFO, new IGetDeviceInfoAidl.Stub() {
            public IBinder asBinder() {
                return this;
            }

            public void sendDeviceInfo(DeviceDetail info) {
                deviceInfo = info;
            }
        });
        // The fields are joined into one string so that a mismatch shows all of them at once.
        assertEquals("1550100001 oem HU_0100 plat car 1.0.0", deviceInfo.productId + " " + deviceInfo.oem + " "
                + deviceInfo.models + " " + deviceInfo.platform + " " + deviceInfo.deviceType + " " + deviceInfo.version);

        // A non-zero filePace slows the file so the download is still running when the next check
        // and START_UPGRADE arrive.
        AppTestSupport.server.filePace = 1000;
        expect(DOWNLOAD, downloadCallback, "progress");
        // A check made during the download is refused with status 1010.
        expect(CHECK, checkCallback, "status 1010");
        // START_UPGRADE, sent without a callback, ends the running download; this is reported
        // through the download callback's start, which records "cancel".
        expect(START_UPGRADE, null, "cancel");
        AppTestSupport.server.filePace = 0;
        expect(DOWNLOAD, downloadCallback, "success");
        call(INSTALL, installCallback);
        // The install ends in RecoverySystem with the downloaded update.zip from the app's files
        // folder.
        AppTestSupport.idleUntil(() -> !ShadowRecoverySystem.installed.isEmpty());
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.zip"), ShadowRecoverySystem.installed.get(0));
        // Any event left here is an unexpected callback, e.g. an install error, and the list
        // becomes the failure message.
        assertTrue(events.toString(), events.isEmpty());
    }

    /**
     * Calls the service from a client thread as a client without its Proxy does: token, the
     * callback's binder, transact.
     */
    private void call(int code, IInterface callback) throws Exception {
        // The transaction runs on its own thread, so the test thread stays free to idle the main
        // looper while the call waits on it.
        FutureTask<Void> done = new FutureTask<>(() -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // The service's Stub checks this token against its descriptor before reading any
            // arguments.
            data.writeInterfaceToken("com.selmero.fota_demo_iot.IOtaInter");
            if (callback != null) {
                data.writeStrongBinder(callback.asBinder());
            }
            service.transact(code, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, so that done.get() below
            // fails.
            reply.readException();
            return null;
        });
        new Thread(done).start();
        AppTestSupport.idleUntil(done::isDone);
        // Throws ExecutionException if the transaction or readException failed on the client
        // thread.
        done.get();
    }

    private void expect(int code, IInterface callback, String event) throws Exception {
        call(code, callback);
        // Waits until the named event arrives, then clears all events so the next call starts from
        // none.
        AppTestSupport.idleUntil(() -> events.contains(event));
        events.clear();
    }
}
