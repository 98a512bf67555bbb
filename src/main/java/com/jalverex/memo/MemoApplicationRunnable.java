/*
 * Wraps one setup step of MemoApplication as a Runnable, so that step can be handed to anything
 * that runs Runnables.
 */
package com.jalverex.memo;

/**
 * kind 0 starts the upload queue; every other value sets up the WeChat API.
 */
public final class MemoApplicationRunnable implements Runnable {
    public final int kind;
    public final MemoApplication application;

    public MemoApplicationRunnable(final MemoApplication application, final int kind) {
        this.kind = kind;
        this.application = application;
    }

    @Override
    public final void run() {
        // Negative values and any value other than 0 all reach initWeChatApi.
        switch (this.kind) {
            default: {
                MemoApplication.initWeChatApi(this.application);
                return;
            }
            case 0: {
                MemoApplication.startUploadQueue(this.application);
                return;
            }
        }
    }
}
