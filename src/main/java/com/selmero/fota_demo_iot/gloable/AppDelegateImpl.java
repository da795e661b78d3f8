/*
 * Carries out application lifecycle work for BaseApplication and owns the dependency component.
 * initComponent builds the component once from the stored Application and an AppConfig with no
 * builder settings, and getProvider hands it out. onAppCreate installs LeakCanary outside its
 * analyzer process, and onAppTerminate drops the Application reference but keeps the component.
 */
package com.selmero.fota_demo_iot.gloable;

import android.app.Application;
import android.content.Context;

import com.selmero.fota_demo_iot.base.AppDelegate;
import com.selmero.fota_demo_iot.data.config.AppConfig;
import com.selmero.fota_demo_iot.data.repository.AppComponentBuilder;
import com.selmero.fota_demo_iot.data.repository.ProviderSource;
import com.selmero.fota_demo_iot.data.repository.RepositoryProvider;
import com.squareup.leakcanary.LeakCanary;

public class AppDelegateImpl implements AppDelegate, RepositoryProvider {

    private Application application;
    /**
     * Null until initComponent runs, then built once and kept for the delegate's life.
     */
    private ProviderSource component;

    public AppDelegateImpl(Application application) {
        this.application = application;
    }

    @Override
    public void initComponent(Context context) {
        // Repeated calls keep the first component. The context argument is not used; the component
        // is built from the stored application.
        if (component == null) {
            AppConfig appConfig = AppConfig.builder().build();
            component = AppComponentBuilder.builder()
                    .application(application)
                    .config(appConfig)
                    .build();
        }
    }

    @Override
    public ProviderSource getProvider() {
        return component;
    }

    @Override
    public void onAppCreate(Application application) {
        this.application = application;
        // LeakCanary runs its heap analysis in a separate process, and installation is skipped
        // when running there.
        if (!LeakCanary.isInAnalyzerProcess(this.application)) {
            LeakCanary.install(this.application);
        }
    }

    @Override
    public void onAppTerminate(Application application) {
        // Only the application is cleared, so getProvider still returns the component.
        this.application = null;
    }
}
