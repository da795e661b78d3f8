/*
 * Builds a companion object for any target by loading the class named after the target's runtime
 * class plus the "$$FotaInject" suffix, creating it with its no-argument constructor, and having
 * it inject into the target before returning it.
 */
package com.selmero.fotainject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class FotaInjector {

    private static final String SUFFIX = "$$FotaInject";

    private static FotaInject findProxy(Object target) {
        try {
            Class<?> proxyActivity = Class.forName(target.getClass().getName() + SUFFIX);
            return (FotaInject) proxyActivity.newInstance();
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InstantiationException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Reached only after one of the three caught lookup or instantiation failures, whose stack
        // trace has already been printed.
        throw new RuntimeException(String.format("can not find %s , something when compiler.", target.getClass().getSimpleName() + SUFFIX));
    }

    public static FotaInject inject(Object target) {
        FotaInject injectee = findProxy(target);
        injectee.inject(target);
        return injectee;
    }
}
