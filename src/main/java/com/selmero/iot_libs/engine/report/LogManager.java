/*
 * Singleton that writes logs into one directory and later uploads everything in it. saveTraceLog
 * overwrites trace.log, saveRecoveryLog adds one recovery_ file per delta, and report() queues a
 * background task that sends each file as an error-log request and deletes the files the server
 * accepted. The save and upload methods share the instance lock, so an upload never reads a file
 * while it is being written.
 */
package com.selmero.iot_libs.engine.report;

import android.os.Process;
import android.text.TextUtils;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.ErrorFileParamInfo;
import com.selmero.iot_libs.engine.request.RequestExecutor;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.NamedRunnable;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Map;

/**
 * Saves the trace log (this process's logcat) and the recovery log of a failed update under
 * params.tracePath (the app's files dir "fota_log" when unset), and uploads the saved logs.
 */
public class LogManager extends RequestExecutor {
    private static final String TAG = "LogManager";
    private static final String TRACE = "trace.log";
    private static final String RECOVERY = "recovery_";

    private static LogManager instance;

    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Read again on every call, so a tracePath set later is honoured; the result of mkdirs is
     * ignored, and a failure shows up when a file is opened.
     */
    private File logDir() {
        String path = OtaAgentPolicy.getParamsController().getParams().tracePath;
        File dir = TextUtils.isEmpty(path) ? new File(OtaAgentPolicy.sCx.getFilesDir(), "fota_log") : new File(path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes `logcat -d` of this process; where logcat cannot run, the stack traces of the live
     * threads instead.
     */
    public synchronized void saveTraceLog() {
        File file = new File(logDir(), TRACE);
        // FileOutputStream truncates, so only the latest trace is kept.
        try (OutputStream out = new FileOutputStream(file)) {
            // Autoflush makes each println reach the file before the raw logcat bytes are copied
            // after it into the same stream.
            PrintStream print = new PrintStream(out, true);
            print.println("pid " + Process.myPid() + " at " + new Date());
            try {
                // -d dumps and exits instead of following the log, and --pid keeps only this
                // process's lines.
                java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "--pid=" + Process.myPid()});
                copy(logcat.getInputStream(), out);
                // Exit code 0 means the dump is complete and the thread fallback is skipped; a
                // non-zero exit or an exception appends the stack traces after whatever logcat
                // wrote.
                if (logcat.waitFor() == 0) {
                    return;
                }
            } catch (IOException | InterruptedException e) {
                print.println("logcat: " + e);
            }
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                print.println(entry.getKey());
                for (StackTraceElement element : entry.getValue()) {
                    print.println("\tat " + element);
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Keeps the recovery log of the failed update deltaId, if it can be read.
     */
    public synchronized void saveRecoveryLog(String deltaId) {
        // Fixed system path; where the app cannot read it, a warning is logged and nothing is
        // saved.
        File log = new File("/cache/recovery/last_log");
        if (!log.canRead()) {
            Logger.warn(TAG, "saveRecoveryLog() cannot read " + log);
            return;
        }
        // deltaId becomes part of the file name and is read back from it in uploadLogs; a second
        // save for the same delta overwrites the first.
        try (InputStream in = new FileInputStream(log); OutputStream out = new FileOutputStream(new File(logDir(), RECOVERY + deltaId))) {
            copy(in, out);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Uploads each saved log in the background and deletes it once the server took it.
     */
    public void report() {
        // Runs on the Dispatcher, off the caller's thread, because each upload goes through run()
        // and waits for its response.
        Dispatcher.getDispatcher().enqueue(new NamedRunnable("LogReport") {
            @Override
            protected void execute() {
                uploadLogs();
            }
        });
    }

    private synchronized void uploadLogs() {
        // listFiles returns null on an I/O error, and then nothing is uploaded.
        File[] files = logDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            ErrorFileParamInfo info = new ErrorFileParamInfo();
            info.uploadFile = file.getAbsolutePath();
            info.mid = OtaAgentPolicy.getParamsController().getParams().mid;
            // The file name decides the type: "recovery_abc" is sent as errorType recovery with
            // deltaID "abc", and every other file, trace.log included, is sent as trace.
            boolean recovery = file.getName().startsWith(RECOVERY);
            info.errorType = recovery ? "recovery" : "trace";
            info.deltaID = recovery ? file.getName().substring(RECOVERY.length()) : null;
            CommonResponse response = (CommonResponse) run(new ReportErrorLogRequest(OtaAgentPolicy.sCx, new CommonResponse())
                    .setErrorFileParamInfo(info));
            // Files that were not accepted stay in the directory and are retried on the next
            // report().
            if (response.isOK) {
                file.delete();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
