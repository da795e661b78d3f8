/*
 * Boots the app under Robolectric from its manifest, checks that the launcher entry is
 * CarActivity, then lets the main looper run until that screen shows the installed version. The
 * texts helper polls the window by walking the view tree with collect and rebuilds the list of
 * visible text on each round. The test itself waits through AppTestSupport.see.
 */
package com.selmero.fota_demo_iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.fota_demo_iot.engine.FotaInitTask;
import com.selmero.fota_demo_iot.view.activity.CarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 1: App boots from the manifest, the launcher opens CarActivity, FOTA init completes and the
 * main screen shows the device's current version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestSupport.TestApp.class)
public class StartTest {

    /**
     * Runs the main looper until the screen shows text, or 20 s pass.
     */
    static List<String> texts(Activity activity, String wanted) throws InterruptedException {
        // Polls by wall clock. Each round advances the paused main looper 100 ms, rebuilds the
        // list from scratch and sleeps 50 ms. It returns the last list even when wanted never
        // appeared, so the caller's assertion can show what was on screen.
        List<String> texts = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !texts.contains(wanted); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Walks the tree depth-first and keeps only shown TextViews with non-empty text. The loop
     * condition ends at once for a view that is not a ViewGroup, so leaves need no separate check.
     */
    static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void mainScreenShowsCurrentVersion() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selmero.fota_demo_iot");
        // Fails unless the manifest's launcher entry resolves to CarActivity.
        assertEquals(CarActivity.class.getName(), launch.getComponent().getClassName());
        CarActivity activity = Robolectric.buildActivity(CarActivity.class, launch).setup().get();

        List<String> texts = AppTestSupport.see(activity, "Current version: 1.0.0");
        assertTrue(FotaInitTask.isInitCompleted());
        // Passing the list as the message prints every visible text when the button label is
        // missing.
        assertTrue(texts.toString(), texts.contains("Check for update"));
    }
}
