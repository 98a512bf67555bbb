/*
 * Encodes a live PCM stream into a sequence of Ogg/Opus segment files and hands each finished
 * segment to the upload queue. attach must run first, because it supplies the context and starts
 * the queue; without it no segment opens. start opens segment 0, onPcmFrame encodes each frame,
 * feeds the energy VAD and checks whether to rotate, and stop closes the current segment as the
 * last chunk. One lock guards the recording state, while the speech-recognition callbacks only
 * stamp volatile timestamps that the rotation check reads.
 */
package com.jalverex.memo.record;

import android.content.Context;
import android.os.SystemClock;

import com.jalverex.memo.rtvt.RtvtPushDispatcher;
import com.jalverex.memo.utils.LogUtils;

import io.element.android.opusencoder.OggOpusEncoderImpl;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * PCM → Ogg/Opus 分片。
 *
 * <p>切分策略：
 * <ul>
 *   <li>满 30 分钟时标记 pending split；静音或识别结果空闲时切分。
 *   <li>满 35 分钟强制切分。
 * </ul>
 */
public class OpusSegmentRecorder implements RtvtPushDispatcher.UtteranceCallback {
    static final String DIR_NAME = "recordings";
    private static final String TAG = "OpusSegment";

    /** 录制中临时文件后缀（{@code .opus.tmp}）。 */
    static final String TMP_SUFFIX = ".tmp";

    /**
     * Segment length limits on the monotonic clock: a cut is sought from 30 minutes on and forced
     * at 35.
     */
    private static final int TARGET_MS = 30 * 60 * 1000;
    private static final int MAX_MS = 35 * 60 * 1000;
    /**
     * 2000 ms of VAD silence, 100 silent 20 ms frames, counts as a pause worth cutting at.
     */
    private static final int SILENCE_CUT_MS = 2000;
    private static final int FINAL_IDLE_MS = 1000;
    private static final int BITRATE = 24_000;

    private final EnergyVad vad = new EnergyVad();
    /**
     * Reused frame buffer; frames longer than 320 samples are truncated to fit it.
     */
    private final short[] pcmShorts = new short[320];
    private final Object lock = new Object();

    private Context app;
    private OggOpusEncoderImpl encoder;
    private File tmpFile;
    private boolean running;
    private boolean encoderOpen;
    private boolean pendingSplit;

    private String memoSessionId = "";
    private long sessionStartMs;
    private int seq;
    private long segmentStartMs;
    private long segmentStartElapsed;

    /**
     * Written by recognition callbacks without the lock, hence volatile; -1 means no result since
     * start.
     */
    private volatile long lastTempElapsed = -1L;
    private volatile long lastFinalElapsed = -1L;

    public static File recordingsDir(Context context) {
        return new File(context.getFilesDir(), DIR_NAME);
    }

    public void attach(Context context) {
        // Without this, openSegmentLocked finds no context and the recording produces no files.
        this.app = context.getApplicationContext();
        OpusUploadQueue.INSTANCE.start(app);
    }

    /**
     * @param memoSessionId  memo session_id；为空时段文件不会入队上传
     * @param sessionStartMs 本会话开始墙钟（毫秒），文件名时间锚
     */
    public void start(String memoSessionId, long sessionStartMs) {
        synchronized (lock) {
            // Any segment still open is closed with keepSegment false, so its file is deleted. It
            // must run first, because stopLocked also clears the session id and seq.
            stopLocked(false, "manual");
            // A null session id becomes empty, so segments closed in this session never reach the
            // upload queue.
            this.memoSessionId = memoSessionId != null ? memoSessionId : "";
            this.sessionStartMs = sessionStartMs;
            this.seq = 0;
            this.pendingSplit = false;
            vad.reset();
            lastTempElapsed = -1L;
            lastFinalElapsed = -1L;
            running = true;
            // If opening fails, running stays true: frames still reach the VAD, but nothing is
            // encoded.
            openSegmentLocked();
        }
    }

    public void stop() {
        synchronized (lock) {
            // Keeps the open segment and flags it as the last chunk, with reason end.
            stopLocked(true, "end");
        }
        // Notified outside the lock, after the final segment has been enqueued.
        OpusUploadQueue.INSTANCE.onRecordingStopped();
    }

    public void onPcmFrame(byte[] data, long timestampMs) {
        synchronized (lock) {
            if (!running || data == null || data.length < 2) {
                return;
            }
            // Samples are little-endian 16-bit; an odd trailing byte is dropped.
            int len = bytesToShorts(data, pcmShorts);
            if (encoderOpen) {
                // Encode errors are only logged and that frame is lost; recording carries on.
                int r = encoder.encode(pcmShorts, len);
                if (r != 0) {
                    LogUtils.e(TAG, "encode failed " + r);
                }
            }
            vad.accept(pcmShorts, len);
            maybeRotateLocked();
        }
    }

    @Override
    public void onUtteranceTemp() {
        // Stamped on the monotonic clock, so idle checks are unaffected by wall-clock changes.
        lastTempElapsed = SystemClock.elapsedRealtime();
    }

    @Override
    public void onUtteranceFinal() {
        lastFinalElapsed = SystemClock.elapsedRealtime();
    }

    private void maybeRotateLocked() {
        if (!encoderOpen) {
            return;
        }
        // Measured from when this segment opened. At 35 minutes the cut is forced with reason
        // interval_30m even when no pause was found.
        long elapsed = SystemClock.elapsedRealtime() - segmentStartElapsed;
        if (elapsed >= MAX_MS) {
            rotateLocked("interval_30m");
            return;
        }
        if (elapsed >= TARGET_MS) {
            pendingSplit = true;
            if (shouldCutLocked()) {
                // The reason is silence when the VAD pause triggered the cut, and interval_30m
                // when recognition idleness did.
                rotateLocked(vad.silenceMs() >= SILENCE_CUT_MS ? "silence" : "interval_30m");
            }
        }
    }

    private boolean shouldCutLocked() {
        if (vad.silenceMs() >= SILENCE_CUT_MS) {
            return true;
        }
        long now = SystemClock.elapsedRealtime();
        // An idle cut needs a final result at least 1000 ms old, no partial newer than it, 1000 ms
        // since the later of the two, and 400 ms of VAD silence. Example: final at 10000, partial
        // at 9500, now 11200: 1200 is at least 1000 and the final is newer, so the cut happens
        // once silence reaches 400 ms.
        return lastFinalElapsed > 0
                && now - lastFinalElapsed >= FINAL_IDLE_MS
                && (lastTempElapsed < 0 || lastFinalElapsed >= lastTempElapsed)
                && now - Math.max(lastTempElapsed, lastFinalElapsed) >= FINAL_IDLE_MS
                && vad.silenceMs() >= 400;
    }

    private void rotateLocked(String reason) {
        // The closed segment keeps the current seq, and seq is incremented only afterwards, so the
        // next file gets the next number.
        closeSegmentLocked(true, reason, false);
        seq++;
        pendingSplit = false;
        openSegmentLocked();
    }

    private void openSegmentLocked() {
        if (app == null) {
            return;
        }
        File dir = recordingsDir(app);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e(TAG, "mkdir failed " + dir.getAbsolutePath());
            return;
        }
        // The wall-clock start names the file and feeds the capture times; the elapsed start
        // drives rotation and duration.
        segmentStartMs = System.currentTimeMillis();
        segmentStartElapsed = SystemClock.elapsedRealtime();
        // Example: sessionStartMs 1000, seq 2 and segmentStartMs 5000 give s1000_p2_5000.opus,
        // first written as s1000_p2_5000.opus.tmp.
        String opusName = fileName(sessionStartMs, seq, segmentStartMs);
        tmpFile = new File(dir, opusName + TMP_SUFFIX);
        // The encoder object is created once, and init is called on it for each new segment path.
        if (encoder == null) {
            encoder = new OggOpusEncoderImpl();
        }
        int r = encoder.init(tmpFile.getAbsolutePath());
        // A nonzero init result leaves no open segment until start is called again, because
        // rotation checks require an open encoder.
        if (r != 0) {
            LogUtils.e(TAG, "opus init failed " + r);
            encoderOpen = false;
            tmpFile = null;
            return;
        }
        int br = encoder.setBitrate();
        // A bitrate failure is only logged; the segment still opens.
        if (br != 0) {
            LogUtils.e(TAG, "setBitrate " + br);
        }
        encoderOpen = true;
        LogUtils.i(TAG, "segment open seq=" + seq);
    }

    private void closeSegmentLocked(boolean keepSegment, String splitReason, boolean finalChunk) {
        if (!encoderOpen) {
            tmpFile = null;
            return;
        }
        try {
            // Release errors are logged, and the rename still follows.
            encoder.release();
        } catch (Exception e) {
            LogUtils.e(TAG, "opus release failed", e);
        }
        encoderOpen = false;
        File tmp = tmpFile;
        tmpFile = null;
        if (tmp == null || !tmp.exists()) {
            return;
        }
        // Strips the .tmp suffix, so the file appears under its .opus name only after encoding has
        // ended.
        String finalName = tmp.getName().substring(0, tmp.getName().length() - TMP_SUFFIX.length());
        File opus = new File(tmp.getParent(), finalName);
        // If the rename fails, the .tmp file stays on disk and nothing is enqueued.
        if (!tmp.renameTo(opus)) {
            LogUtils.e(TAG, "rename failed " + tmp.getName());
            return;
        }
        long endMs = System.currentTimeMillis();
        // Duration uses the monotonic clock, so it need not equal endMs minus startMs.
        long durationMs = Math.max(0, SystemClock.elapsedRealtime() - segmentStartElapsed);
        // Discarded segments (keepSegment false or no session id) are deleted, not uploaded.
        if (!keepSegment || memoSessionId.isEmpty()) {
            if (!opus.delete()) {
                LogUtils.e(TAG, "delete unused opus failed");
            }
            return;
        }
        OpusSegmentFile seg = new OpusSegmentFile(opus);
        seg.memoSessionId = memoSessionId;
        // A fresh random id for each closed segment.
        seg.clientChunkId = UUID.randomUUID().toString();
        seg.segmentSeq = seq;
        seg.triggerReason = splitReason != null ? splitReason : "manual";
        seg.sizeBytes = opus.length();
        seg.durationMs = durationMs;
        seg.lastChunk = finalChunk;
        seg.sessionStartMs = sessionStartMs;
        seg.startMs = segmentStartMs;
        seg.endMs = endMs;
        seg.stage = OpusSegmentFile.STAGE_LOCAL;
        try {
            // On a checksum failure the segment is neither persisted nor enqueued, but the .opus
            // file stays on disk.
            seg.checksumSha256 = FileSha256.of(opus);
        } catch (Exception e) {
            LogUtils.e(TAG, "sha256 failed", e);
            return;
        }
        // A zero-byte file or a zero duration is deleted instead of being sent.
        if (seg.sizeBytes <= 0 || seg.durationMs <= 0) {
            LogUtils.e(TAG, "skip empty segment seq=" + seq);
            if (!opus.delete()) {
                LogUtils.e(TAG, "delete empty opus failed");
            }
            return;
        }
        // A failed sidecar write is only logged; the in-memory segment is still enqueued.
        if (!seg.persist()) {
            LogUtils.e(TAG, "persist sidecar failed seq=" + seq);
        }
        if (finalChunk) {
            // Flags the session as awaiting its end once the last chunk is queued; markPendingEnd
            // does nothing when no session id is stored.
            MemoSessionStore.markPendingEnd();
        }
        OpusUploadQueue.INSTANCE.enqueue(seg);
        LogUtils.i(TAG, "segment closed seq=" + seq
                + " reason=" + seg.triggerReason
                + " durationMs=" + durationMs
                + " last=" + finalChunk);
    }

    private void stopLocked(boolean keepSegment, String splitReason) {
        running = false;
        pendingSplit = false;
        // Always flagged as the last chunk, but with keepSegment false the file is deleted anyway.
        closeSegmentLocked(keepSegment, splitReason, true);
        // Session fields are cleared only after closing, because closeSegmentLocked reads them to
        // fill the sidecar.
        sessionStartMs = 0;
        memoSessionId = "";
        seq = 0;
    }

    private static String fileName(long sessionStartMs, int seq, long segmentStartMs) {
        return "s" + sessionStartMs + "_p" + seq + "_" + segmentStartMs + ".opus";
    }

    private static int bytesToShorts(byte[] data, short[] out) {
        int n = Math.min(data.length / 2, out.length);
        // Example: 700 bytes give 350 samples, capped at 320, so only the first 640 bytes are
        // read.
        ByteBuffer.wrap(data, 0, n * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out, 0, n);
        return n;
    }
}
