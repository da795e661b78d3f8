/*
 * Runs the subclass's execute() under a thread name built once, at construction, from
 * TimeUtils.format(format, args), and afterwards restores the thread's previous name even if
 * execute() throws.
 */
package com.selmero.iot_libs.engine.thread;

import com.selmero.iot_libs.utils.TimeUtils;

import java.util.concurrent.Callable;

public abstract class NamedCallable<T> implements Callable<T> {
    protected final String name;

    public NamedCallable(String format,Object ...args) {
        name = TimeUtils.format(format,args);
    }

    @Override
    public T call() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            return execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract T execute();
}
