/*
 * Captures mono 16-bit PCM from the microphone on a background thread and re-slices whatever each
 * read returns into fixed 640-byte frames, handed to the FrameCallback with a wall-clock
 * timestamp. start() builds an AudioRecord, trying the voice-recognition source first and then the
 * plain mic, and launches the loop. stop() clears the shared recording flag, waits briefly for the
 * thread and releases the record. Read failures go to the ErrorCallback and end the loop, and both
 * callbacks run on the capture thread.
 */
package com.jalverex.memo.rtvt;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jalverex.memo.utils.LogUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 16kHz / 16bit / mono PCM capture with fixed 640-byte frames (20ms).
 */
public class PcmMicRecorder {

    private static final String TAG = "PcmMicRecorder";
    public static final int SAMPLE_RATE = 16000;
    /**
     * 640 bytes is 320 two-byte samples, which at 16000 samples per second is 20 ms.
     */
    public static final int FRAME_BYTES = 640;
    public static final int FRAME_SAMPLES = FRAME_BYTES / 2;

    /**
     * Shared by the caller and the capture thread: clearing it ends the loop and also makes emit
     * drop any frame still in flight.
     */
    private final AtomicBoolean recording = new AtomicBoolean(false);
    private AudioRecord audioRecord;
    private Thread recordThread;
    private FrameCallback callback;
    private ErrorCallback errorCallback;

    public interface FrameCallback {
        void onPcmFrame(byte[] frame640, long captureTsMs);
    }

    public interface ErrorCallback {
        void onCaptureError(String message);
    }

    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Returns an empty string on success or when already recording, otherwise a short error
     * message instead of throwing.
     */
    public String start() {
        if (recording.get()) return "";
        int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBuf <= 0) return "invalid AudioRecord buffer";
        // If minBuf were 1280, this gives max(2560, 5120) = 5120 bytes, so the buffer always holds
        // at least eight frames.
        int bufferSize = Math.max(minBuf * 2, FRAME_BYTES * 8);
        audioRecord = createRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, bufferSize);
        // A source that fails to initialize is released before the plain MIC source is tried.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            releaseRecord();
            audioRecord = createRecord(MediaRecorder.AudioSource.MIC, bufferSize);
        }
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            releaseRecord();
            return "AudioRecord uninitialized";
        }
        // Set before the thread starts so the loop's first check of the flag sees true.
        recording.set(true);
        recordThread = new Thread(this::loop, "memo-pcm-mic");
        recordThread.start();
        return "";
    }

    public void stop() {
        recording.set(false);
        if (recordThread != null) {
            try {
                // Waits up to 500 ms for the loop to exit before the record is released.
                recordThread.join(500);
            } catch (InterruptedException e) {
                // Restores the interrupt status that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        releaseRecord();
    }

    private AudioRecord createRecord(int source, int bufferSize) {
        try {
            return new AudioRecord(source, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (Exception e) {
            LogUtils.e(TAG, "AudioRecord create failed source=" + source, e);
            return null;
        }
    }

    /**
     * Runs the capture loop of the given recorder on the calling thread rather than on a new one.
     */
    static void runRecordLoop(PcmMicRecorder recorder) {
        recorder.loop();
    }

    private void loop() {
        // Reads the field once, so the loop keeps its instance after releaseRecord sets the field
        // to null.
        AudioRecord rec = audioRecord;
        if (rec == null) return;
        try {
            rec.startRecording();
        } catch (Exception e) {
            LogUtils.e(TAG, "startRecording failed", e);
            recording.set(false);
            notifyError("startRecording failed");
            return;
        }
        // One read can return up to four frames' worth of bytes.
        byte[] readBuf = new byte[FRAME_BYTES * 4];
        // Holds a partial frame carried between reads; accumLen is always below 640 at the end of
        // an iteration.
        byte[] accum = new byte[FRAME_BYTES];
        int accumLen = 0;
        while (recording.get()) {
            int read;
            try {
                read = rec.read(readBuf, 0, readBuf.length);
            } catch (Exception e) {
                LogUtils.e(TAG, "read failed", e);
                notifyError("AudioRecord read failed");
                break;
            }
            if (read < 0) {
                notifyError("AudioRecord read " + read);
                break;
            }
            if (read == 0) continue;
            int offset = 0;
            // Example: with accumLen 200 and read 1000, need is 440, so one frame is completed and
            // offset becomes 440; the remaining 560 bytes are too few for a frame and become the
            // new partial.
            if (accumLen > 0) {
                int need = FRAME_BYTES - accumLen;
                if (read >= need) {
                    System.arraycopy(readBuf, 0, accum, accumLen, need);
                    // The copy is needed because accum is overwritten by later reads.
                    emit(accum.clone());
                    accumLen = 0;
                    offset = need;
                } else {
                    System.arraycopy(readBuf, 0, accum, accumLen, read);
                    accumLen += read;
                    continue;
                }
            }
            while (offset + FRAME_BYTES <= read) {
                byte[] frame = Arrays.copyOfRange(readBuf, offset, offset + FRAME_BYTES);
                emit(frame);
                offset += FRAME_BYTES;
            }
            // Always less than 640 here, so it fits in accum.
            int remain = read - offset;
            if (remain > 0) {
                System.arraycopy(readBuf, offset, accum, 0, remain);
                accumLen = remain;
            }
        }
        try {
            // Stops only if still recording, and failures while stopping are ignored so the thread
            // ends normally.
            if (rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                rec.stop();
            }
        } catch (Exception ignored) {
        }
    }

    private void emit(byte[] frame) {
        FrameCallback cb = callback;
        // Frames are dropped once stop has cleared the flag, even if the read already returned
        // them.
        if (cb == null || !recording.get()) return;
        cb.onPcmFrame(frame, System.currentTimeMillis());
    }

    private void notifyError(String message) {
        ErrorCallback cb = errorCallback;
        if (cb != null) {
            cb.onCaptureError(message);
        }
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (Exception ignored) {
            }
            audioRecord = null;
        }
    }
}
