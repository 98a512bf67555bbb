/*
 * Sends messages to Logcat through one private print method, which each overload reaches after its
 * own level check. The enabled flag is a single static switch that is read on every call. The
 * overloads without a tag use the TAG constant.
 */
package com.jalverex.memo.utils;

import android.util.Log;

/**
 * Logcat wrapper. Verbose, debug, info and warn output only while enabled;
 * errors are always printed. Long messages are split into numbered chunks.
 */
public final class LogUtils {
    public static final String TAG = "JalveRexMemo";
    /**
     * A message longer than this many characters is printed as several entries, and each entry
     * holds at most this many characters of the text.
     */
    private static final int MAX_LENGTH = 3500;
    private static boolean enabled = false;

    private LogUtils() {
    }

    /** Enable or disable verbose logging. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    /**
     * Goes through the three-argument overload so the check for warnings stays in one place.
     */
    public static void w(String message) {
        w(TAG, message, null);
    }

    public static void e(String message) {
        e(TAG, message, null);
    }

    public static void v(String tag, String message) {
        if (enabled) {
            print(Log.VERBOSE, tag, message, null);
        }
    }

    public static void d(String tag, String message) {
        if (enabled) {
            print(Log.DEBUG, tag, message, null);
        }
    }

    public static void i(String tag, String message) {
        if (enabled) {
            print(Log.INFO, tag, message, null);
        }
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String message, Throwable throwable) {
        e(TAG, message, throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (enabled) {
            print(Log.WARN, tag, message, throwable);
        }
    }

    /**
     * There is no enabled check here, so errors are printed whether or not setEnabled(true) was
     * called.
     */
    public static void e(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message, throwable);
    }

    private static void print(int priority, String tag, String message, Throwable throwable) {
        // A null or empty tag falls back to TAG, and a null message is printed as the text "null".
        tag = tag == null || tag.isEmpty() ? TAG : tag;
        String text = message == null ? "null" : message;
        if (throwable != null) {
            // The stack trace is added before the length is measured, so a long trace can push a
            // short message into chunked output.
            text = text + "\n" + Log.getStackTraceString(throwable);
        }
        if (text.length() <= MAX_LENGTH) {
            Log.println(priority, tag, text);
            return;
        }
        int index = 1;
        // For 8000 characters the loop prints [1] with characters 0–3499, [2] with 3500–6999 and
        // [3] with 7000–7999; the numbered prefix is added on top of each chunk.
        for (int start = 0; start < text.length(); ) {
            int end = Math.min(start + MAX_LENGTH, text.length());
            Log.println(priority, tag, "[" + index++ + "] " + text.substring(start, end));
            start = end;
        }
    }
}
