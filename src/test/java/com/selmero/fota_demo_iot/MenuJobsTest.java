/*
 * Exercises CarActivity's toolbar popup menu and its title: local upgrade from a picked file, the
 * storage request before the picker, the settings switches, six taps for the trace-log upload and
 * a long press for the policy dialog. Each test boots a fresh App through TestApp and launches
 * CarActivity. It then reaches the popup windows through the window manager's views and the
 * dialogs through the latest dialog. Results are checked against the requests the server received,
 * the SDK's PolicyManager and the packages ShadowRecoverySystem records. The server runs once for
 * the whole class.
 */
package com.selmero.fota_demo_iot;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmero.fota_demo_iot.ui.activity.SetActivity;
import com.selmero.fota_demo_iot.ui.filepicker.FilePickerActivity;
import com.selmero.fota_demo_iot.ui.view.SwitchButton;
import com.selmero.fota_demo_iot.view.activity.CarActivity;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.stub.device.ShadowRecoverySystem;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;

/**
 * Jobs 6 to 9 from CarActivity's menu and title against the update-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestSupport.TestApp.class)
public class MenuJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        AppTestSupport.stopServer();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; unlike idleUntil, it does not move the
        // looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // clicks the entry text of the toolbar's popup menu
    private static void chooseMenu(Activity activity, int text) {
        // The popup menu is a window of its own, outside the activity's view tree, so it is
        // searched among all the views the window manager holds.
        activity.findViewById(R.id.toolbar_setting).performClick();
        idle();
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Takes the first ListView under each window root; roots without one are skipped by
            // the null check in the loop.
            ListView list = (ListView) find(root, ListView.class, null);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                // Entries are compared by their shown label.
                if (list.getItemAtPosition(i).toString().equals(activity.getString(text))) {
                    // Clicks the first match and returns; a menu without the entry ends in an
                    // AssertionError.
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry");
    }

    // the first view of type under view (a TextView showing text, if given)
    private static View find(View view, Class<?> type, String text) {
        // With a text given, the view is cast to TextView, so it must be one. The search is
        // depth-first, children from left to right.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        View found = null;
        // Stops at the first child subtree that gives a match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, text);
        }
        return found;
    }

    private static void pick(Activity picker, String name) throws Exception {
        // Waits, running the looper, until a row with this text shows, then clicks the text's
        // parent, the row that takes the click.
        AppTestSupport.idleUntil(() -> find(picker.findViewById(R.id.container), TextView.class, name) != null);
        ((View) find(picker.findViewById(R.id.container), TextView.class, name).getParent()).performClick();
        idle();
    }

    // checks from the main screen (the device registers) until the new version shows
    private static void check(CarActivity activity) throws Exception {
        // Location is granted first, so the check button does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        activity.findViewById(R.id.bt_check).performClick();
        AppTestSupport.see(activity, "New version: 1.1.0");
    }

    // storage granted, and data on the external storage as usb/pkg.zip
    private static File usbPackage(byte[] data) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Placed in a usb folder, so the picker reaches it by picking usb and then pkg.zip.
        File pkg = new File(Environment.getExternalStorageDirectory(), "usb/pkg.zip");
        pkg.getParentFile().mkdirs();
        Files.write(pkg.toPath(), data);
        return pkg;
    }

    // the local upgrade menu, the picker's usb/pkg.zip, then the confirm dialog
    private static void pickUsbPackage(CarActivity activity) throws Exception {
        chooseMenu(activity, R.string.local_update);
        // The picker's start is taken from the queue of starts for a result, and its result is fed
        // back later with the same request intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        pick(picker, "usb");
        pick(picker, "pkg.zip");
        // Hands the picker's result to CarActivity as the system would, which opens the confirm
        // dialog.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertTrue(AppTestSupport.dialogTexts().contains(activity.getString(R.string.update_content_info)));
    }

    @Test
    public void localUpgradeFromMenu() throws Exception {
        ShadowRecoverySystem.installed.clear();
        byte[] data = "local package".getBytes();
        usbPackage(data);
        CarActivity activity = AppTestSupport.launch();
        // a copy left by an earlier local upgrade is replaced
        File copy = new File(new File(OtaAgentPolicy.getOtaEntityController().getMainEntity().getFilePath()).getParentFile(), "local/update.zip");
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), "older package".getBytes());
        pickUsbPackage(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        AppTestSupport.idleUntil(() -> !ShadowRecoverySystem.installed.isEmpty());
        // Recovery gets the copy's path, not the USB file, and the copy holds the picked bytes.
        assertEquals(copy.getAbsolutePath(), ShadowRecoverySystem.installed.get(0).getAbsolutePath());
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void localUpgradeOfAPackageGoneBeforeTheCopyShowsTheFailure() throws Exception {
        File pkg = usbPackage("local package".getBytes());
        CarActivity activity = AppTestSupport.launch();
        pickUsbPackage(activity);
        // Deleting the file after the dialog is up and before OK leaves the copy step with no
        // source.
        assertTrue(pkg.delete());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        // The failure dialog shows upgrade_failed formatted with 99.
        AppTestSupport.idleUntil(() -> AppTestSupport.dialogTexts().contains(activity.getString(R.string.upgrade_failed, 99)));
        // After the failure the check button can be used again.
        assertTrue(activity.findViewById(R.id.bt_check).isEnabled());
    }

    /**
     * Storage not yet granted: the system asks; a refusal shows why, a grant opens the picker.
     */
    @Test
    public void storageAskedBeforePicker() throws Exception {
        CarActivity activity = AppTestSupport.launch();
        chooseMenu(activity, R.string.local_update);
        // The menu asked for storage rather than opening the picker.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // Robolectric queues the system's permission prompt as a started activity; taking it out
        // leaves only the picker's start to check.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's prompt
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        // With the rationale flag set, a denial of both (-1, -1) shows the toast about storage and
        // opens nothing.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{-1, -1});
        assertEquals(activity.getString(R.string.permission_write_external_storage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        // Granting both (0, 0) opens the picker, started with request code 234.
        assertEquals(234, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void settingsSwitchesSetPolicies() throws Exception {
        CarActivity activity = AppTestSupport.launch();
        // The main entity's PolicyManager holds the SDK policies the switches set; both start out
        // false.
        PolicyManager policies = OtaAgentPolicy.getOtaEntityController().getMainEntity().getPolicyManager();
        assertFalse(policies.isRequestWifi());
        assertFalse(policies.isForceInstall());
        chooseMenu(activity, R.string.settings);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.set_only_wifi_switch_button).performClick();
        assertTrue(policies.isRequestWifi());
        settings.findViewById(R.id.set_update_switch_button).performClick();
        assertTrue(policies.isForceInstall());
        // Turning Wi-Fi only off again shows that each click toggles rather than only sets.
        settings.findViewById(R.id.set_only_wifi_switch_button).performClick();
        assertFalse(policies.isRequestWifi());
        // opened again, the screen shows what was set
        settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertTrue(((SwitchButton) settings.findViewById(R.id.set_update_switch_button)).isChecked());
        assertFalse(((SwitchButton) settings.findViewById(R.id.set_only_wifi_switch_button)).isChecked());
    }

    @Test
    public void sixTapsUploadTraceLog() throws Exception {
        CarActivity activity = AppTestSupport.launch();
        check(activity);
        View title = activity.findViewById(R.id.iot_main_title);
        // Five taps bring no device info dialog; the sixth does.
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        idle();
        assertFalse(AppTestSupport.dialogTexts().contains(activity.getString(R.string.device_info)));
        title.performClick();
        idle();
        assertTrue(AppTestSupport.dialogTexts().contains(activity.getString(R.string.device_info)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_log_catch).performClick();
        // The upload runs in the background, so the test waits for the server to receive
        // reportErrorLog.
        AppTestSupport.idleUntil(() -> !AppTestSupport.server.received("reportErrorLog").isEmpty());
        JSONObject log = AppTestSupport.server.received("reportErrorLog").get(0);
        assertEquals("trace", log.getString("errorType"));
        // The file named by uploadFile must not be empty.
        assertTrue(new File(log.getString("uploadFile")).length() > 0);
    }

    @Test
    public void longPressShowsPolicies() throws Exception {
        CarActivity activity = AppTestSupport.launch();
        View title = activity.findViewById(R.id.iot_main_title);
        title.performLongClick();
        idle();
        // Before any check there are no policies, so the dialog shows no_config_policy.
        assertTrue(AppTestSupport.dialogTexts().contains(activity.getString(R.string.no_config_policy)));
        check(activity);
        title.performLongClick();
        idle();
        // After the check, the dialog lists the release's policies, one key and value per line.
        assertTrue(AppTestSupport.dialogTexts().contains("battery_min: 30\ndownload_wifi: optional\ninstall_force: false"));
    }
}
