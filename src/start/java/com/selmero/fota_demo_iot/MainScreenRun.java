/*
 * Robolectric run that opens the demo app's launcher activity with the device properties that
 * Start prepared, prints the main screen's texts and saves a picture of the screen. device()
 * copies the ro.fota.* values from JVM system properties into Robolectric's Android system
 * properties before any test runs. mainScreen then builds CarActivity from the launch intent,
 * reads its texts, draws the whole window into a bitmap and writes it as a PNG.
 */
package com.selmero.fota_demo_iot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selmero.fota_demo_iot.view.activity.CarActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The start's run of the app under Robolectric (driven by {@link Start}, not a test): App from the
 * manifest, CarActivity as the launcher opens it on a landscape head-unit screen, then the screen's
 * texts once FOTA init is done, and its picture in target/start/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainScreenRun {

    @BeforeClass
    public static void device() {
        for (String key : new String[]{"version", "oem", "device", "platform", "type", "server"}) {
            // This runs before the activity is built, so the app sees these values the first time
            // it reads the ro.fota.* properties.
            ShadowSystemProperties.override("ro.fota." + key, System.getProperty("ro.fota." + key));
        }
    }

    @Test
    public void mainScreen() throws Exception {
        // The launch intent comes from the manifest's launcher entry, as a home screen would send
        // it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selmero.fota_demo_iot");
        CarActivity activity = Robolectric.buildActivity(CarActivity.class, launch).setup().get();
        // The expected line is the current_version string filled with the version Start set, e.g.
        // 1.0.0.
        List<String> texts = StartTest.texts(activity, String.format(activity.getString(R.string.current_version), System.getProperty("ro.fota.version")));
        for (String text : texts) {
            System.out.println(text);
        }
        View screen = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so a decor view filling the 800 by 480 dp screen gives an
        // 800 by 480 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/main-screen.png");
        // Creates target/start if missing, since FileOutputStream does not make folders.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }
}
