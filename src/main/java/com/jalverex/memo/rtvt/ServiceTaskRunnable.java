/*
 * Defers one of two calls that carry a code and a message as a Runnable. Each constructor fixes
 * kind, so the target always matches the cast in run.
 */
package com.jalverex.memo.rtvt;

public final class ServiceTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final String message;
    public final int code;

    /**
     * This constructor takes code before message, while the other takes message before code; the
     * overload is picked by the target's type.
     */
    public ServiceTaskRunnable(AsrStreamCallback target, int code, String message) {
        this.kind = 0;
        this.target = target;
        this.code = code;
        this.message = message;
    }

    public ServiceTaskRunnable(RecordingForegroundService target, String message, int code) {
        this.kind = 1;
        this.target = target;
        this.message = message;
        this.code = code;
    }

    // 按 kind 分派到对应的目标方法
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AsrStreamCallback.forwardError((AsrStreamCallback) target, code, message);
                return;
            default:
                RecordingForegroundService.startMemoSession((RecordingForegroundService) target, message, code);
        }
    }
}
