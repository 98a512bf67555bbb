/*
 * Wraps one ReloginStreamCallback outcome as a Runnable, bound at construction to a callback and a
 * kind.
 */
package com.jalverex.memo.rtvt;

public final class RecordingTaskRunnable implements Runnable {
    public final int kind;
    public final ReloginStreamCallback callback;

    public RecordingTaskRunnable(ReloginStreamCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    // 按 kind 分派到对应的目标方法
    @Override
    public final void run() {
        // Kind 0 applies the error; every other value applies success.
        switch (kind) {
            case 0:
                ReloginStreamCallback.applyError(callback);
                return;
            default:
                ReloginStreamCallback.applySuccess(callback);
        }
    }
}
