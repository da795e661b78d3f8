/*
 * Provides one shared uncaught-exception handler. It first runs the base class's logging and trace
 * saving, then hands the exception to the default handler that was registered when the instance
 * was built, or ends the process if there was none.
 */
package com.selmero.iot_libs.engine.security;

public class ChainingExceptionHandler extends FotaUncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static ChainingExceptionHandler instance;

    private ChainingExceptionHandler() {
        // Captured only once, at construction, so a default handler set later is not chained.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static ChainingExceptionHandler getInstance() {
        if (instance == null) {
            synchronized (ChainingExceptionHandler.class) {
                if (instance == null) {
                    instance = new ChainingExceptionHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        super.uncaughtException(t, e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
