/*
 * Screen started with a notice_type extra, which is 1 when absent. The type goes to
 * NoticeViewModel, and the view model is bound to the layout. OK opens CarActivity and finishes
 * this notice, so the notice is not left in the back stack.
 */
package com.selmero.fota_demo_iot.ui.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;

import com.selmero.fota_demo_iot.ActivityNoticeBinding;
import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.mvvm.viewModel.NoticeViewModel;
import com.selmero.fota_demo_iot.view.activity.CarActivity;

/**
 * Notice shown over other apps (NotifyUtils): extra "notice_type" 1 new version, 2 update ready,
 * 3 forced update countdown, 4 update succeeded. OK opens the update screen.
 */
public class NoticeActivity extends BaseActivity<ActivityNoticeBinding, NoticeViewModel> {

    @Override
    protected int genLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_notice;
    }

    @Override
    public void genViewModel() {
        mViewModel = ViewModelProviders.of(this, mViewModelFactory).get(NoticeViewModel.class);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Set before ON_CREATE reaches the view model, whose onStart() reads the type.
        mViewModel.setNoticeType(getIntent().getIntExtra("notice_type", 1));
        mBinding.setViewModel(mViewModel);
        // The new screen is started before finish, so the notice closes only once the update
        // screen has been started.
        mBinding.okButton.setOnClickListener(v -> {
            startActivity(new Intent(this, CarActivity.class));
            finish();
        });
    }
}
