package com.jalverex.memo;

/**
 * kind 0 runs the startup task; every other value runs the deferred task.
 */
public final class MemoApplicationRunnable implements Runnable {
    public final int kind;
    public final MemoApplication application;

    public MemoApplicationRunnable(final MemoApplication application, final int n) {
        this.kind = n;
        this.application = application;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                MemoApplication.runDeferredTask(this.application);
                return;
            }
            case 0: {
                MemoApplication.runStartupTask(this.application);
                return;
            }
        }
    }
}
