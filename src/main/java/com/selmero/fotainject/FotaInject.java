/*
 * Typed by the target class T, so inject accepts only that type, while unInject takes no argument
 * and works on the implementation's own state.
 */
package com.selmero.fotainject;

/**
 * Implemented by each target's companion class named after it plus "$$FotaInject", which fills
 * the target's @Inject fields and clears them again.
 */
public interface FotaInject<T> {
    void inject(T target);

    void unInject();
}
