/*
 * Wraps android.util.Log with one switch per level: with the flags as set, verbose and debug
 * messages are dropped and info, warn and error pass through. The flags are private and have no
 * setters, so changing what is logged means editing these initial values.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils;

public class Log {
    /**
     * Off, so calls such as GAuth's Log.v of the base string produce no output.
     */
    private static boolean VERBOSE = false;
    private static boolean DEBUG = false;
    private static boolean INFO = true;
    private static boolean WARN = true;
    private static boolean ERR = true;

    public static void v(String tag, String msg) {
        if (VERBOSE) android.util.Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (VERBOSE) android.util.Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) android.util.Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (INFO) android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (INFO) android.util.Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (WARN) android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (WARN) android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (ERR) android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (ERR) android.util.Log.e(tag, msg, tr);
    }
}
