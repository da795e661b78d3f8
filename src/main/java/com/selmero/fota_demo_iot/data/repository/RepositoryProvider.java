/*
 * Implemented by the Application, so RepositoryLocator can reach the component by casting it.
 */
package com.selmero.fota_demo_iot.data.repository;

/**
 * Hands out the app's component (App, AppDelegateImpl).
 */
public interface RepositoryProvider {

    ProviderSource getProvider();
}
