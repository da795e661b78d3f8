/*
 * Keeps the car screen's views in step with a MainViewModel. Five observable fields on the model
 * feed the version label, the tip title and text, the download bar and its percentage text, and
 * the OTA status that drives the footer and progress visibility. A change never touches a view
 * directly: it ORs a bit into mDirtyFlags under the object's lock and asks for a rebind.
 * executeBindings() later takes and clears all bits at once, re-reads only the fields whose mask
 * matches, then writes the views. onFieldChange() routes listener callbacks by local field id, and
 * these ids match the slots executeBindings() passes to updateRegistration().
 */
package com.selmero.fota_demo_iot;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.fota_demo_iot.mvvm.viewModel.MainViewModel;
import com.selmero.fota_demo_iot.ui.view.FooterLayout;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;

public class ActivityCarBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids of views that carry no bound expression to their slots in the array
     * mapBindings fills, slots 7 to 11. Slot 0 is the root and slots 1 to 6 are the bound views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.toolbar_top, 7);
        sViewsWithIds.put(R.id.layout_note, 8);
        sViewsWithIds.put(R.id.imageview_note, 9);
        sViewsWithIds.put(R.id.layout_center, 10);
        sViewsWithIds.put(R.id.imageview_logo, 11);
    }

    public final TextView dlProgressText;
    public final FooterLayout footerLayout;
    public final ImageView logoImage;
    public final ImageView noteImage;
    public final LinearLayout centerLayout;
    public final RelativeLayout noteLayout;
    public final ProgressBar progressBar;
    public final TextView noteText;
    public final TextView tipsTitle;
    public final View toolbarView;
    public final TextView versionText;
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set. The constructor's invalidateAll then replaces it with 64, which
     * every mask in executeBindings() includes.
     */
    private long mDirtyFlags = -1L;
    private MainViewModel mViewModel;

    public ActivityCarBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 5 equals the number of local field ids handled in onFieldChange, 0 to 4.
        super(bindingComponent, root, 5);
        // mapBindings fills 12 slots, one per view kept. Each cast below must match the view type
        // at its slot, or the constructor throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.dlProgressText = ((TextView) bindings[4]);
        // setTag(null) is called only on the root and the views that executeBindings() writes to.
        // The views looked up by id keep their tags.
        this.dlProgressText.setTag(null);
        this.footerLayout = ((FooterLayout) bindings[6]);
        this.footerLayout.setTag(null);
        this.logoImage = ((ImageView) bindings[11]);
        this.noteImage = ((ImageView) bindings[9]);
        this.centerLayout = ((LinearLayout) bindings[10]);
        this.noteLayout = ((RelativeLayout) bindings[8]);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.progressBar = ((ProgressBar) bindings[5]);
        this.progressBar.setTag(null);
        this.noteText = ((TextView) bindings[2]);
        this.noteText.setTag(null);
        this.tipsTitle = ((TextView) bindings[1]);
        this.tipsTitle.setTag(null);
        this.toolbarView = ((View) bindings[7]);
        this.versionText = ((TextView) bindings[3]);
        this.versionText.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // Must stay after every field assignment. It sets the flags to 64 and requests the first
        // pass, which reads the model and fills every view.
        invalidateAll();
    }

    public static ActivityCarBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's own tag is accepted. Any other tag, including null,
        // ends in the RuntimeException below.
        if ("layout/activity_car_0".equals(view.getTag())) {
            return new ActivityCarBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * Field id 0 means the whole observable changed. Only then is bit 1 set and true returned,
     * which lets the base class schedule a rebind. Any other id is ignored and returns false.
     */
    private boolean onChangeViewModelVersionName(android.databinding.ObservableField<String> viewModelVersionName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 4, so the progress is re-read only by masks containing 4, which are 100 and 127.
     */
    private boolean onChangeViewModelDlProgress(android.databinding.ObservableInt viewModelDlProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 2, which masks 98 and 127 pick up for the status, visibility and footer.
     */
    private boolean onChangeViewModelOtaStatus(android.databinding.ObservableField<OtaStatus> viewModelOtaStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 8, which masks 104 and 127 pick up for the note text.
     */
    private boolean onChangeViewModelLeftTipsContent(android.databinding.ObservableField<String> viewModelLeftTipsContent, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 16, which masks 112 and 127 pick up for the tip title.
     */
    private boolean onChangeViewModelLeftTipsTitle(android.databinding.ObservableField<String> viewModelLeftTipsTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 32 is in every mask used by executeBindings(), so a new model re-reads all five values.
     */
    public void setViewModel(MainViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 32;
        }
        // Tells listeners on this binding that variable 1 changed. requestRebind() then schedules
        // executeBindings().
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * The layout's only variable is viewModel, BR id 1.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setViewModel((MainViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The cases must match the updateRegistration() slots: 0 version name, 1 OTA status, 2
        // progress, 3 tip content, 4 tip title. An unknown id returns false and causes no rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelVersionName((android.databinding.ObservableField) object, fieldId);
            case 1:
                return onChangeViewModelOtaStatus((android.databinding.ObservableField) object, fieldId);
            case 2:
                return onChangeViewModelDlProgress((android.databinding.ObservableInt) object, fieldId);
            case 3:
                return onChangeViewModelLeftTipsContent((android.databinding.ObservableField) object, fieldId);
            case 4:
                return onChangeViewModelLeftTipsTitle((android.databinding.ObservableField) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing in one locked step means a change that arrives while views are being
        // written sets a fresh bit. That bit triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String viewModelVersionNameGet = null;
        int viewModelOtaStatusVisibilitiesAndroidViewViewVisibleViewInvisible = 0;
        MainViewModel viewModel = this.mViewModel;
        OtaStatus viewModelOtaStatusGet = null;
        int viewModelDlProgressGetInt = 0;
        boolean viewModelOtaStatusEqualsDownloading = false;
        String dlProgressTextResourcesGetStringRStringAlreadyDownload = null;
        boolean viewModelOtaStatusIsNull = false;
        boolean viewModelLeftTipsContentIsNull = false;
        boolean viewModelLeftTipsTitleIsNull = false;
        String viewModelLeftTipsContentGet = null;
        String viewModelLeftTipsTitleGet = null;
        OtaStatus otaStatus = null;
        String noteTextResourcesGetStringRStringReleaseNote = null;
        String tipsTitleResourcesGetStringRStringTips = null;
        // 127 covers bits 1 to 64. Each inner mask is one field's bit plus 32 for a new model and
        // 64 for invalidateAll(). For example, 97 = 64 + 32 + 1 for the version name.
        if ((dirtyFlags & 127L) != 0) {
            if ((dirtyFlags & 97L) != 0) {
                android.databinding.ObservableField<String> viewModelVersionName = null;
                if (viewModel != null) {
                    viewModelVersionName = viewModel.versionName;
                }
                // With no model this passes null, so slot 0 is left without a listener. A field of
                // an earlier model then no longer marks this binding dirty.
                updateRegistration(0, viewModelVersionName);
                if (viewModelVersionName != null) {
                    viewModelVersionNameGet = viewModelVersionName.get();
                }
            }
            if ((dirtyFlags & 98L) != 0) {
                android.databinding.ObservableField<OtaStatus> viewModelOtaStatus = null;
                if (viewModel != null) {
                    viewModelOtaStatus = viewModel.otaStatusObservableField;
                }
                updateRegistration(1, viewModelOtaStatus);
                if (viewModelOtaStatus != null) {
                    viewModelOtaStatusGet = viewModelOtaStatus.get();
                }
                // A null status, or no model at all, is later handed on as OtaStatus.IDLE.
                viewModelOtaStatusIsNull = (viewModelOtaStatusGet == null);
                if ((dirtyFlags & 98L) != 0) {
                    if (viewModelOtaStatusIsNull) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }
                // A null status compares unequal here, so it also hides the progress views.
                // INVISIBLE rather than GONE keeps their space in the layout.
                viewModelOtaStatusEqualsDownloading = (viewModelOtaStatusGet == OtaStatus.DOWNLOADING);
                if ((dirtyFlags & 98L) != 0) {
                    if (viewModelOtaStatusEqualsDownloading) {
                        dirtyFlags |= 16384;
                    } else {
                        dirtyFlags |= 8192;
                    }
                }
                // progress views are only visible while downloading
                viewModelOtaStatusVisibilitiesAndroidViewViewVisibleViewInvisible = viewModelOtaStatusEqualsDownloading ? View.VISIBLE : View.INVISIBLE;
            }
            if ((dirtyFlags & 100L) != 0) {
                android.databinding.ObservableInt viewModelDlProgress = null;
                if (viewModel != null) {
                    viewModelDlProgress = viewModel.dlProgress;
                }
                updateRegistration(2, viewModelDlProgress);
                if (viewModelDlProgress != null) {
                    viewModelDlProgressGetInt = viewModelDlProgress.get();
                }
                // Example: progress 42 gives the already_download string followed by "42%". With
                // no model or field the value stays 0, so the bar resets and the text ends in
                // "0%".
                dlProgressTextResourcesGetStringRStringAlreadyDownload = (this.dlProgressText.getResources().getString(R.string.already_download) + viewModelDlProgressGetInt);
                dlProgressTextResourcesGetStringRStringAlreadyDownload = (dlProgressTextResourcesGetStringRStringAlreadyDownload + "%");
            }
            if ((dirtyFlags & 104L) != 0) {
                android.databinding.ObservableField<String> viewModelLeftTipsContent = null;
                if (viewModel != null) {
                    viewModelLeftTipsContent = viewModel.leftTipsContent;
                }
                updateRegistration(3, viewModelLeftTipsContent);
                if (viewModelLeftTipsContent != null) {
                    viewModelLeftTipsContentGet = viewModelLeftTipsContent.get();
                }
                // Only null triggers the release_note fallback below. An empty string is shown as
                // it is.
                viewModelLeftTipsContentIsNull = (viewModelLeftTipsContentGet == null);
                if ((dirtyFlags & 104L) != 0) {
                    if (viewModelLeftTipsContentIsNull) {
                        dirtyFlags |= 4096;
                    } else {
                        dirtyFlags |= 2048;
                    }
                }
            }
            if ((dirtyFlags & 112L) != 0) {
                android.databinding.ObservableField<String> viewModelLeftTipsTitle = null;
                if (viewModel != null) {
                    viewModelLeftTipsTitle = viewModel.leftTipsTitle;
                }
                updateRegistration(4, viewModelLeftTipsTitle);
                if (viewModelLeftTipsTitle != null) {
                    viewModelLeftTipsTitleGet = viewModelLeftTipsTitle.get();
                }
                // Only null triggers the tips string fallback below. An empty title is shown
                // empty.
                viewModelLeftTipsTitleIsNull = (viewModelLeftTipsTitleGet == null);
                if ((dirtyFlags & 112L) != 0) {
                    if (viewModelLeftTipsTitleIsNull) {
                        dirtyFlags |= 1024;
                    } else {
                        dirtyFlags |= 512;
                    }
                }
            }
        }
        if ((dirtyFlags & 98L) != 0) {
            // The footer therefore gets IDLE rather than null when no status is set.
            otaStatus = viewModelOtaStatusIsNull ? OtaStatus.IDLE : viewModelOtaStatusGet;
        }
        if ((dirtyFlags & 112L) != 0) {
            tipsTitleResourcesGetStringRStringTips = viewModelLeftTipsTitleIsNull ? this.tipsTitle.getResources().getString(R.string.tips) : viewModelLeftTipsTitleGet;
        }
        if ((dirtyFlags & 104L) != 0) {
            noteTextResourcesGetStringRStringReleaseNote = viewModelLeftTipsContentIsNull ? this.noteText.getResources().getString(R.string.release_note) : viewModelLeftTipsContentGet;
        }
        // The text and the bar use the same value read in this pass, so they always agree.
        if ((dirtyFlags & 100L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.dlProgressText, dlProgressTextResourcesGetStringRStringAlreadyDownload);
            this.progressBar.setProgress(viewModelDlProgressGetInt);
        }
        if ((dirtyFlags & 98L) != 0) {
            this.dlProgressText.setVisibility(viewModelOtaStatusVisibilitiesAndroidViewViewVisibleViewInvisible);
            // Runs after the null fallback, so this path never hands updateFooter a null status.
            FooterLayout.updateForStatus(this.footerLayout, otaStatus);
            this.progressBar.setVisibility(viewModelOtaStatusVisibilitiesAndroidViewViewVisibleViewInvisible);
        }
        if ((dirtyFlags & 104L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.noteText, noteTextResourcesGetStringRStringReleaseNote);
        }
        if ((dirtyFlags & 112L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tipsTitle, tipsTitleResourcesGetStringRStringTips);
        }
        // Unlike the tips, the version name has no fallback. A null value goes straight to
        // setText.
        if ((dirtyFlags & 97L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.versionText, viewModelVersionNameGet);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings(), and again whenever a change
        // bit is set.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so any pending field bits are dropped. Bit 64 is in every
            // mask, so every value is re-read anyway.
            mDirtyFlags = 64;
        }
        requestRebind();
    }
}
