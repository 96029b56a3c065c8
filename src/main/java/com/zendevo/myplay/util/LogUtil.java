/*
 * Logging facade in which every two-argument call forwards to a three-argument overload, and every
 * three-argument overload has an empty body, so no call here produces output.
 */
package com.zendevo.myplay.util;

/**
 * 调试开关
 *
 */
public class LogUtil {
    private static final boolean DEBUG = false;

    /**
     * Error messages take the same path as debug messages.
     */
    public static void e(String tag, String msg) {
        d(tag, msg, "");
    }

    public static void e(String tag, String msg, String where) {
    }

    public static void e(String tag, String msg, Throwable tr) {
    }

    public static void d(String tag, String msg) {
        d(tag, msg, "");
    }

    public static void d(String tag, String msg, String where) {
    }

    public static void d(String tag, String msg, Throwable tr) {
    }

    public static void log(String tag, String msg, String where) {
        d(tag, msg, where);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
