/*
 * Polls every 50 ms, summing each item's segments for progress and settling each item once all of
 * its segments have ended. The loop ends when no item is left open; the cancelled flag is then
 * read before finish, and exactly one of cancel or finished is dispatched.
 */
package com.selmero.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The last step of a run, on the run's thread once QueueRunner has handed out the segments. It is
 * the one thread that reports, since CallBackManager waits for one event at a time: progress per
 * item and overall (at most every DownloadConfig.progressInterval ms); per item once its segments
 * have ended, the verify and success (the mark file deleted) or failed (a failed verify deletes
 * the file; missing parts are saved in the mark file); then it empties the queue and dispatches
 * finished, or cancel after DownloadQueue.cancel(). Its result is nothing.
 */
final class NoopTask implements Callable {

    private static int percent(long done, long total) {
        // Computed in long before the cast: 300 of 1200 bytes gives 25, and an unknown or zero
        // size gives 0.
        return total > 0 ? (int) (done * 100 / total) : 0;
    }

    @Override
    public Object call() throws InterruptedException {
        DownloadQueue queue = DownloadQueue.getInstance();
        CallBackManager callBack = CallBackManager.getInstance();
        // A copy, so settled items can be removed while queue.items stays whole for the overall
        // totals.
        List<DownloadInfo> open = new ArrayList<>(queue.items);
        List<DownloadInfo> succeeded = new ArrayList<>();
        List<DownloadInfo> failed = new ArrayList<>();
        long lastProgress = 0;
        while (!open.isEmpty()) {
            Thread.sleep(50);
            boolean tick = System.currentTimeMillis() - lastProgress >= DownloadConfig.progressInterval;
            long allDone = 0;
            long allTotal = 0;
            // Settled items keep adding their bytes, so the overall percent still counts finished
            // files.
            for (DownloadInfo item : queue.items) {
                List<DownloadSegment> parts = new ArrayList<>();
                long done = 0;
                boolean ended = true;
                boolean complete = true;
                for (DownloadSegment s : queue.segments) {
                    if (s.downloadInfo == item) {
                        parts.add(s);
                        done += s.getDownloaded();
                        ended &= s.isEnded();
                        complete &= s.isFinished();
                    }
                }
                allDone += done;
                allTotal += Math.max(item.file_size, 0);
                // Past here only open items: settled ones get no more events.
                if (!open.contains(item)) continue;
                if (tick) callBack.dispatchProgress(item, percent(done, item.file_size), done, item.file_size);
                // ended starts true, so an item with no segment at all settles on the first pass.
                if (!ended) continue;
                open.remove(item);
                // Success needs every segment finished and no failure code; the verify runs on
                // this thread, holding back other reports until it returns.
                if (complete && item.download_status >= 0) {
                    if (DownloadConfig.fileVerifier.verify(item.file_path, item.getVerifyCode())) {
                        ThreadGenerator.getMarkFile(item).delete();
                        succeeded.add(item);
                        callBack.dispatchSuccess(item);
                        continue;
                    }
                    item.download_status = DownloadSegment.VERIFY_ERROR;
                    new File(item.file_path).delete();
                    ThreadGenerator.getMarkFile(item).delete();
                } else if (item.download_status >= DownloadSegment.NETWORK_ERROR) {
                    // Network failures (-1) and cancelled stops (0) keep their parts for resume;
                    // -3 and -4 save nothing and go straight to failed.
                    DownloadUtils.saveProgress(item, parts);
                    // Stopped by cancel: neither succeeded nor failed.
                    if (item.download_status == 0) continue;
                }
                failed.add(item);
                callBack.dispatchFailed(item);
            }
            if (tick) {
                lastProgress = System.currentTimeMillis();
                callBack.dispatchAllProgress(percent(allDone, allTotal), allDone, allTotal);
            }
        }
        // Read before finish hands the queue over to a next run.
        boolean cancelled = queue.cancelled;
        queue.finish();
        if (cancelled) {
            callBack.dispatchCancel();
        } else {
            callBack.dispatchFinished(succeeded, failed);
        }
        return null;
    }
}
