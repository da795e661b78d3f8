/*
 * Static logging calls with several names for each level, all written under the caller's tag. d,
 * debug, log and logFormat log at debug; i and info at info; w and warn at warn; e, error and
 * logException at error.
 */
package com.selmero.log;

import android.util.Log;

/**
 * 日志输出：各级别写入 android.util.Log；带格式参数的重载先用 String.format 拼接
 */
public final class Logger {

    /**
     * Never instantiated; every call is static.
     */
    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, Throwable tr) {
        // Throwable overloads use String.valueOf(tr), the exception's class name and message, as
        // the text. They also pass tr on, so its stack trace is logged too; a null tr gives the
        // text "null".
        Log.i(tag, String.valueOf(tr), tr);
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void log(String tag, String msg) {
        // A two-argument call binds to this plain overload rather than the varargs one, so a "%"
        // in msg is written as is. With arguments, a format that does not match them throws an
        // IllegalFormatException from String.format.
        Log.d(tag, msg);
    }

    public static void log(String tag, Throwable tr) {
        Log.d(tag, String.valueOf(tr), tr);
    }

    public static void log(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void logException(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
