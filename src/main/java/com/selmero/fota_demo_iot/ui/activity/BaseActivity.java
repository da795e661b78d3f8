/*
 * Base that every screen extends; it fixes the order of setup in onCreate. The order is: themed
 * inflater factory, window flag, view model factory, content binding, view model creation,
 * lifecycle observation, stack entry, then the subclass's data. Subclasses supply the layout id,
 * set mViewModel in genViewModel, and wire their views in initData, where mBinding and mViewModel
 * are both ready.
 */
package com.selmero.fota_demo_iot.ui.activity;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.selmero.fota_demo_iot.mvvm.BaseViewModel;
import com.selmero.fota_demo_iot.mvvm.ViewModelFactory;
import com.selmero.fota_demo_iot.utils.ActivityStack;
import com.selmero.fota_demo_iot.utils.ThemedViewFactory;

/**
 * Base of the app's screens: themed inflation, the layout's binding, the view model from
 * {@link ViewModelFactory} observing this screen's lifecycle, and the entry in {@link ActivityStack}.
 */
public abstract class BaseActivity<B extends ViewDataBinding, VM extends BaseViewModel> extends AppCompatActivity {

    protected B mBinding;
    protected VM mViewModel;
    protected ViewModelFactory mViewModelFactory;
    /**
     * True while the screen is visible (onStart to onStop); ActivityStack.isAnyShowing reads it.
     */
    public boolean isShowing;

    protected abstract int genLayoutId(Bundle savedInstanceState);

    /**
     * Must set mViewModel before returning, because onCreate registers it as a lifecycle observer
     * straight afterwards.
     */
    public abstract void genViewModel();

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Override to return true to draw the screen under a translucent status bar.
     */
    protected boolean translucentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view of the screen is themed as it is inflated, so the factory comes first.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), ThemedViewFactory.viewFactory);
        super.onCreate(savedInstanceState);
        if (translucentStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // genLayoutId may already build the view model from the factory.
        mViewModelFactory = ViewModelFactory.getInstance(getApplication());
        mBinding = DataBindingUtil.setContentView(this, genLayoutId(savedInstanceState));
        genViewModel();
        // The view model's ON_CREATE/ON_DESTROY hooks run through this observer.
        getLifecycle().addObserver(mViewModel);
        ActivityStack.addActivity(this, getClass());
        initData(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isShowing changes only in onStart and onStop, so a screen that is paused but still
        // visible still counts as showing.
        isShowing = true;
    }

    @Override
    protected void onStop() {
        isShowing = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Taken off the stack before the superclass teardown, so the stack no longer lists a
        // screen that is being destroyed.
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }
}
