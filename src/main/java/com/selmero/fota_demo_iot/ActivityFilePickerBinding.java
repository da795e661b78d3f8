/*
 * Binds the file picker layout: the constructor maps the inflated views once, keeps the root
 * LinearLayout and the title TextView, clears the layout tag on the root, stores the binding on it
 * and schedules a first rebind. With no variables, executeBindings only resets the dirty flags.
 */
package com.selmero.fota_demo_iot;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding for the file picker screen. The layout has no variables; only the title of the included
 * toolbar is looked up.
 */
public class ActivityFilePickerBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 1 of the bindings array; slot 0 is the root, hence the size 2 passed to
        // mapBindings.
        sViewsWithIds.put(R.id.iot_main_title, 1);
    }

    public final TextView titleView;
    private final LinearLayout rootLayout;
    /**
     * All bits set at first, so bindings count as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ActivityFilePickerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.titleView = ((TextView) bindings[1]);
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityFilePickerBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view from another layout throws rather than being bound with wrong casts.
        if ("layout/activity_file_picker_0".equals(view.getTag())) {
            return new ActivityFilePickerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id, viewModel included, is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
