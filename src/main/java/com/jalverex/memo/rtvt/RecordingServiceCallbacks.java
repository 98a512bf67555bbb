/*
 * Adapts a RecordingForegroundService to the recorder's frame and error callbacks and to the
 * dispatcher's relogin callback, forwarding each event unchanged to a static method on that
 * service.
 */
package com.jalverex.memo.rtvt;

import com.fpnn.rtvtsdk.RTVTStruct;

public final class RecordingServiceCallbacks implements PcmMicRecorder.FrameCallback, PcmMicRecorder.ErrorCallback, RtvtPushDispatcher.ReloginCallback {
    public final RecordingForegroundService service;

    public RecordingServiceCallbacks(RecordingForegroundService service) {
        this.service = service;
    }

    @Override
    public void onCaptureError(String reason) {
        RecordingForegroundService.onSessionFailed(service, reason);
    }

    /**
     * Called for each captured PCM frame; the samples array and timestamp are passed on as
     * received.
     */
    @Override
    public void onPcmFrame(byte[] samples, long timestamp) {
        RecordingForegroundService.forwardPcmFrame(service, samples, timestamp);
    }

    @Override
    public void onRtvtReloginCompleted(boolean successful, RTVTStruct.RTVTAnswer answer, int reloginCount) {
        RecordingForegroundService.dispatchReloginCompleted(service, successful, answer, reloginCount);
    }
}
