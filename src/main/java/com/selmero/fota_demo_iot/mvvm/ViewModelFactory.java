/*
 * Process-wide factory that builds the app's four view models, each with a fresh MainModel over
 * the stored Application. The singleton is created lazily with double-checked locking.
 * destroyInstance discards it, so the next getInstance builds a new one.
 */
package com.selmero.fota_demo_iot.mvvm;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.selmero.fota_demo_iot.mvvm.model.MainModel;
import com.selmero.fota_demo_iot.mvvm.viewModel.MainViewModel;
import com.selmero.fota_demo_iot.mvvm.viewModel.NoticeViewModel;
import com.selmero.fota_demo_iot.mvvm.viewModel.PickFileViewModel;
import com.selmero.fota_demo_iot.mvvm.viewModel.SetViewModel;

/**
 * 创建各个ViewModel，每个ViewModel都使用新的MainModel
 */

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built factory. The
     * field holds only an Application, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ViewModelFactory INSTANCE;

    private final Application mApplication;

    private ViewModelFactory(Application application) {
        this.mApplication = application;
    }

    /**
     * Only the first call's application is kept; later arguments are ignored until destroyInstance
     * clears the instance.
     */
    public static ViewModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (ViewModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ViewModelFactory(application);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom asks whether the requested class is MainViewModel or one of its
        // supertypes, so the order of branches matters. Asking for ViewModel.class itself matches
        // this first branch and yields a MainViewModel.
        if (modelClass.isAssignableFrom(MainViewModel.class)) {
            // noinspection unchecked
            return (T) new MainViewModel(mApplication, new MainModel(mApplication));
        } else if (modelClass.isAssignableFrom(SetViewModel.class)) {
            // noinspection unchecked
            return (T) new SetViewModel(mApplication, new MainModel(mApplication));
        } else if (modelClass.isAssignableFrom(PickFileViewModel.class)) {
            // noinspection unchecked
            return (T) new PickFileViewModel(mApplication, new MainModel(mApplication));
        } else if (modelClass.isAssignableFrom(NoticeViewModel.class)) {
            // noinspection unchecked
            return (T) new NoticeViewModel(mApplication, new MainModel(mApplication));
        } else
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }


    public static void destroyInstance() {
        // The next getInstance call creates a new factory with its own application argument.
        INSTANCE = null;
    }


}
