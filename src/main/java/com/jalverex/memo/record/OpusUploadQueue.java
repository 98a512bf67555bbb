/*
 * Uploads recorded Opus segments to the memo service one at a time, then tracks the server job
 * each upload creates. start scans the recordings directory, and enqueue and onRecordingStopped
 * add work; one upload thread drains the pending list and drives each segment through prepare,
 * storage PUT and complete. The segment's stage is persisted after each of those calls, so a later
 * scan resumes from the saved stage. Job ids go to a second thread that polls until the job ends
 * and then deletes the local files. pending, queuedPaths, pollingJobs and pumping are guarded by
 * the enum's monitor.
 */
package com.jalverex.memo.record;

import android.content.Context;
import android.text.TextUtils;

import com.jalverex.memo.net.MemoClient;
import com.jalverex.memo.net.SessionManager;
import com.jalverex.memo.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 单线程上传：每个 {@code .opus} 段依次走 prepare→COS PUT→complete→job poll；
 * 最后一段完成后再 end session。
 */
public enum OpusUploadQueue {
    INSTANCE;

    private static final String TAG = "OpusUpload";
    /**
     * First retry delay when the server gives none; it doubles per attempt: 5 s, 10 s, 20 s, and
     * so on up to 640 s on attempt 8, which stays below the 900 s cap.
     */
    private static final long BASE_BACKOFF_MS = 5_000L;
    private static final int MAX_ATTEMPTS = 8;
    /**
     * Seconds to wait before job poll number i; index 0 means poll at once, and indexes past the
     * end use 10 s.
     */
    private static final int[] JOB_BACKOFF_SEC = {0, 2, 3, 5, 8, 10};

    private final ExecutorService executor = Executors.newSingleThreadExecutor(OpusUploadQueue::newUploadThread);
    private final ExecutorService jobExecutor = Executors.newSingleThreadExecutor(OpusUploadQueue::newJobThread);
    /**
     * Segments waiting for the upload thread, kept in arrival order; after a scan they are sorted
     * by session id, then by segment sequence.
     */
    private final List<OpusSegmentFile> pending = new ArrayList<>();
    /**
     * Absolute paths of segments that are queued or in flight; a path stays here until forget, so
     * a segment being processed cannot be offered a second time.
     */
    private final Set<String> queuedPaths = new HashSet<>();
    /**
     * Job ids that already have a poll task, so the same job is never polled twice at once.
     */
    private final Set<String> pollingJobs = new HashSet<>();

    private Context app;
    /**
     * True while a drain task is scheduled or running; it is cleared only inside drain, under the
     * monitor, when pending is empty.
     */
    private boolean pumping;

    /**
     * Outcome of one advance call: done, retry after an optional server-given delay, or fatal;
     * traceId is carried only into logs.
     */
    public static final class Step {
        final boolean done;
        final boolean retryable;
        final long retryAfterMs;
        final String traceId;

        private Step(boolean done, boolean retryable, long retryAfterMs, String traceId) {
            this.done = done;
            this.retryable = retryable;
            this.retryAfterMs = retryAfterMs;
            this.traceId = traceId;
        }

        static final Step DONE = new Step(true, false, 0L, "");
        static final Step RETRY = new Step(false, true, 0L, "");
        static final Step FATAL = new Step(false, false, 0L, "");

        /**
         * Maps a client result: ok gives DONE, a non-retryable failure gives a fatal step with the
         * trace id, and anything else keeps the server's retryAfterMs.
         */
        public static Step from(MemoClient.Result r) {
            if (r.ok) {
                return DONE;
            }
            if (!r.retryable) {
                return new Step(false, false, 0L, r.traceId);
            }
            return new Step(false, true, r.retryAfterMs, r.traceId);
        }
    }

    /**
     * The scan must run before the pump, otherwise pending is still empty and no drain is
     * scheduled.
     */
    public synchronized void start(Context context) {
        app = context.getApplicationContext();
        scanLocked();
        pumpLocked();
        maybeEndOrphanSessionLocked();
    }

    /**
     * Null, missing or already queued segments are filtered out by offerLocked, so calling this
     * repeatedly is harmless.
     */
    public synchronized void enqueue(OpusSegmentFile segment) {
        offerLocked(segment);
        pumpLocked();
    }

    /** 停止录制后：标记会话待结束，若该会话已无未完成段则补发 end_session。 */
    public synchronized void onRecordingStopped() {
        // The pending-end mark is saved first, so a session whose segments are still queued is
        // ended later, from drain, once the queue empties.
        MemoSessionStore.markPendingEnd();
        maybeEndOrphanSessionLocked();
        pumpLocked();
    }

    /**
     * Schedules at most one drain at a time; if a drain is already running, it picks up newly
     * added segments itself.
     */
    private void pumpLocked() {
        if (pumping || pending.isEmpty()) {
            return;
        }
        pumping = true;
        executor.execute(this::drain);
    }

    /**
     * Runs on the upload thread. The lock is held only to take the next segment, so enqueue
     * callers are not blocked during network calls. Requeued segments are taken again by this same
     * loop.
     */
    private void drain() {
        while (true) {
            OpusSegmentFile segment;
            synchronized (this) {
                if (pending.isEmpty()) {
                    pumping = false;
                    // The orphan check runs here because the queue has just emptied. Any
                    // end-session task it schedules runs on this executor after drain returns.
                    maybeEndOrphanSessionLocked();
                    return;
                }
                segment = pending.remove(0);
            }
            processSegment(segment);
        }
    }

    private void scanLocked() {
        Context ctx = app;
        if (ctx == null) {
            return;
        }
        File dir = OpusSegmentRecorder.recordingsDir(ctx);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // Leftover .tmp files are deleted rather than uploaded.
            if (name.endsWith(".tmp")) {
                if (!file.delete()) {
                    LogUtils.e(TAG, "delete tmp failed " + name);
                }
                continue;
            }
            if (!name.endsWith(".opus")) {
                continue;
            }
            // readSegment returns null when there is no sidecar or it cannot be parsed, and
            // offerLocked drops that case.
            offerLocked(readSegment(file));
        }
        pending.sort(Comparator.comparing(OpusUploadQueue::memoSessionIdOf)
                .thenComparingInt(OpusUploadQueue::segmentSeqOf));
    }

    private void offerLocked(OpusSegmentFile segment) {
        if (segment == null || segment.file == null || !segment.file.exists()) {
            return;
        }
        if (TextUtils.isEmpty(segment.memoSessionId) || TextUtils.isEmpty(segment.clientChunkId)) {
            LogUtils.e(TAG, "skip segment missing session or chunk id " + segment.file.getName());
            return;
        }
        // A segment whose job already finished only needs its leftover files removed.
        if ("job_done".equals(segment.stage)) {
            deleteLocal(segment);
            return;
        }
        if (queuedPaths.add(segment.file.getAbsolutePath())) {
            pending.add(segment);
        }
    }

    private void processSegment(OpusSegmentFile segment) {
        // The audio file was removed by someone else: the segment is dropped and its sidecar is
        // deleted.
        if (!segment.file.exists()) {
            forget(segment);
            deleteSidecar(segment.file);
            return;
        }
        fillChecksum(segment);
        // A segment with bad metadata is only forgotten; its files stay on disk, so a later start
        // scan offers it again.
        if (segment.sizeBytes <= 0 || segment.durationMs <= 0 || segment.checksumSha256.isEmpty()) {
            LogUtils.e(TAG, "invalid segment meta seq=" + segment.segmentSeq);
            forget(segment);
            return;
        }
        // Upload and complete already happened on an earlier run: only the job poll and a possible
        // session end remain.
        if ("completed".equals(segment.stage) && !TextUtils.isEmpty(segment.jobId)) {
            submitJobPoll(segment);
            maybeEndAfterComplete(segment);
            forget(segment);
            return;
        }
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            // Without a login the segment goes back to the end of pending, and the thread waits 30
            // s before drain takes the next one.
            if (!SessionManager.isLogin()) {
                LogUtils.i(TAG, "not login, defer seq=" + segment.segmentSeq);
                requeue(segment);
                sleepQuietly(30_000L);
                return;
            }
            Step step = advance(segment);
            if (step.done) {
                submitJobPoll(segment);
                maybeEndAfterComplete(segment);
                forget(segment);
                return;
            }
            if (!step.retryable) {
                LogUtils.e(TAG, "upload fatal seq=" + segment.segmentSeq + " trace=" + step.traceId);
                forget(segment);
                return;
            }
            // The server's retry-after wins; otherwise attempt 3, for example, waits min(5000 × 4,
            // 900000) = 20000 ms.
            long delay = step.retryAfterMs > 0
                    ? step.retryAfterMs
                    : Math.min(BASE_BACKOFF_MS * (1L << (attempt - 1)), 900_000L);
            LogUtils.e(TAG, "upload retry seq=" + segment.segmentSeq + " attempt=" + attempt + " trace=" + step.traceId);
            sleepQuietly(delay);
            // The file may be deleted during the sleep; the retry loop stops so it does not upload
            // a missing file.
            if (!segment.file.exists()) {
                forget(segment);
                return;
            }
        }
        // After 8 retryable failures the segment goes to the back of pending rather than being
        // dropped, so other segments get a turn.
        LogUtils.e(TAG, "upload deferred seq=" + segment.segmentSeq);
        requeue(segment);
    }

    /**
     * Advances the saved stage in one pass: local → prepared → uploaded → completed. Each
     * successful server call persists the new stage before the next call, so a crash resumes from
     * the last finished step. Any stage not handled here yields a retryable step.
     */
    private Step advance(OpusSegmentFile segment) {
        if (needsPrepare(segment)) {
            MemoClient.Result prep = MemoClient.INSTANCE.prepareChunk(segment.toPrepareBody());
            if (!prep.ok) {
                return Step.from(prep);
            }
            // Every upload field comes from the prepare response; a missing upload_headers object
            // becomes an empty one, so putCos always gets a non-null object.
            segment.chunkId = prep.data.optString("chunk_id");
            segment.uploadUrl = prep.data.optString("upload_url");
            JSONObject hdr = prep.data.optJSONObject("upload_headers");
            segment.uploadHeaders = hdr != null ? hdr : new JSONObject();
            segment.uploadExpiresAt = prep.data.optString("upload_expires_at");
            segment.objectKey = prep.data.optString("object_key");
            segment.stage = "prepared";
            segment.persist();
            LogUtils.i(TAG, "prepared seq=" + segment.segmentSeq + " chunk=" + segment.chunkId + " trace=" + prep.traceId);
        }
        if ("prepared".equals(segment.stage)) {
            MemoClient.Result put = MemoClient.INSTANCE.putCos(
                    segment.uploadUrl, segment.file, segment.uploadHeaders);
            if (!put.ok) {
                // A failed PUT with an expired URL resets the stage to local, so the next attempt
                // calls prepare again instead of reusing the dead URL.
                if (expired(segment.uploadExpiresAt)) {
                    segment.stage = "local";
                    segment.uploadUrl = "";
                    segment.persist();
                }
                return Step.from(put);
            }
            segment.stage = "uploaded";
            // The URL and headers are cleared once used; after this, needsPrepare's empty-URL
            // check skips the uploaded stage.
            segment.uploadUrl = "";
            segment.uploadHeaders = new JSONObject();
            segment.persist();
            LogUtils.i(TAG, "uploaded seq=" + segment.segmentSeq + " chunk=" + segment.chunkId);
        }
        // This also covers a segment that reached completed but saved no job id, and calls
        // complete again for it.
        if ("uploaded".equals(segment.stage)
                || ("completed".equals(segment.stage) && TextUtils.isEmpty(segment.jobId))) {
            MemoClient.Result comp = MemoClient.INSTANCE.completeChunk(segment.chunkId);
            if (!comp.ok) {
                return Step.from(comp);
            }
            segment.jobId = comp.data.optString("job_id");
            segment.jobStatus = comp.data.optString("status");
            segment.stage = "completed";
            segment.persist();
            LogUtils.i(TAG, "completed seq=" + segment.segmentSeq + " job=" + segment.jobId + " trace=" + comp.traceId);
            return Step.DONE;
        }
        if ("completed".equals(segment.stage) && !TextUtils.isEmpty(segment.jobId)) {
            return Step.DONE;
        }
        return Step.RETRY;
    }

    /**
     * A missing chunk id, a missing upload URL before the upload, a "local" stage, or an expired
     * "prepared" URL all need a new prepare call.
     */
    private boolean needsPrepare(OpusSegmentFile segment) {
        // A missing upload URL is expected after upload, so it forces prepare only before the
        // uploaded and completed stages.
        if (TextUtils.isEmpty(segment.chunkId) || (TextUtils.isEmpty(segment.uploadUrl)
                && !"uploaded".equals(segment.stage) && !"completed".equals(segment.stage))) {
            return true;
        }
        if ("local".equals(segment.stage)) {
            return true;
        }
        return "prepared".equals(segment.stage) && expired(segment.uploadExpiresAt);
    }

    private void submitJobPoll(OpusSegmentFile segment) {
        // Without a job id there is nothing to poll; the segment's files are then not deleted by
        // this path.
        if (TextUtils.isEmpty(segment.jobId)) {
            return;
        }
        synchronized (this) {
            if (!pollingJobs.add(segment.jobId)) {
                return;
            }
        }
        // The segment object is shared with the poll thread, which writes jobStatus and stage and
        // persists them.
        jobExecutor.execute(() -> pollJob(segment));
    }

    /**
     * Polls until the job reaches completed or failed; either one deletes the audio and sidecar.
     * After 181 processing replies, or on a fatal error, it gives up and the files stay on disk.
     * Retryable errors and unknown statuses also advance i, which lengthens the delay but does not
     * count toward the timeout.
     */
    private void pollJob(OpusSegmentFile segment) {
        try {
            int i = 0;
            while (true) {
                if (i > 0) {
                    // For example, the fourth poll (i = 3) waits 5 s and every poll from i = 5 on
                    // waits 10 s.
                    sleepQuietly((i < JOB_BACKOFF_SEC.length ? JOB_BACKOFF_SEC[i] : 10) * 1000L);
                }
                if (!SessionManager.isLogin()) {
                    // 未登录时只等待，不计入轮询次数
                    sleepQuietly(30_000L);
                    continue;
                }
                // The result is checked for retryability only when not ok; a retryable failure
                // falls through to the delay at the bottom of the loop.
                MemoClient.Result job = MemoClient.INSTANCE.getJob(segment.jobId);
                if (!job.ok) {
                    if (!job.retryable) {
                        LogUtils.e(TAG, "job poll fatal job=" + segment.jobId + " trace=" + job.traceId);
                        return;
                    }
                } else {
                    String status = job.data.optString("status");
                    segment.jobStatus = status;
                    segment.persist();
                    if ("processing".equals(status)) {
                        if (++i > 180) {
                            LogUtils.e(TAG, "job poll timeout job=" + segment.jobId);
                            return;
                        }
                        continue;
                    }
                    if ("completed".equals(status) || "failed".equals(status)) {
                        if ("failed".equals(status)) {
                            LogUtils.e(TAG, "job failed job=" + segment.jobId
                                    + " error=" + job.data.optString("error_code") + " trace=" + job.traceId);
                        } else {
                            LogUtils.i(TAG, "job completed job=" + segment.jobId);
                        }
                        segment.stage = "job_done";
                        deleteLocal(segment);
                        return;
                    }
                }
                i++;
            }
        } finally {
            // The job id is released on every exit, so a later submitJobPoll for the same job can
            // start a new poll.
            synchronized (this) {
                pollingJobs.remove(segment.jobId);
            }
        }
    }

    /**
     * Only the segment flagged as the last chunk ends its session, synchronously on the upload
     * thread.
     */
    private void maybeEndAfterComplete(OpusSegmentFile segment) {
        if (!segment.lastChunk) {
            return;
        }
        endSession(segment.memoSessionId);
    }

    public static void endSession(OpusUploadQueue queue, String memoSessionId) {
        queue.endSession(memoSessionId);
    }

    public static void pollJob(OpusUploadQueue queue, OpusSegmentFile segment) {
        queue.pollJob(segment);
    }

    /**
     * Up to 8 tries, with the same backoff as uploads. A try made while logged out sleeps 30 s and
     * still uses up an attempt. The stored session is cleared on success or a fatal error, but
     * only if it is still the current one.
     */
    private void endSession(String memoSessionId) {
        if (TextUtils.isEmpty(memoSessionId)) {
            return;
        }
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            if (!SessionManager.isLogin()) {
                sleepQuietly(30_000L);
                continue;
            }
            MemoClient.Result end = MemoClient.INSTANCE.endSession(memoSessionId);
            if (end.ok) {
                LogUtils.i(TAG, "session ended id=" + memoSessionId + " status="
                        + end.data.optString("status") + " trace=" + end.traceId);
                if (memoSessionId.equals(MemoSessionStore.sessionId())) {
                    MemoSessionStore.clear();
                }
                return;
            }
            if (!end.retryable) {
                LogUtils.e(TAG, "session end fatal id=" + memoSessionId + " error=" + end.error + " trace=" + end.traceId);
                if (memoSessionId.equals(MemoSessionStore.sessionId())) {
                    MemoSessionStore.clear();
                }
                return;
            }
            long delay = end.retryAfterMs > 0
                    ? end.retryAfterMs
                    : Math.min(BASE_BACKOFF_MS * (1L << (attempt - 1)), 900_000L);
            sleepQuietly(delay);
        }
    }

    /**
     * Ends the stored session only when it is marked pending-end and no queued segment of it is
     * still before the completed stage; completed and job_done segments do not block it.
     */
    private void maybeEndOrphanSessionLocked() {
        if (!MemoSessionStore.pendingEnd()) {
            return;
        }
        String sid = MemoSessionStore.sessionId();
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        for (OpusSegmentFile segment : pending) {
            if (sid.equals(segment.memoSessionId) && !"completed".equals(segment.stage)
                    && !"job_done".equals(segment.stage)) {
                return;
            }
        }
        // sid is captured now, so a session started after this check is not the one that gets
        // ended.
        executor.execute(() -> endSession(sid));
    }

    private void forget(OpusSegmentFile segment) {
        synchronized (this) {
            queuedPaths.remove(segment.file.getAbsolutePath());
        }
    }

    /**
     * The segment may already be back in pending when a requeue follows an earlier one, so it is
     * added only if its path is absent; queuedPaths is restored so new offers are still
     * deduplicated.
     */
    private void requeue(OpusSegmentFile segment) {
        synchronized (this) {
            if (!pendingContains(segment)) {
                pending.add(segment);
            }
            queuedPaths.add(segment.file.getAbsolutePath());
        }
    }

    private boolean pendingContains(OpusSegmentFile segment) {
        String path = segment.file.getAbsolutePath();
        for (OpusSegmentFile item : pending) {
            if (item.file.getAbsolutePath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static void deleteLocal(OpusSegmentFile segment) {
        if (segment.file.exists() && !segment.file.delete()) {
            LogUtils.e(TAG, "delete after job failed " + segment.file.getName());
        }
        deleteSidecar(segment.file);
    }

    private static void deleteSidecar(File opus) {
        File meta = OpusSegmentFile.sidecarOf(opus);
        if (meta.exists() && !meta.delete()) {
            LogUtils.e(TAG, "delete sidecar failed");
        }
    }

    /**
     * The sidecar is read in a single read call sized to its length; an empty file gives n = -1,
     * which is clamped to 0 and then fails JSON parsing, so null is returned.
     */
    private OpusSegmentFile readSegment(File opus) {
        File meta = OpusSegmentFile.sidecarOf(opus);
        if (!meta.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(meta)) {
            byte[] buf = new byte[(int) meta.length()];
            int n = in.read(buf);
            String json = new String(buf, 0, Math.max(0, n), StandardCharsets.UTF_8);
            return OpusSegmentFile.fromJson(opus, new JSONObject(json));
        } catch (Exception e) {
            LogUtils.e(TAG, "read sidecar failed", e);
            return null;
        }
    }

    /**
     * A size that is zero or less is taken from the file. The SHA-256 is computed once and
     * persisted; if hashing throws, the checksum stays empty and processSegment drops the segment.
     */
    private static void fillChecksum(OpusSegmentFile segment) {
        if (segment.sizeBytes <= 0) {
            segment.sizeBytes = segment.file.length();
        }
        if (!segment.checksumSha256.isEmpty()) {
            return;
        }
        try {
            segment.checksumSha256 = FileSha256.of(segment.file);
            segment.persist();
        } catch (Exception e) {
            LogUtils.e(TAG, "sha256 failed", e);
        }
    }

    /**
     * Treats an empty or unparseable timestamp as expired. It strips a trailing Z and any
     * fractional seconds, parses the rest as UTC, and counts a URL as expired 5 s early, so one
     * expiring 3 s from now is already expired.
     */
    private static boolean expired(String expiresAt) {
        if (TextUtils.isEmpty(expiresAt)) {
            return true;
        }
        try {
            String s = expiresAt.trim();
            if (s.endsWith("Z") || s.endsWith("z")) {
                s = s.substring(0, s.length() - 1);
            }
            int dot = s.indexOf('.');
            if (dot > 0) {
                s = s.substring(0, dot);
            }
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = fmt.parse(s);
            return parsed == null || System.currentTimeMillis() + 5_000L >= parsed.getTime();
        } catch (Exception e) {
            return true;
        }
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so a caller can still see that the sleep was cut
            // short.
            Thread.currentThread().interrupt();
        }
    }

    private static String nvl(String value) {
        return value == null ? "" : value;
    }

    /**
     * Maps a null session id to an empty string, so the scan sort's comparator does not throw on
     * segments without one.
     */
    private static String memoSessionIdOf(OpusSegmentFile segment) {
        return nvl(segment.memoSessionId);
    }

    private static int segmentSeqOf(OpusSegmentFile segment) {
        return segment.segmentSeq;
    }

    /**
     * Daemon threads, so the upload and poll threads never keep the process alive on their own.
     */
    private static Thread newUploadThread(Runnable r) {
        Thread t = new Thread(r, "opus-upload");
        t.setDaemon(true);
        return t;
    }

    private static Thread newJobThread(Runnable r) {
        Thread t = new Thread(r, "opus-job");
        t.setDaemon(true);
        return t;
    }
}
