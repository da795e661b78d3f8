/*
 * Fluent setters for a dialog's title, message, buttons and cancelability, ending in create(). It
 * is Parcelable so a builder can be carried in a Bundle.
 */
package com.selmero.fota_demo_iot.ui.view.dialog;

import android.content.DialogInterface;
import android.os.Parcelable;

public interface DialogBuilder extends Parcelable {

    DialogBuilder setTitle(String title);

    DialogBuilder setMessage(String message);

    DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener);

    DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener);

    DialogBuilder setCancelable(boolean isCancelable);

    DialogView create();
}
