/*
 * Binds the notice screen to a NoticeViewModel. The force flag shows or hides forceLayout, the
 * choice flag shows or hides okButton, and the tips content fills contentText. Listener callbacks
 * and a new model only OR bits into mDirtyFlags under the lock. executeBindings() takes those
 * bits, re-reads the matching fields and updates the three views. Bits 1, 2 and 4 belong to the
 * choice flag, the content and the force flag; bit 8 marks a new model and bit 16 comes from
 * invalidateAll().
 */
package com.selmero.fota_demo_iot;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.selmero.fota_demo_iot.mvvm.viewModel.NoticeViewModel;

public class ActivityNoticeBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Slots 4 to 7 hold the views found only by id: the three guidelines and the OK text. Slots 1
     * to 3 are the bound views and slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.notice_guideline1, 4);
        sViewsWithIds.put(R.id.notice_guideline2, 5);
        sViewsWithIds.put(R.id.notice_guideline3, 6);
        sViewsWithIds.put(R.id.tv_notice_button_ok, 7);
    }

    public final ConstraintLayout forceLayout;
    public final Guideline guideline1;
    public final Guideline guideline2;
    public final Guideline guideline3;
    public final TextView okButton;
    public final TextView okButtonText;
    public final TextView contentText;
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set until the constructor's invalidateAll() replaces it with 16.
     */
    private long mDirtyFlags = -1L;
    private NoticeViewModel mViewModel;

    public ActivityNoticeBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 equals the number of local field ids handled in onFieldChange, 0 to 2.
        super(bindingComponent, root, 3);
        // Eight slots, one per view kept. Each cast below must match the view found at that slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.forceLayout = ((ConstraintLayout) bindings[1]);
        this.forceLayout.setTag(null);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.guideline1 = ((Guideline) bindings[4]);
        this.guideline2 = ((Guideline) bindings[5]);
        this.guideline3 = ((Guideline) bindings[6]);
        this.okButton = ((TextView) bindings[2]);
        this.okButton.setTag(null);
        this.okButtonText = ((TextView) bindings[7]);
        this.contentText = ((TextView) bindings[3]);
        this.contentText.setTag(null);
        setRootTag(root);
        // Must follow all field assignments. It sets the flags to 16 and schedules the first pass
        // that reads the model.
        invalidateAll();
    }

    public static ActivityNoticeBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root with any other tag, or none, ends in the RuntimeException below.
        if ("layout/activity_notice_0".equals(view.getTag())) {
            return new ActivityNoticeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * Only field id 0, a change of the whole observable, sets bit 1 and returns true so a rebind
     * is scheduled. Other ids are ignored.
     */
    private boolean onChangeViewModelIsChooseBtn(android.databinding.ObservableBoolean viewModelIsChooseBtn, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 2, which masks 26 and 31 pick up for contentText.
     */
    private boolean onChangeViewModelTipsContent(android.databinding.ObservableField<String> viewModelTipsContent, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 4, which masks 28 and 31 pick up for forceLayout.
     */
    private boolean onChangeViewModelIsForce(android.databinding.ObservableBoolean viewModelIsForce, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    public void setViewModel(NoticeViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 8 is in every mask in executeBindings(), so all three values are re-read.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * The layout's only variable is viewModel, BR id 1.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setViewModel((NoticeViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Cases must match the updateRegistration() slots: 0 choice flag, 1 tips content, 2 force
        // flag. Any other id returns false.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelIsChooseBtn((android.databinding.ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelTipsContent((android.databinding.ObservableField) object, fieldId);
            case 2:
                return onChangeViewModelIsForce((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags together means a change during the view updates sets a new
        // bit. That bit causes a further pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String viewModelTipsContentGet = null;
        int viewModelIsChooseBtnVisibilitiesAndroidViewViewVisibleViewGone = 0;
        int viewModelIsForceVisibilitiesAndroidViewViewGoneViewVisible = 0;
        NoticeViewModel viewModel = this.mViewModel;
        boolean viewModelIsChooseBtnGetBoolean = false;
        boolean viewModelIsForceGetBoolean = false;
        // 31 covers bits 1 to 16. Each inner mask is a field bit plus 8 and 16. For example, 25 =
        // 16 + 8 + 1 for the choice flag.
        if ((dirtyFlags & 31L) != 0) {
            if ((dirtyFlags & 25L) != 0) {
                android.databinding.ObservableBoolean viewModelIsChooseBtn = null;
                if (viewModel != null) {
                    viewModelIsChooseBtn = viewModel.isChooseBtn;
                }
                // With no model this registers null, leaving slot 0 without a listener.
                updateRegistration(0, viewModelIsChooseBtn);
                if (viewModelIsChooseBtn != null) {
                    viewModelIsChooseBtnGetBoolean = viewModelIsChooseBtn.get();
                }
                if ((dirtyFlags & 25L) != 0) {
                    if (viewModelIsChooseBtnGetBoolean) {
                        dirtyFlags |= 64;
                    } else {
                        dirtyFlags |= 32;
                    }
                }
                // Example: isChooseBtn true gives VISIBLE. False, or a missing model or field,
                // gives GONE, which removes the button from the layout.
                viewModelIsChooseBtnVisibilitiesAndroidViewViewVisibleViewGone = viewModelIsChooseBtnGetBoolean ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 26L) != 0) {
                android.databinding.ObservableField<String> viewModelTipsContent = null;
                if (viewModel != null) {
                    viewModelTipsContent = viewModel.tipsContent;
                }
                updateRegistration(1, viewModelTipsContent);
                if (viewModelTipsContent != null) {
                    viewModelTipsContentGet = viewModelTipsContent.get();
                }
            }
            if ((dirtyFlags & 28L) != 0) {
                android.databinding.ObservableBoolean viewModelIsForce = null;
                if (viewModel != null) {
                    viewModelIsForce = viewModel.isForce;
                }
                updateRegistration(2, viewModelIsForce);
                if (viewModelIsForce != null) {
                    viewModelIsForceGetBoolean = viewModelIsForce.get();
                }
                if ((dirtyFlags & 28L) != 0) {
                    if (viewModelIsForceGetBoolean) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }
                // The mapping is reversed here: a true isForce hides forceLayout with GONE. False,
                // including the case of no model, shows it.
                viewModelIsForceVisibilitiesAndroidViewViewGoneViewVisible = viewModelIsForceGetBoolean ? View.GONE : View.VISIBLE;
            }
        }
        if ((dirtyFlags & 28L) != 0) {
            this.forceLayout.setVisibility(viewModelIsForceVisibilitiesAndroidViewViewGoneViewVisible);
        }
        if ((dirtyFlags & 25L) != 0) {
            this.okButton.setVisibility(viewModelIsChooseBtnVisibilitiesAndroidViewViewVisibleViewGone);
        }
        if ((dirtyFlags & 26L) != 0) {
            // No fallback text: a null or missing content goes straight to setText.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.contentText, viewModelTipsContentGet);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first pass, and after any change bit is set.
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, so pending field bits are dropped. Bit 16 is in every
            // mask, so all three values are re-read.
            mDirtyFlags = 16;
        }
        requestRebind();
    }
}
