package com.selmero.fota_demo_iot.view.activity;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmero.log.Logger;
import com.selmero.fota_demo_iot.ActivityCarBinding;
import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.interact.callback.UiCallback;
import com.selmero.fota_demo_iot.data.config.AppConfig;
import com.selmero.fota_demo_iot.engine.policyParse.PolicyDLWifi;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.fota_demo_iot.mvvm.viewModel.MainViewModel;
import com.selmero.fota_demo_iot.ui.activity.BaseActivity;
import com.selmero.fota_demo_iot.ui.activity.SetActivity;
import com.selmero.fota_demo_iot.ui.filepicker.builder.FilePickerBuilder;
import com.selmero.fota_demo_iot.ui.view.dialog.CarDialog;
import com.selmero.fota_demo_iot.ui.view.dialog.DialogView;
import com.selmero.fota_demo_iot.utils.PollTimer;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.report.LogManager;
import com.selmero.iot_libs.utils.SPFTool;

import permissions.dispatcher.PermissionRequest;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Listens for both clicks and long clicks so that one listener instance can serve the title, the
 * toolbar buttons and the footer.
 */
public class CarActivity extends BaseActivity<ActivityCarBinding, MainViewModel> implements View.OnClickListener,View.OnLongClickListener {

    /**
     * Time of the previous title tap, starting at 0, so the first tap always counts as a fresh
     * sequence.
     */
    private long lastClickTime;
    private Toolbar toolbar;
    /**
     * The single dialog currently tracked. Later code reads it back, for example the countdown
     * message view and the log-capture row, so it must point at the dialog that was just shown.
     */
    private DialogView dialog;
    /**
     * Number of consecutive title taps that each came less than 1000 ms after the one before.
     */
    private int clickCount = 0;
    private ImageView settingButton;
    private ImageView backButton;
    private TextView titleView;

    @Override
    protected int genLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_car;
    }

    @Override
    public void genViewModel() {
        mViewModel = ViewModelProviders.of(this, mViewModelFactory).get(MainViewModel.class);
    }

    /**
     * The stored orientation uses -1 to mean it was never saved, so only the first launch records
     * the current orientation and later launches leave it unchanged.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initData(Bundle savedInstanceState) {
        //引用原生屏幕方向
        if(SPFTool.getInt("sp_activity_orientation",-1)==-1)
            SPFTool.putInt("sp_activity_orientation",getResources().getConfiguration().orientation);
        // 绑定VM
        mBinding.setViewModel(mViewModel);
        // 初始化toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        settingButton = (ImageView) findViewById(R.id.toolbar_setting);
        backButton = (ImageView) mBinding.toolbarView.findViewById(R.id.toolbar_back);
        titleView = (TextView) mBinding.toolbarView.findViewById(R.id.iot_main_title);

        backButton.setImageResource(R.mipmap.home);
        settingButton.setImageResource(R.mipmap.setting);

        titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mBinding.footerLayout.setOnClickListener(this);

        settingButton.setOnClickListener(this);
        titleView.setOnLongClickListener(this);

        // 升级回调
        mViewModel.setCallback(new UiCallback() {
            @Override
            public void onFailed(String msg) {
                showDialog(App.appContext.getResources().getString(R.string.tips), msg);
            }

            @Override
            public void onDownloadFailed(String msg) {
                if (TextUtils.equals(msg, App.appContext.getResources().getString(R.string.tips_only_wifi_download))) {
                    showDownloadDialog(msg);
                } else {
                    showDialog(App.appContext.getResources().getString(R.string.tips), msg);
                }
            }

            @Override
            public void onUpgradeFailed(String msg) {
                showDialog(App.appContext.getResources().getString(R.string.tips), msg);
            }
        });

        // initData must not run before the engine is ready. If it is not ready, a non-cancelable
        // loading dialog blocks the screen while PollTimer checks fotaInitCompleted.
        if (mViewModel.fotaInitCompleted()) {
            mViewModel.initData();
        } else {
            showTipDialog(getString(R.string.tips_fota_loading));
            PollTimer.create()
                    .setInterval(500)
                    .setConditionDelay(2000)
                    .setConditionCheck(() -> mViewModel.fotaInitCompleted())
                    .startPolling(true, new PollTimer.Listener() {
                        @Override
                        public void onConditionMet() {
                            mViewModel.initData();
                            dismissDialog();
                        }

                        @Override
                        public void onTimeout() {
                            // If the engine never becomes ready, the loading dialog is closed and
                            // the activity finishes instead of staying on a half-initialized
                            // screen.
                            Toast.makeText(CarActivity.this, "初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            dismissDialog();
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only for request code 234 with RESULT_OK. The SELECTED_DOCS list must hold
        // exactly one path, and any other count is ignored without a message.
        if (requestCode == 234 && resultCode == RESULT_OK) {
            ArrayList<String> docPaths = data.getStringArrayListExtra("SELECTED_DOCS");
            if (docPaths.size() == 1) {
                String path = docPaths.get(0);
                dismissDialog();
                // The user confirms first. Only then does startLocalUpgrade run with the chosen
                // path, and cancelling just closes the dialog.
                dialog = new CarDialog.Builder(this)
                        .setMessage(getString(R.string.update_content_info))
                        .setTitle(getResources().getString(R.string.tips))
                        .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                            startLocalUpgrade(path);
                        }).setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                            dialog.dismiss();
                        }).create().show();
            }
        }
    }

    /**
     * Footer action views are told apart by an int tag. Toolbar views have no tag, so they fall
     * back to their view id.
     */
    @Override
    public void onClick(View v) {
        int type;
        // A null tag throws NullPointerException on unboxing and a non-Integer tag throws
        // ClassCastException. Both are caught, and the view id is used instead.
        try {
            type = (int) v.getTag();
        } catch (Exception e) {
            type = v.getId();
        }
        switch (type) {
            case R.id.toolbar_back:
                moveTaskToBack(true);
                break;
            case R.id.tag_check_id:
                // Location permission gates the version check. Whatever the outcome,
                // PermissionHelper ends in checkVersion.
                PermissionHelper.requestLocationPermission(CarActivity.this);
                break;
            case R.id.toolbar_setting: {
                final PopupMenu popup = new PopupMenu(this, toolbar);
                popup.setGravity(Gravity.RIGHT);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.main, popup.getMenu());
                // The local-update entry is hidden unless AppConfig enables it, so storage
                // permission and the file picker cannot be reached otherwise.
                if (!AppConfig.getInstance().localUpdateEnabled) {
                    popup.getMenu().findItem(R.id.menu_local_update).setVisible(false);
                }

                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_local_update:
                            PermissionHelper.requestStoragePermission(CarActivity.this);
                            break;

                        case R.id.menu_settings:
                            openSettings();
                            break;

                        default:
                            break;
                    }
                    return false;
                });
                popup.show();
                break;
            }
            case R.id.tag_download_id:
                mViewModel.download();
                break;

            case R.id.tag_update_now_id:
                // Does not upgrade at once. It shows a countdown dialog, and the upgrade starts
                // when the countdown reaches zero.
                startUpgradeCountdown();
                break;
            case R.id.tag_update_later_id:
                finish();
                break;
            case R.id.tag_download_cancel_id:
                mViewModel.cancelDownload();
                break;
            case R.id.iot_main_title:
                onTitleClicked();
                break;
        }
    }

    /**
     * Creates a non-cancelable dialog with only an OK button, after first closing any dialog
     * already tracked.
     */
    private void showDialog(String title, String msg) {
        dismissDialog();
        dialog = new CarDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Has no buttons and cannot be cancelled, so it stays up until code calls dismissDialog or
     * shows another dialog.
     */
    private void showTipDialog(String msg) {
        dismissDialog();
        dialog = new CarDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setMessage(msg)
                .setCancelable(false)
                .create().show();
    }

    @Override
    public boolean onLongClick(View v) {

        // Only a long press on the title does anything. Returning false does not consume the
        // event.
        switch (v.getId()) {
            case R.id.iot_main_title:
                showPolicyDialog();
                break;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The super call runs first, and then request codes 0 and 1 are resolved by
        // PermissionHelper.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    private void startLocalUpgrade(String path) {
        // The tip dialog stays open with no buttons while the view model runs the local upgrade
        // from the given file path.
        showTipDialog(getString(R.string.update_prompt));
        mViewModel.localUpgrade(path);
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(CarActivity.this, SetActivity.class);
        startActivity(intent);
    }

    /**
     * Example: taps at 0, 0.5, 1.0, 1.5, 2.0 and 2.5 s give clickCount values 0, 1, 2, 3, 4 and 5.
     * The info dialog opens on the sixth quick tap. A gap of 1000 ms or more resets the count to
     * 0.
     */
    private void onTitleClicked() {
        // 点击日志
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            clickCount++;
        } else {
            clickCount = 0;
        }
        lastClickTime = System.currentTimeMillis();
        // The check is for equality with 5, so a seventh quick tap (count 6) does not reopen the
        // dialog. The count keeps rising until a pause resets it.
        if (clickCount == 5) {
            String msg = "mid:" + OtaAgentPolicy.getParamsController().getParams().mid + "," + mViewModel.deviceInfo.toString();
            msg = msg + "\n" + String.format(getString(R.string.trace_path), mViewModel.otaEntity.getFilePath());
            showDialog(getResources().getString(R.string.device_info), msg);
            // 抓日志
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.item_log_catch, null);
            // Pins the row to the bottom of the dialog and centers it horizontally, with a 5-pixel
            // bottom margin.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.bottomMargin = 5;
            view.setLayoutParams(lp);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_log_catch);
            layout.setOnClickListener(v -> {
                // Saves the trace log, then reports it. A success toast is shown without checking
                // the result, and the info dialog is closed.
                LogManager.getInstance().saveTraceLog();
                LogManager.getInstance().report();
                Toast.makeText(App.appContext, App.appContext.getResources().getString(R.string.log_report_success), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
            dialog.getRootView().addView(view);
        }
    }

    /***
     * 策略配置
     */
    private void showPolicyDialog() {
        // A missing policy manager and an empty policy text both lead to the no_config_policy
        // message.
        String msg = mViewModel.policyManager == null ? "" : mViewModel.policyManager.displayPolicy();


        if (TextUtils.isEmpty(msg))
            msg = getString(R.string.no_config_policy);
        Logger.log("CarActivity", "showPolicyDialog() " + msg);
        showDialog(getString(R.string.policy_info), msg);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /***
     * 弹出窗自动消失
     */
    private void startUpgradeCountdown() {
        showTipDialog(getString(R.string.update_prompt));
        // 弹框5s后消失并开始升级
        TextView messageView = (TextView) dialog.getRootView().findViewById(R.id.dialog_textview_message);
        Observable.intervalRange(1, 6, 0, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    messageView.setText(getString(R.string.update_prompt) + " " + (6 - value));
                    if (6 - value == 0) {
                        dismissDialog();
                        mViewModel.upgrade();
                    }
                });
    }

    @Override
    protected void onPause() {
        Logger.log("CarActivity", "onpause() ");
        super.onPause();

        // Closes whatever dialog is tracked when the activity leaves the foreground, including the
        // loading or countdown dialog.
        dismissDialog();
    }

    /**
     * Granted, denied and never-ask-again all run the version check. Location permission does not
     * block checking for a version.
     */
    void onLocationGranted() {
        mViewModel.checkVersion();
    }

    void onLocationDenied() {
        mViewModel.checkVersion();
    }

    void onLocationNeverAskAgain() {
        mViewModel.checkVersion();
    }

    /**
     * The picker allows one file without multi-select, which matches onActivityResult accepting
     * exactly one path.
     */
    void openFilePicker() {
        FilePickerBuilder.getInstance()
                .setTitle(getString(R.string.chosePackage))
                .setMaxCount(1)
                .setTheme(R.style.AppTheme)
                .setMultiSelect(false)
                .create()
                .start(this);
    }

    /**
     * Shown when Android says a rationale is due. Allow and Deny hand control back to the
     * permission flow through the PermissionRequest callback.
     */
    void showStoragePermissionDialog(PermissionRequest callback) {
        dialog = new CarDialog.Builder(this)
                .setMessage(getString(R.string.permission_write_external_storage))
                .setPositiveButton(getString(R.string.button_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.proceed();
                    }
                })
                .setNegativeButton(getString(R.string.button_deny), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Public so it can show the wifi-only message. OK calls PolicyDLWifi.chooseToDL and then
     * starts the download again, and Cancel only closes the dialog.
     */
    public void showDownloadDialog(String msg) {
        dismissDialog();
        dialog = new CarDialog.Builder(this)
                .setMessage(msg)
                .setTitle(getResources().getString(R.string.tips))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PolicyDLWifi.chooseToDL();
                        mViewModel.download();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    void showStoragePermissionDenied() {
        Toast.makeText(this, getResources().getString(R.string.permission_write_external_storage), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used after storage permission is denied with no rationale available. OK opens the app's own
     * SetActivity rather than the system settings.
     */
    void showPermissionRationale() {
        dismissDialog();
        dialog = new CarDialog.Builder(this)
                .setMessage(getResources().getString(R.string.permission_tips))
                .setTitle(getResources().getString(R.string.tips))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
