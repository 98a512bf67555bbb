/*
 * Main-thread task that closes a BaseActivity's loading dialog, chosen by mode.
 */
package com.jalverex.memo.base;

/** 按 mode 分发的 BaseActivity 主线程任务。 */
public final class ActivityRunnable implements Runnable {

    public final int mode;
    public final BaseActivity activity;

    public ActivityRunnable(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Mode 0 dismisses the dialog directly; any other mode calls hideLoading, which posts a
        // new mode 0 task.
        switch (mode) {
            case 0: BaseActivity.runHideLoading(this.activity);
                    break;
            default: this.activity.hideLoading();
                    break;
        }
    }
}
