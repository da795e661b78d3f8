/*
 * startJobService schedules one periodic job that needs any network; each run only queues
 * NetworkChangeTask(true) on the Dispatcher.
 */
package com.selmero.iot_libs.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.NetworkChangeTask;

/**
 * API 21及以上：有网络时（至多每15分钟一次）执行NetworkChangeTask的工作。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    /**
     * A fixed id, so calling startJobService again replaces the job rather than adding a second
     * one.
     */
    private static final int JOB_ID = 0x464f5441;

    public static void startJobService(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(
                new JobInfo.Builder(JOB_ID, new ComponentName(context, JobSchedulerService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(15 * 60 * 1000L)
                        .build());
    }

    /**
     * The work runs on the Dispatcher, so the job is finished at once.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // Passes true, where ClientTrigger's receiver uses the no-argument constructor.
        Dispatcher.getDispatcher().enqueue(new NetworkChangeTask(true));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False: a stopped run is not rescheduled; its work has already gone to the Dispatcher.
        return false;
    }
}
