/*
 * Entry point for a local run. It starts the update server with the sample data, sets the
 * ro.fota.* values that MainScreenRun reads, and runs that class through JUnitCore in this same
 * JVM. It then prints any failure's trace, stops the server and exits with 0 on success or 1
 * otherwise.
 */
package com.selmero.fota_demo_iot;

import com.selmero.stub.server.UpdateServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

/**
 * The start (README): the update server stand-in with its sample data, then the app's main screen
 * under Robolectric ({@link MainScreenRun}) as a head unit of the sample product HU_0100 at 1.0.0.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(new File("stubs/server/data"), new File("target/start/server-out")).start(0);
        System.out.println("Update server stand-in at " + server.url());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The server's URL is known only after start, so the properties are set after it and
        // before the run reads them.
        System.setProperty("ro.fota.server", server.url());
        System.setProperty("ro.fota.version", "1.0.0");
        System.setProperty("ro.fota.oem", "oem");
        System.setProperty("ro.fota.device", "HU_0100");
        System.setProperty("ro.fota.platform", "plat");
        System.setProperty("ro.fota.type", "car");
        Result result = JUnitCore.runClasses(MainScreenRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // System.exit ends the JVM even if threads left behind by the run would keep it alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
