/*
 * Packages one of four deferred calls as a Runnable. Kind selects the call, and target is cast to
 * the type that call needs, so the pair must match at construction.
 */
package com.jalverex.memo.rtvt;

public final class RecorderTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public RecorderTaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // 按 kind 分派到对应的目标方法
    @Override
    public final void run() {
        // A kind and target that do not match throw ClassCastException when run; any kind outside
        // 0 to 2 takes the default branch.
        switch (kind) {
            case 0:
                PcmMicRecorder.runRecordLoop((PcmMicRecorder) target);
                return;
            case 1:
                RecordSessionController.notifyListenersChanged((RecordSessionController) target);
                return;
            case 2:
                RecordingForegroundService.endMemoSession((String) target);
                return;
            default:
                RecordingForegroundService.stopOnMicUnavailable((RecordingForegroundService) target);
        }
    }
}
