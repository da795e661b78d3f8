/*
 * One shared builder for opening the file picker. The setters store title, theme, max count and
 * multi-select; create pushes the effective max count into SelectionManager; start launches the
 * picker with title and theme as extras. Because the instance is shared, settings from an earlier
 * use stay until they are set again.
 */
package com.selmero.fota_demo_iot.ui.filepicker.builder;

import android.app.Activity;
import android.content.Intent;

import com.selmero.fota_demo_iot.ui.filepicker.FilePickerActivity;
import com.selmero.fota_demo_iot.ui.filepicker.manager.SelectionManager;

/**
 * Opens FilePickerActivity for a result (request code 234). The picked paths come back in the
 * result's "SELECTED_DOCS".
 */
public class FilePickerBuilder {

    private static final FilePickerBuilder INSTANCE = new FilePickerBuilder();

    private String title;
    private int theme;
    /**
     * Default 1; only used when multiSelect is true.
     */
    private int maxCount = 1;
    private boolean multiSelect;

    public static FilePickerBuilder getInstance() {
        return INSTANCE;
    }

    public FilePickerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    /**
     * Without multi-select one file is picked, whatever the max count.
     */
    public FilePickerBuilder create() {
        // Example: setMaxCount(5) without setMultiSelect(true) still gives SelectionManager a
        // limit of 1.
        SelectionManager.getInstance().setMaxCount(multiSelect ? maxCount : 1);
        return this;
    }

    /**
     * create must be called before start for the max count to reach SelectionManager; start itself
     * passes only the title, the theme and a fixed picker type.
     */
    public void start(Activity activity) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("EXTRA_PICKER_TYPE", 18);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_THEME", theme);
        // The picked paths come back in the calling activity's onActivityResult under request code
        // 234.
        activity.startActivityForResult(intent, 234);
    }
}
