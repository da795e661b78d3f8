/*
 * Settings screen with a titled toolbar, whose back arrow finishes the screen, and two switches.
 * Each switch is tied to an ObservableBoolean on SetViewModel and saved through SPFTool under its
 * key.
 */
package com.selmero.fota_demo_iot.ui.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.ObservableBoolean;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.fota_demo_iot.ActivitySettingBinding;
import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.mvvm.viewModel.SetViewModel;
import com.selmero.fota_demo_iot.ui.view.SwitchButton;
import com.selmero.iot_libs.utils.SPFTool;

/**
 * Settings: download over Wi-Fi only and auto (silent) update. Each switch is stored in the
 * preference that the app's policy parsers read (PolicyDLWifi, PolicyInstallForce).
 */
public class SetActivity extends BaseActivity<ActivitySettingBinding, SetViewModel> {

    @Override
    protected int genLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_setting;
    }

    @Override
    public void genViewModel() {
        mViewModel = ViewModelProviders.of(this, mViewModelFactory).get(SetViewModel.class);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mBinding.setViewModel(mViewModel);
        ((TextView) mBinding.toolbarView.findViewById(R.id.iot_main_title)).setText(R.string.settings);
        ImageView backButton = (ImageView) mBinding.toolbarView.findViewById(R.id.toolbar_back);
        backButton.setImageResource(R.mipmap.ic_back);
        backButton.setOnClickListener(v -> finish());
        bindSwitch(mBinding.onlyWifiSwitch, mViewModel.onlyWifiDownload, "sp_only_wifi_download");
        bindSwitch(mBinding.autoUpdateSwitch, mViewModel.installForce, "sp_ota_silent_update");
    }

    /**
     * Shows the view model's current value first, then on each toggle updates the observable and
     * writes the preference. The starting state comes from the view model, not from the
     * preference.
     */
    private void bindSwitch(SwitchButton button, ObservableBoolean value, String key) {
        // setChecked runs before the listener is set, so showing the first value does not write
        // the preference.
        button.setChecked(value.get());
        button.setOnCheckedChangeListener((view, checked) -> {
            value.set(checked);
            SPFTool.putBoolean(key, checked);
        });
    }
}
