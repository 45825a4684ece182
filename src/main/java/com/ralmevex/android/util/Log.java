/*
 * Static wrappers that pass each tag, message and optional throwable straight to android.util.Log
 * at the matching level; the private constructor keeps the class from being instantiated.
 */
package com.ralmevex.android.util;

/**
 * The app's logging calls, handed on to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
