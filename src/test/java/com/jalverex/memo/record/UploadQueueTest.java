/*
 * Builds segments as the recorder leaves them, a real Ogg/Opus file plus a persisted sidecar, and
 * feeds them to OpusUploadQueue against the test server under a signed-in user and a started memo
 * session. Each test waits for the segment's file to disappear, which marks it as done, then
 * checks what the server stored or what the queue logged.
 */
package com.jalverex.memo.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalverex.memo.MemoTestBase;
import com.jalverex.memo.net.MemoClient;
import com.jalverex.memo.net.SessionManager;
import com.jalverex.memo.utils.LogUtils;

import io.element.android.opusencoder.OggOpusEncoderImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The upload queue's rules: segments on disk go prepare → PUT → complete → job, then the session ends. */
public class UploadQueueTest extends MemoTestBase {
    private File dir;
    private String sid;

    @Before
    public void signedInWithASession() throws Exception {
        // The token comes from the test server itself, so the session start and every later upload
        // call are accepted.
        SessionManager.saveFromAccount(new JSONObject().put("uid", "7001").put("token", server.issueUserToken("7001")), 4);
        sid = MemoClient.INSTANCE.startRtvtSession("1").data.getString("session_id");
        dir = OpusSegmentRecorder.recordingsDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
    }

    @After
    public void signOut() throws Exception {
        // The queue is drained first, so no upload from this test is still running once the
        // account is cleared.
        drainUploadQueue();
        SessionManager.clear();
    }

    @Test
    public void appStartUploadsLeftSegmentsInOrderAndEndsTheMarkedSession() throws Exception {
        // Made out of order, seq 1 before seq 0, so uploading in creation order would fail the
        // asserts below.
        OpusSegmentFile second = segment(1);
        OpusSegmentFile first = segment(0);
        // Read now, because the files are gone once the queue is done with them.
        byte[][] sent = {Files.readAllBytes(first.file.toPath()), Files.readAllBytes(second.file.toPath())};
        MemoSessionStore.saveStarted(sid, "1");
        MemoSessionStore.markPendingEnd();

        startApp();
        call("memo/session", "setPrivacyAgreed", Map.of("agreed", true));
        // The directory empties only when both segment files and their sidecars are gone.
        await(() -> server.isEnded(sid) && dir.list().length == 0);
        List<byte[]> uploads = server.uploads(sid);
        assertArrayEquals(sent[0], uploads.get(0));
        assertArrayEquals(sent[1], uploads.get(1));
    }

    @Test
    public void queueRetriesRetryableAnswersDropsFatalOnesAndPreparesExpiredUrlsAgain() throws Exception {
        // Prepared by an earlier run, its upload URL since expired; the first answer is 503.
        OpusSegmentFile expired = segment(0);
        expired.stage = "prepared";
        expired.chunkId = "c0";
        expired.uploadUrl = server.baseUrl() + "/upload/expired";
        // An expiry long past makes the queue prepare again instead of using this URL.
        expired.uploadExpiresAt = "2020-01-01T00:00:00Z";
        server.failNext(503, 1);
        OpusUploadQueue.INSTANCE.enqueue(expired);
        // The file goes only after the 503 is retried and the segment completes.
        await(() -> !expired.file.exists());

        // A conflict is fatal: that segment is dropped (its files stay) and the next one goes up.
        server.failNext(409, 0);
        OpusSegmentFile dropped = segment(1);
        OpusUploadQueue.INSTANCE.enqueue(dropped);
        OpusSegmentFile next = segment(2);
        OpusUploadQueue.INSTANCE.enqueue(next);
        await(() -> !next.file.exists());
        assertTrue(dropped.file.exists());
        // Two uploads: the re-prepared segment and the one after the dropped one; the dropped one
        // adds none.
        assertEquals(2, server.uploads(sid).size());
    }

    @Test
    public void anUploadedSegmentIsCompletedWithoutAnotherUpload() throws Exception {
        // An earlier run uploaded the segment and stopped before completing it.
        OpusSegmentFile uploaded = segment(0);
        // The prepare body carries the file's size and SHA-256, filled here as the queue would.
        uploaded.sizeBytes = uploaded.file.length();
        uploaded.checksumSha256 = FileSha256.of(uploaded.file);
        MemoClient.Result prep = MemoClient.INSTANCE.prepareChunk(uploaded.toPrepareBody());
        assertTrue(MemoClient.INSTANCE.putCos(prep.data.getString("upload_url"), uploaded.file, prep.data.getJSONObject("upload_headers")).ok);
        uploaded.chunkId = prep.data.getString("chunk_id");
        uploaded.stage = "uploaded";
        // Logging is switched on so the queue's "OpusUpload" lines can be read back from
        // ShadowLog.
        LogUtils.setEnabled(true);
        OpusUploadQueue.INSTANCE.enqueue(uploaded);
        await(() -> !uploaded.file.exists());
        assertTrue(ShadowLog.getLogsForTag("OpusUpload").stream().anyMatch(l -> l.msg.startsWith("completed seq=0")));
        // No "prepared" line shows that the queue skipped prepare and PUT and went straight to
        // complete.
        assertTrue(ShadowLog.getLogsForTag("OpusUpload").stream().noneMatch(l -> l.msg.startsWith("prepared")));
    }

    /** A segment of this session as the recorder leaves it: seq + 1 tenths of a second of Ogg/Opus and its sidecar. */
    private OpusSegmentFile segment(int seq) throws Exception {
        // The name follows the recorder's "s…_pSEQ_…" pattern that the queue and openSeq parse.
        OpusSegmentFile segment = new OpusSegmentFile(new File(dir, "s1_p" + seq + "_1.opus"));
        OggOpusEncoderImpl encoder = new OggOpusEncoderImpl();
        encoder.init(segment.file.getPath());
        // 1600 zero samples per 100 ms, matching durationMs: seq 1 gives 3200 samples and 200 ms.
        encoder.encode(new short[1600 * (seq + 1)], 1600 * (seq + 1));
        encoder.release();
        segment.memoSessionId = sid;
        segment.clientChunkId = "chunk-" + seq;
        segment.segmentSeq = seq;
        segment.durationMs = 100 * (seq + 1);
        // Writes the sidecar so the queue reads the fields set above.
        segment.persist();
        return segment;
    }
}
