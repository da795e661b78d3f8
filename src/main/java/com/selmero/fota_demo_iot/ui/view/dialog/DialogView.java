package com.selmero.fota_demo_iot.ui.view.dialog;

import android.app.Dialog;
import android.view.ViewGroup;

public interface DialogView {

    boolean isShowing();

    // implemented by the support library's dialog fragment base class
    void dismiss();

    /**
     * Returns itself so callers can chain further calls.
     */
    DialogView show();

    Dialog getDialog();

    ViewGroup getRootView();

}
