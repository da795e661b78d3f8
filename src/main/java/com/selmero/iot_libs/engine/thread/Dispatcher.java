/*
 * One shared executor sits behind a static singleton; enqueue hands each Runnable to it and
 * returns at once.
 */
package com.selmero.iot_libs.engine.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background tasks, each on a pooled thread of its own, so a task may wait for
 * others it enqueued (CheckAllProjectTask).
 */
public class Dispatcher {
    private static final Dispatcher dispatcher = new Dispatcher();

    /**
     * The pool is unbounded: an idle thread is reused, otherwise a new one starts, so no task
     * waits behind another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static Dispatcher getDispatcher() {
        return dispatcher;
    }

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}
