/*
 * Classifies PCM frames as voiced or silent by RMS energy with hysteresis and counts consecutive
 * silent frames, so callers can read how long the silence has lasted in milliseconds; reset()
 * returns it to the silent state.
 */
package com.jalverex.memo.record;

/**
 * 能量 VAD（20ms 帧）：开口阈值 600 / 持续阈值 350。
 */
final class EnergyVad {
    private static final double START_RMS = 600.0;
    private static final double HOLD_RMS  = 350.0;
    private static final int FRAME_MS = 20;

    private boolean speaking = false;
    private int silenceFrames = 0;

    public EnergyVad() {
    }

    public void accept(short[] pcm, int len) {
        if (pcm == null || len <= 0) {
            return;
        }
        int n = Math.min(len, pcm.length);
        long sum = 0L;
        for (int i = 0; i < n; i++) {
            sum += (long) pcm[i] * pcm[i];
        }
        double rms = Math.sqrt((double) sum / n);
        // Hysteresis: an rms of 500 cannot start speech from silence, because it is below 600, but
        // it keeps ongoing speech alive, because it is at least 350.
        boolean voiced = speaking ? rms >= HOLD_RMS : rms >= START_RMS;
        speaking = voiced;
        if (voiced) {
            silenceFrames = 0;
        } else {
            silenceFrames++;
        }
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void reset() {
        speaking = false;
        silenceFrames = 0;
    }

    public int silenceMs() {
        // Assumes each accept() call is one 20 ms frame, so 100 silent frames read as 2000 ms.
        return silenceFrames * FRAME_MS;
    }
}
