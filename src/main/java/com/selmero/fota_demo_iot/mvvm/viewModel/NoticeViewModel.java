/*
 * Prepares a notice screen whose text and button flags depend on a notice type set through
 * setNoticeType. onStart injects versionInfo once and then calls init, which fills the release
 * note and picks the text for the type. Type 3 is forced and counts down before finishing every
 * activity, and unknown types close them at once. onDestroy releases the injection and stops the
 * countdown.
 */
package com.selmero.fota_demo_iot.mvvm.viewModel;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.app.Application;

import com.selmero.log.Logger;
import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.mvvm.BaseViewModel;
import com.selmero.fota_demo_iot.mvvm.model.MainModel;
import com.selmero.fota_demo_iot.utils.ActivityStack;
import com.selmero.fotainject.FotaInject;
import com.selmero.fotainject.FotaInjector;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.sdk_annotation.Inject;

import java.util.concurrent.TimeUnit;

public class NoticeViewModel extends BaseViewModel<MainModel> {
    private static final String TAG = "NoticeViewModel";
    @Inject
    VersionInfo versionInfo;

    public final ObservableField<String> tipsContent = new ObservableField<>();
    /**
     * True only for notice type 3.
     */
    public final ObservableBoolean isForce = new ObservableBoolean();
    public final ObservableBoolean isChooseBtn = new ObservableBoolean();
    public final ObservableField<String> releaseNote = new ObservableField<>();

    /**
     * Must be set before onStart; the default 0 falls to the default branch and finishes all
     * activities.
     */
    private int mNoticeType;
    private FotaInject inject;
    private Disposable countdown;

    public NoticeViewModel(Application application, MainModel model) {
        super(application, model);
    }

    public void init() {
        // The release note stays unchanged when injection produced no version info.
        if (versionInfo != null) {
            releaseNote.set(versionInfo.getReleaseNoteByCurrentLanguage());
        }
        // Types 1, 2 and 4 differ only in their tip text; any other value, e.g. 0, logs a warning
        // and closes all activities.
        switch (mNoticeType) {
            case 1:
                isForce.set(false);
                isChooseBtn.set(true);
                tipsContent.set(getApplication().getString(R.string.notify_tips));
                break;
            case 2:
                isForce.set(false);
                isChooseBtn.set(true);
                tipsContent.set(getApplication().getString(R.string.tips_update_normal));
                break;
            case 3:
                isForce.set(true);
                String content =  getApplication().getString(R.string.tips_update_prompt);
                // Emits 1 through 10 one second apart, starting immediately, so the text counts 9
                // down to 0. At 0 all activities are finished, about 9 s after start. A later start
                // keeps the running countdown; onDestroy stops it.
                if (countdown != null && !countdown.isDisposed()) break;
                countdown = Observable.intervalRange(1, 10, 0, 1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .subscribe(take -> {
                            String tips = content + " " + (10 - take);
                            tipsContent.set(tips);
                            if (10 - take <= 0) ActivityStack.finishAll();
                        });
                break;
            case 4:
                isForce.set(false);
                isChooseBtn.set(true);
                tipsContent.set(getApplication().getString(R.string.update_success));
                break;
            default:
                Logger.warn(TAG, "状态异常");
                ActivityStack.finishAll();
                break;
        }
    }

    public void setNoticeType(int noticeType) {
        mNoticeType = noticeType;
    }

    @Override
    public void onDestroy() {

        Logger.info(TAG, "onDestroy() -----------------------");
        if (inject != null) {
            inject.unInject();
        }
        // Disposing stops the countdown, so finishAll is not reached after the screen is
        // destroyed.
        if (countdown != null) {
            countdown.dispose();
        }
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart() ====================");
        // Injection happens once per instance, but init() runs on every start.
        if (inject == null) {
            inject = FotaInjector.inject(this);
        }
        init();
    }

}
