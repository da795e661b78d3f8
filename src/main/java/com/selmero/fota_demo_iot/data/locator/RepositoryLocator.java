/*
 * A single-value enum used as a singleton. getRepository casts the Application, so it throws
 * ClassCastException if the application does not implement RepositoryProvider.
 */
package com.selmero.fota_demo_iot.data.locator;

import android.app.Application;

import com.selmero.fota_demo_iot.data.repository.ProviderSource;
import com.selmero.fota_demo_iot.data.repository.RepositoryProvider;

/**
 * Finds the component of the application, which must be a {@link RepositoryProvider} (App).
 */
public enum RepositoryLocator {
    INSTANCE;

    public ProviderSource getRepository(Application application) {
        return ((RepositoryProvider) application).getProvider();
    }
}
