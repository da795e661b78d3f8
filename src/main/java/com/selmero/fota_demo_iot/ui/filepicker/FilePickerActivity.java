/*
 * Hosts the local-update file picker. It reads a picker type and any preselected paths from the
 * launching intent, loads them into the shared SelectionManager singleton, and shows a
 * FileListFragment in R.id.container. Opening a directory replaces that fragment with a listing
 * for the new path. Back from the key, the toolbar or the system pops the fragment stack, and the
 * activity finishes once nothing is left to pop. The tick button, or onConfirm when the selection
 * limit is one, returns the manager's paths to the caller under SELECTED_DOCS with RESULT_OK.
 */
package com.selmero.fota_demo_iot.ui.filepicker;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.fota_demo_iot.ActivityFilePickerBinding;
import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.mvvm.viewModel.PickFileViewModel;
import com.selmero.fota_demo_iot.ui.activity.BaseActivity;
import com.selmero.fota_demo_iot.ui.filepicker.fragment.FileListFragment;
import com.selmero.fota_demo_iot.ui.filepicker.manager.SelectionManager;
import com.selmero.fota_demo_iot.ui.filepicker.util.FragmentNavigator;
import com.selmero.fota_demo_iot.utils.ThemeColors;
import com.selmero.fota_demo_iot.utils.ThemedViewFactory;

import java.util.ArrayList;

public class FilePickerActivity extends BaseActivity<ActivityFilePickerBinding, PickFileViewModel> implements View.OnClickListener, View.OnFocusChangeListener, FileListFragment.Callback {

    /**
     * Picker mode read from EXTRA_PICKER_TYPE; it is 18 when the extra is absent.
     */
    private int pickerType;
    private TextView titleView;
    private ImageView backButton, settingButton;

    /**
     * Clears leftover selection state when the manager asks for it, then adds the first listing.
     * Only type 18 is handled, so any other value leaves the container empty.
     */
    private void showPicker(int pickerType, ArrayList<String> currentPath) {
        if (SelectionManager.getInstance().needsReset()) {
            SelectionManager.getInstance().reset();
        }
        switch (pickerType) {
            // default picker type
            case 18:
                FragmentNavigator.addFragment(this, R.id.container, FileListFragment.newInstance(new int[]{}));
                break;
        }
    }

    /**
     * Puts the chosen paths under the same SELECTED_DOCS key that the launching intent uses for
     * preselection, so a caller can pass the result straight back in.
     */
    private void finishWithResult(ArrayList<String> docs) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SELECTED_DOCS", docs);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onConfirm() {
        if (SelectionManager.getInstance().getMaxCount() == 1) {
            finishWithResult(SelectionManager.getInstance().getSelectedPaths());
        }
    }

    @Override
    public void onDirectoryOpened(String path) {
        // Replaces the current fragment instead of adding one, and carries the manager's current
        // file filters into the listing for the opened path.
        FragmentNavigator.replaceFragment(this, R.id.container, FileListFragment.newInstanceForDirectory(SelectionManager.getInstance().getFileFilters(), path));
    }

    @Override
    protected int genLayoutId(Bundle savedInstanceState) {
        // The view model is created here, before the layout id is returned to the base class.
        genViewModel();
        return R.layout.activity_file_picker;
    }

    @Override
    public void genViewModel() {
        mViewModel = ViewModelProviders.of(this, mViewModelFactory).get(PickFileViewModel.class);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // All toolbar setup sits inside the intent check, so the button fields stay null when
            // there is no intent.
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            backButton = findViewById(R.id.toolbar_back);
            settingButton = findViewById(R.id.toolbar_setting);
            titleView = findViewById(R.id.iot_main_title);
            // Only the back icon is tinted white; the tick icon keeps its own colors.
            backButton.setImageDrawable(ThemedViewFactory.tintDrawable(getResources().getDrawable(R.mipmap.ic_back), ColorStateList.valueOf(Color.WHITE)));
            settingButton.setImageResource(R.mipmap.ic_selected);
            titleView.setText(getResources().getString(R.string.local_update));
            pickerType = intent.getIntExtra("EXTRA_PICKER_TYPE", 18);
            ArrayList<String> docs = intent.getStringArrayListExtra("SELECTED_DOCS");
            if (docs != null && docs.size() > 0) {
                // With a limit of one, incoming preselections are dropped. For example, two passed
                // paths are cleared, and addPaths then receives an empty list.
                if (SelectionManager.getInstance().getMaxCount() == 1) {
                    docs.clear();
                }
                SelectionManager.getInstance().addPaths(docs, 2);
            } else {
                docs = new ArrayList<>();
            }
            // docs is never null here, because a missing or empty extra becomes a new empty list.
            showPicker(pickerType, docs);

            backButton.setOnFocusChangeListener(this);
            settingButton.setOnFocusChangeListener(this);
            backButton.setOnClickListener(this);
            settingButton.setOnClickListener(this);
        }
        // Routed through onFocusChange, which marks both toolbar buttons focusable before it
        // checks the view's id.
        onFocusChange(mBinding.titleView, true);
    }

    @Override
    public void onBackPressed() {
        // popFragment reports false when nothing is left to pop. Only then does the activity
        // close, and it sets no result, so the caller gets no selection.
        if (!FragmentNavigator.popFragment(this)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_setting:
                // Returns the manager's paths whatever the selection limit is.
                finishWithResult(SelectionManager.getInstance().getSelectedPaths());
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both buttons are made focusable on every call so that key navigation can reach them.
        backButton.setFocusable(true);
        settingButton.setFocusable(true);
        switch (v.getId()) {
            case R.id.toolbar_back:
            case R.id.toolbar_setting:
                if (hasFocus) {
                    // A focused toolbar button shows a darkened primary color; an unfocused one
                    // reverts to the plain primary color.
                    v.setBackgroundColor(ThemedViewFactory.darken(ThemeColors.primaryColor));
                } else {
                    v.setBackgroundColor(ThemeColors.primaryColor);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back the same way as onBackPressed, and returns true so the framework does not
        // also process the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!FragmentNavigator.popFragment(this)) finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
