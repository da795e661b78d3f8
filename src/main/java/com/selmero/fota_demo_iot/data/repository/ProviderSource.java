/*
 * Thin wrapper around the RepositoryManager; its package-private constructor leaves
 * AppComponentBuilder as the way to create one.
 */
package com.selmero.fota_demo_iot.data.repository;

/**
 * The app's component, built once by {@link AppComponentBuilder}.
 */
public class ProviderSource {

    private final RepositoryManager repositoryManager;

    ProviderSource(RepositoryManager repositoryManager) {
        this.repositoryManager = repositoryManager;
    }

    public RepositoryManager getProvider() {
        return repositoryManager;
    }
}
