/*
 * Keeps one process-wide queue and lets only one run use it at a time. start claims the run under
 * the monitor, attaches saved resume parts and drives QueueRunner; finish, reached from NoopTask
 * or from start's finally, clears the lists and wakes threads blocked in cancel. Segment threads
 * learn of cancel only by polling the cancelled flag.
 */
package com.selmero.download;

import android.content.Context;

import com.selmero.download.model.DownloadProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The queue of items and the one run over it: QueueRunner plans the segments of every item and
 * hands them to the pool, then NoopTask reports. Every event goes through CallBackManager: start,
 * progress, success or failed per item, then finished, or cancel after cancel(). The queue is
 * empty again when a run ends.
 */
public class DownloadQueue {
    private static final DownloadQueue INSTANCE = new DownloadQueue();
    final List<DownloadInfo> items = new ArrayList<>();
    final List<DownloadSegment> segments = new ArrayList<>();
    Executor executor;
    /**
     * Volatile so segment threads polling it see cancel without taking the monitor.
     */
    volatile boolean cancelled;
    // The thread of the current run, null between runs.
    private volatile Thread runner;

    public static DownloadQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the pool of DownloadConfig.maxThreads segment threads, so set that first. The context
     * is not needed by the downloader itself.
     */
    public synchronized void init(Context context) {
        // Later calls keep the first pool, so changing maxThreads afterwards has no effect on it.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(DownloadConfig.maxThreads);
        }
    }

    public void addTask(DownloadInfo model) {
        items.add(model);
    }

    public List<DownloadInfo> getTasks() {
        return items;
    }

    public boolean isRunning() {
        return runner != null;
    }

    /**
     * Runs the queue on a new thread and returns at once.
     */
    public void enqueue(final QueueListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                start(listener);
            }
        }, "DownloadQueue").start();
    }

    /**
     * Runs the queue on the calling thread, returning when every item is done or the run was
     * cancelled; false, doing nothing, while another run goes on. The listener replaces
     * CallBackManager's (the no-op default for null). An item whose mark file holds saved parts
     * resumes from them.
     */
    public boolean start(QueueListener listener) {
        // Claiming the thread and clearing the flag in one block makes a second caller return
        // false, and keeps a cancel of the last run from stopping this one.
        synchronized (this) {
            if (runner != null) {
                return false;
            }
            runner = Thread.currentThread();
            cancelled = false;
        }
        CallBackManager.getInstance().setListener(listener != null ? listener : CallbackAdapter.defaultListener);
        try {
            for (DownloadInfo item : items) {
                // Saved parts are read for every item but attached only when resumeEnabled is on.
                List<DownloadProgress> saved = DownloadUtils.readProgress(item);
                if (DownloadConfig.resumeEnabled && !saved.isEmpty()) item.setSegmentDownInfo(saved);
            }
            CallBackManager.getInstance().dispatchStart();
            new QueueRunner(this).run();
        } finally {
            // Also runs when QueueRunner throws, so the slot is freed; if NoopTask already
            // finished the run, runner is null and this call does nothing.
            finish();
        }
        return true;
    }

    /**
     * Stops every segment, keeping the partial file and its mark file for a later run, and
     * returns when the run has stopped (at once when called from the run's own thread). The run
     * then dispatches cancel.
     */
    public synchronized void cancel() {
        cancelled = true;
        // The identity check keeps the run thread from waiting for its own finish.
        while (runner != null && runner != Thread.currentThread()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Restores the interrupt and gives up waiting; cancelled stays true, so the run
                // still stops.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Ends the calling thread's run: empties the queue and releases cancel().
     */
    synchronized void finish() {
        if (runner == Thread.currentThread()) {
            items.clear();
            segments.clear();
            runner = null;
            notifyAll();
        }
    }
}
