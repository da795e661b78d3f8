/*
 * Builds a custom dialog from a layout and shows it through a dialog fragment. Builder collects
 * the title, message, button texts and listeners. create() builds an Android Dialog, fills and
 * sizes its window in setupWindow, and wraps it in a CarDialog that holds both the dialog and the
 * builder. show() adds that fragment to the activity's fragment manager, and onCreateDialog hands
 * back the dialog built in create(). The builder also goes into the fragment's arguments as a
 * Parcelable, but only its texts, items and cancelable flag are written to the parcel.
 */
package com.selmero.fota_demo_iot.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.utils.ScreenUtils;
import com.selmero.iot_libs.utils.SPFTool;

public class CarDialog extends AppCompatDialogFragment implements DialogView {

    private final String tag = "CarDialog";
    private Builder builder;
    private Dialog dialog;

    private static String BUILDER_KEY = "builder";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the builder back from the arguments. After the fragment is recreated from a
        // parcel, only the fields written in writeToParcel are set on it.
        builder = getArguments().getParcelable(BUILDER_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reuses the dialog built by Builder.create when there is one. Otherwise it builds one
        // through a fresh create() call and keeps only that call's Dialog.
        if (dialog == null) {
            dialog = builder.create().getDialog();
        }
        return dialog;
    }

    @Override
    public boolean isShowing() {
        // True only while the held Dialog is on screen.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public DialogView show() {
        // builder.context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentTransaction transaction = ((FragmentActivity) builder.context).getSupportFragmentManager().beginTransaction();
        transaction.add(this, "IotDialog");
        // commitAllowingStateLoss does not throw when called after the activity has saved its
        // state, but such a commit can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
        return this;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public ViewGroup getRootView() {
        // dialogLayout is assigned in setupWindow, so this is null for a builder whose create()
        // has not run.
        return builder.dialogLayout;
    }

    public static class Builder implements DialogBuilder {
        Dialog dialog;
        Context context;
        String title;
        String message;
        String positiveText;
        String negativeText;
        View customView;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnCancelListener cancelListener;
        ViewGroup dialogLayout;
        /**
         * Empty by default, which leaves the list view untouched in setupWindow.
         */
        String[] items = new String[]{};
        AdapterView.OnItemClickListener itemClickListener;
        /**
         * False unless setCancelable(true) is called. By default neither back presses nor outside
         * touches cancel the dialog.
         */
        boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Has to run after setContentView, because every view here is looked up in the inflated
         * dialog_car content.
         */
        private void setupWindow(Window window) {
            // A transparent window background means only the layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(
                    context.getResources().getColor(android.R.color.transparent)));

            dialogLayout = (ViewGroup) window.findViewById(R.id.dialog_layout_background);

            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();
            ViewGroup.LayoutParams lp = dialogLayout.getLayoutParams();
            int orientation = SPFTool.getInt("sp_activity_orientation", -1);
            int activitiyConfigOrientation = context.getResources().getConfiguration().orientation;
            // The dialog takes three fifths of each screen side. For example, on a 1920 by 1080
            // screen with a stored orientation equal to the current one, the size is 1152 by 648.
            // When the two differ the sides swap to 648 by 1152, and that includes the default -1
            // when nothing is stored, since -1 never equals a configuration orientation.
            if (orientation == activitiyConfigOrientation) {
                lp.width = screenWidth * 3 / 5;
                lp.height = screenHeight * 3 / 5;
            } else {
                lp.width = screenHeight * 3 / 5;
                lp.height = screenWidth * 3 / 5;
            }

            TextView tvTitle = (TextView) window.findViewById(R.id.dialog_textview_title);
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }

            ViewGroup layout_message = (ViewGroup) window.findViewById(R.id.dialog_layout_message);
            TextView tvMsg = (TextView) layout_message.findViewById(R.id.dialog_textview_message);

            // A custom view replaces everything inside the message area and takes precedence over
            // the message text.
            if (customView != null) {
                layout_message.removeAllViews();
                layout_message.addView(customView);
            } else if (TextUtils.isEmpty(message)) {
                tvMsg.setVisibility(View.GONE);
            } else {
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText(message);
            }

            // Items show as a single-choice list, and item clicks go to itemClickListener.
            if (items.length > 0) {
                ListView lvMsg = (ListView) layout_message.findViewById(R.id.dialog_listview_message);
                lvMsg.setVisibility(View.VISIBLE);
                ListAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items);
                lvMsg.setAdapter(adapter);
                lvMsg.setOnItemClickListener(itemClickListener);
            }

            ViewGroup buttonLayout = (ViewGroup) window.findViewById(R.id.dialog_layout_buttons);
            // The button row is hidden only when both texts are empty. Otherwise each button shows
            // only if its own text is set.
            if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
                buttonLayout.setVisibility(View.GONE);
            } else {
                buttonLayout.setVisibility(View.VISIBLE);
                Button btnPos = (Button) window.findViewById(R.id.dialog_button_positive);
                if (TextUtils.isEmpty(positiveText)) {
                    btnPos.setVisibility(View.GONE);
                } else {
                    btnPos.setText(positiveText);
                    btnPos.setVisibility(View.VISIBLE);
                    btnPos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (positiveListener != null)
                                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            // Runs after the listener and cancels the dialog, which also invokes
                            // the cancel listener set in create().
                            dialog.cancel();
                        }
                    });
                }
                Button btnNeg = (Button) window.findViewById(R.id.dialog_button_negative);
                if (TextUtils.isEmpty(negativeText)) {
                    btnNeg.setVisibility(View.GONE);
                } else {
                    btnNeg.setText(negativeText);
                    btnNeg.setVisibility(View.VISIBLE);
                    btnNeg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (negativeListener != null)
                                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            dialog.cancel();
                        }
                    });
                }
            }
        }

        @Override
        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        @Override
        public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }


        @Override
        public DialogBuilder setCancelable(boolean isCancelable) {
            this.cancelable = isCancelable;
            return this;
        }

        @Override
        public DialogView create() {
            // Each call builds a new Dialog and a new CarDialog.
            dialog = new Dialog(context);
            // The no-title feature has to be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_car);
            setupWindow(dialog.getWindow());
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnCancelListener(cancelListener);
            Bundle args = new Bundle();
            // The builder itself goes into the arguments so that onCreate can read it back.
            args.putParcelable(BUILDER_KEY, this);
            CarDialog f = new CarDialog();
            // Set directly so that the first onCreateDialog returns this already configured
            // dialog.
            f.dialog = dialog;
            f.builder = this;
            // The fragment's cancelable flag mirrors the dialog's.
            f.setCancelable(cancelable);
            f.setArguments(args);
            return f;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them, so changing one order
         * without the other misreads the parcel. Context, listeners, views and the dialog are not
         * read here and stay null.
         */
        protected Builder(Parcel in) {
            title = in.readString();
            message = in.readString();
            items = in.createStringArray();
            positiveText = in.readString();
            negativeText = in.readString();
            cancelable = in.readByte() != 0;
        }

        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeString(title);
            dest.writeString(message);
            dest.writeStringArray(items);
            dest.writeString(positiveText);
            dest.writeString(negativeText);
            dest.writeByte((byte) (cancelable ? 1 : 0));
        }
    }
}
