/*
 * Gives the running thread the name TimeUtils.format made from format and args while execute runs.
 * finally restores the old name even if execute throws.
 */
package com.selmero.iot_libs.engine.thread;

import com.selmero.iot_libs.utils.TimeUtils;

public abstract class NamedRunnable implements Runnable {
    protected final String name;

    public NamedRunnable(String format, Object... args) {
        name = TimeUtils.format(format, args);
    }

    @Override
    public void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract void execute();
}
