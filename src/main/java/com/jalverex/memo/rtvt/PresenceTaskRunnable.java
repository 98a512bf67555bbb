/*
 * Defers one of two RecordingPresenceService calls as a Runnable, bound to a service and a kind
 * chosen at construction.
 */
package com.jalverex.memo.rtvt;

public final class PresenceTaskRunnable implements Runnable {
    public final int kind;
    public final RecordingPresenceService service;

    public PresenceTaskRunnable(RecordingPresenceService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    // 按 kind 分派到对应的目标方法
    @Override
    public final void run() {
        // Kind 0 cancels the banner; any other value confirms capture loss.
        switch (kind) {
            case 0:
                RecordingPresenceService.cancelBannerFor(service);
                return;
            default:
                RecordingPresenceService.confirmCaptureLossFor(service);
        }
    }
}
