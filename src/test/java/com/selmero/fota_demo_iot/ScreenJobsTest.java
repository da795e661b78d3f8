package com.selmero.fota_demo_iot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.selmero.fota_demo_iot.view.activity.CarActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Jobs 2 to 5 from the main screen against the update-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestSupport.TestApp.class)
public class ScreenJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    @Test
    public void checkShowsNewVersion() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        CarActivity activity = AppTestSupport.launch();
        TextView check = activity.findViewById(R.id.bt_check);
        check.performClick();
        AppTestSupport.idleUntil(() -> StartTest.texts(activity, "").contains("New version: 1.1.0"));
    }
}
