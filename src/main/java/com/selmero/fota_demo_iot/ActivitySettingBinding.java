/*
 * Holds references to the settings screen's views and a SetViewModel, but binds no values. The
 * switches, rows and separator lines are found once by id and exposed as fields for other code to
 * use directly. Only the pending-binding state is tracked: invalidateAll() sets it and
 * executeBindings() clears it.
 */
package com.selmero.fota_demo_iot;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.selmero.fota_demo_iot.mvvm.viewModel.SetViewModel;
import com.selmero.fota_demo_iot.ui.view.SwitchButton;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class ActivitySettingBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * All nine entries are views found only by id, in slots 1 to 9. Slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.toolbar_setting, 1);
        sViewsWithIds.put(R.id.set_only_wifi_download, 2);
        sViewsWithIds.put(R.id.set_only_wifi_switch_button, 3);
        sViewsWithIds.put(R.id.set_only_wifi_download_line, 4);
        sViewsWithIds.put(R.id.set_auto_update, 5);
        sViewsWithIds.put(R.id.set_update_switch_button, 6);
        sViewsWithIds.put(R.id.set_auto_update_line, 7);
        sViewsWithIds.put(R.id.set_check_cycle, 8);
        sViewsWithIds.put(R.id.set_check_cycle_line, 9);
    }

    public final PercentRelativeLayout autoUpdateLayout;
    public final View autoUpdateLine;
    public final PercentRelativeLayout checkCycleLayout;
    public final View checkCycleLine;
    public final PercentRelativeLayout onlyWifiLayout;
    public final View onlyWifiLine;
    public final SwitchButton onlyWifiSwitch;
    public final SwitchButton autoUpdateSwitch;
    public final View toolbarView;
    private final PercentLinearLayout rootLayout;
    /**
     * Starts with every bit set until the constructor's invalidateAll() replaces it with 2.
     */
    private long mDirtyFlags = -1L;
    private SetViewModel mViewModel;

    public ActivitySettingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 0 matches onFieldChange, which handles no field ids.
        super(bindingComponent, root, 0);
        // Ten slots, one per view kept. Each cast below must match the view type found at that
        // slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.rootLayout = ((PercentLinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.autoUpdateLayout = ((PercentRelativeLayout) bindings[5]);
        this.autoUpdateLine = ((View) bindings[7]);
        this.checkCycleLayout = ((PercentRelativeLayout) bindings[8]);
        this.checkCycleLine = ((View) bindings[9]);
        this.onlyWifiLayout = ((PercentRelativeLayout) bindings[2]);
        this.onlyWifiLine = ((View) bindings[4]);
        this.onlyWifiSwitch = ((SwitchButton) bindings[3]);
        this.autoUpdateSwitch = ((SwitchButton) bindings[6]);
        this.toolbarView = ((View) bindings[1]);
        setRootTag(root);
        // Must follow the field assignments. It marks a pending pass and requests it.
        invalidateAll();
    }

    public static ActivitySettingBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root with any other tag, or none, ends in the RuntimeException below.
        if ("layout/activity_setting_0".equals(view.getTag())) {
            return new ActivitySettingBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * Only stores the model. No dirty bit, notification or rebind follows, since no view reads
     * from it in this binding.
     */
    public void setViewModel(SetViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    /**
     * The layout's only variable is viewModel, BR id 1.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setViewModel((SetViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: no observable is registered, so no field change can ask for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is written to views. The flags are cleared under the lock, so hasPendingBindings() reports false
        // afterwards.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // No bit here has a meaning of its own. Any nonzero value only makes hasPendingBindings() report true
            // until executeBindings() clears it.
            mDirtyFlags = 2;
        }
        requestRebind();
    }
}
