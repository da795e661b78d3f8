/*
 * Maps the app's four data-bound layouts between their root tag strings, their layout ids and
 * their binding classes. getLayoutId turns a root view's tag into an id, getDataBinder then builds
 * that layout's binding, and convertBrIdToString names variable ids; unknown input gives 0 or null
 * rather than an exception.
 */
package android.databinding;

import android.view.View;

import com.selmero.fota_demo_iot.ActivityCarBinding;
import com.selmero.fota_demo_iot.ActivityFilePickerBinding;
import com.selmero.fota_demo_iot.ActivityNoticeBinding;
import com.selmero.fota_demo_iot.ActivitySettingBinding;
import com.selmero.fota_demo_iot.R;

/**
 * What the binding compiler generates per app: DataBindingUtil reads a bound layout's root tag
 * ("layout/<name>_0") into its layout id and asks here for the binding of that layout.
 */
class DataBinderMapper {

    /**
     * The app's minSdkVersion; ViewDataBinding picks its rebind scheduling by it.
     */
    static final int TARGET_MIN_SDK = 19;

    /**
     * BR ids: 0 is "_all", 1 the viewModel variable of the bound layouts.
     */
    private static final String[] BR_KEYS = {"_all", "viewModel"};

    /**
     * Each bind checks the view's tag again and throws RuntimeException on a mismatch, so
     * R.layout.activity_car needs a view tagged "layout/activity_car_0".
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_car:
                return ActivityCarBinding.bind(view, bindingComponent);
            case R.layout.activity_notice:
                return ActivityNoticeBinding.bind(view, bindingComponent);
            case R.layout.activity_setting:
                return ActivitySettingBinding.bind(view, bindingComponent);
            case R.layout.activity_file_picker:
                return ActivityFilePickerBinding.bind(view, bindingComponent);
        }
        // Unlisted ids, such as a layout without data binding, give null.
        return null;
    }

    /**
     * Only merge layouts bind several roots, and none of the bound layouts is one.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // A null tag, as on a view never bound, gives 0 like any unlisted tag.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_car_0":
                return R.layout.activity_car;
            case "layout/activity_notice_0":
                return R.layout.activity_notice;
            case "layout/activity_setting_0":
                return R.layout.activity_setting;
            case "layout/activity_file_picker_0":
                return R.layout.activity_file_picker;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // Bounds-checked: 0 gives "_all", 1 "viewModel", and -1 or 2 give null.
        return id < 0 || id >= BR_KEYS.length ? null : BR_KEYS[id];
    }
}
