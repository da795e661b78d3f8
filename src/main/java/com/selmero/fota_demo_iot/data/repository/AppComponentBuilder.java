/*
 * Fluent builder that collects an Application and an AppConfig and turns them into a
 * ProviderSource wrapping a new RepositoryManager.
 */
package com.selmero.fota_demo_iot.data.repository;

import android.app.Application;

import com.selmero.fota_demo_iot.data.config.AppConfig;

/**
 * Builds the app's component: builder().application(app).config(config).build().
 */
public class AppComponentBuilder {

    private Application application;
    private AppConfig config;

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public AppComponentBuilder application(Application application) {
        this.application = application;
        return this;
    }

    public AppComponentBuilder config(AppConfig config) {
        this.config = config;
        return this;
    }

    /**
     * Each call builds a new RepositoryManager and, with it, a new ClientDb. The application must
     * be set first, because the manager opens the ClientDb preferences from it.
     */
    public ProviderSource build() {
        return new ProviderSource(new RepositoryManager(application, config));
    }
}
