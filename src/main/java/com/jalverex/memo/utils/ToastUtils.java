/*
 * Shows short toasts from any thread by posting them to the main looper. Each new toast cancels
 * the previous one, so only one is on screen at a time. The single static toast field is only
 * touched on the main thread.
 */
package com.jalverex.memo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    private ToastUtils() {
    }

    public static void show(Context context, int stringResId) {
        if (context == null) return;
        show(context, context.getString(stringResId));
    }

    public static void show(Context context, String message) {
        // A null context and a null or empty message are ignored; only the application context is
        // kept, so the posted task holds no reference to an activity.
        if (context == null || message == null || message.isEmpty()) return;
        Context appContext = context.getApplicationContext();
        MAIN.post(() -> showToastOnMain(appContext, message));
    }

    /** Cancels the previous toast and shows the new one; runs on the main thread. */
    private static void showToastOnMain(Context context, String message) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
