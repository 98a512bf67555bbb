/*
 * Answers at most once: complete and fail each check and set finished, drop the stored handler,
 * and post the reply to the main thread. Whichever call comes first wins, and later calls do
 * nothing.
 */
package async;

import app.channel.ReplyHandler;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Delivers at most one reply to its handler, posted on the main thread.
public abstract class OneShotCallback {
    public static final Handler mainHandler;
    public static final ExecutorService executor;
    public ReplyHandler callback;
    public boolean finished;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        // One pool of 8 threads is created with the class and shared by all instances.
        ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(8);
        Intrinsics.checkNotNullExpressionValue(newFixedThreadPool, "newFixedThreadPool(...)");
        executor = newFixedThreadPool;
    }

    public OneShotCallback(final ReplyHandler callback) {
        this.callback = callback;
    }

    public static void fail(OneShotCallback target, String error, String errorMessage) {
        target.getClass();
        if (target.finished) {
            return;
        }
        target.finished = true;
        ReplyHandler callback = target.callback;
        // Clearing the field drops the handler reference once the reply is posted; finished
        // already blocks any later reply.
        target.callback = null;
        mainHandler.post(new DispatchRunnable(callback, error, errorMessage, 0));
    }

    public final void complete(Serializable result) {
        if (this.finished) {
            return;
        }
        this.finished = true;
        ReplyHandler callback = this.callback;
        this.callback = null;
        // Success goes through ResultRunnable and failure through DispatchRunnable kind 0; for
        // example, complete followed by fail posts only the result.
        mainHandler.post(new ResultRunnable(1, callback, result));
    }
}
