/*
 * Describes one recorded Ogg/Opus segment and its upload progress, mirrored to a JSON sidecar
 * stored next to the audio file. Fields are filled in two phases: recording metadata when the
 * segment is cut, then prepare results such as chunk id, upload URL, headers and job. The stage
 * field tracks progress from local to job_done. toJson and fromJson round-trip the sidecar with
 * camelCase keys, while toPrepareBody emits the snake_case subset sent in the prepare request.
 */
package com.jalverex.memo.record;

import com.jalverex.memo.utils.MemoTimeFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Opus 段文件 + {@code .json} sidecar。
 *
 * <p>{@link #toPrepareBody()} 构造 prepare 请求体。
 */
public final class OpusSegmentFile {
    static final String JSON_SUFFIX = ".json";
    /** 本地段文件已生成，尚未 prepare。 */
    static final String STAGE_LOCAL = "local";
    /** 已 prepare，拿到 chunkId/uploadUrl。 */
    static final String STAGE_PREPARED = "prepared";
    /** 已上传。 */
    static final String STAGE_UPLOADED = "uploaded";
    /** 已完成。 */
    static final String STAGE_COMPLETED = "completed";
    /** job 已结束。 */
    static final String STAGE_JOB_DONE = "job_done";

    /**
     * The audio file; sidecarOf derives the sidecar path from it.
     */
    public final File file;

    // ----- 阶段 1：段切出后写入 -----
    public String memoSessionId = "";
    public String clientChunkId = "";
    /**
     * Position within the session, assigned by the recorder starting at 0.
     */
    public int segmentSeq;
    public String triggerReason = "manual";
    public String contentType = "audio/ogg";
    public String codec = "opus";
    public int sampleRateHz = 16000;
    public String checksumSha256 = "";
    public long sizeBytes;
    /** 本地实录时长（毫秒）。 */
    public long durationMs;

    // ----- 阶段 2：prepare 返回后写入 -----
    public String chunkId = "";
    public String uploadUrl = "";
    /**
     * Never null after fromJson, which substitutes an empty object when the sidecar has none.
     */
    public JSONObject uploadHeaders = new JSONObject();
    public String uploadExpiresAt = "";
    public String objectKey = "";
    public String jobId = "";
    public String jobStatus = "";
    /**
     * Holds one of the STAGE_ constants; a new object starts at local.
     */
    public String stage = STAGE_LOCAL;

    // ----- 墙钟时间线（毫秒） -----
    public boolean lastChunk;
    /**
     * Wall-clock epoch milliseconds, unlike durationMs, which the recorder measures on the
     * monotonic clock.
     */
    public long sessionStartMs;
    public long startMs;
    public long endMs;

    public OpusSegmentFile(File file) {
        this.file = file;
    }

    public static File sidecarOf(File opusFile) {
        // Appends .json to the full path, so a.opus gets a.opus.json in the same directory.
        return new File(opusFile.getAbsolutePath() + JSON_SUFFIX);
    }

    public static OpusSegmentFile fromJson(File file, JSONObject o) {
        OpusSegmentFile s = new OpusSegmentFile(file);
        // A null object yields all defaults, the same as a brand-new local segment.
        if (o == null) {
            return s;
        }
        s.memoSessionId = o.optString("memoSessionId");
        s.clientChunkId = o.optString("clientChunkId");
        // Sidecars may carry seq instead of segmentSeq; when both are absent the value is 0.
        s.segmentSeq = o.optInt("segmentSeq", o.optInt("seq"));
        s.triggerReason = o.optString("triggerReason", "manual");
        s.contentType = o.optString("contentType", "audio/ogg");
        s.codec = o.optString("codec", "opus");
        s.sampleRateHz = o.optInt("sampleRateHz", 16000);
        s.checksumSha256 = o.optString("checksumSha256");
        s.sizeBytes = o.optLong("sizeBytes");
        s.durationMs = o.optLong("durationMs");
        if (s.durationMs <= 0) {
            // Falls back to the wall-clock span, clamped at 0: startMs 400 and endMs 1000 give
            // 600.
            s.durationMs = Math.max(0, o.optLong("endMs") - o.optLong("startMs"));
        }
        s.chunkId = o.optString("chunkId");
        s.uploadUrl = o.optString("uploadUrl");
        JSONObject headers = o.optJSONObject("uploadHeaders");
        s.uploadHeaders = headers != null ? headers : new JSONObject();
        s.uploadExpiresAt = o.optString("uploadExpiresAt");
        s.objectKey = o.optString("objectKey");
        s.jobId = o.optString("jobId");
        s.jobStatus = o.optString("jobStatus");
        // A missing stage reads as local, so the segment is treated as not yet prepared.
        s.stage = o.optString("stage", STAGE_LOCAL);
        s.lastChunk = o.optBoolean("lastChunk");
        s.sessionStartMs = o.optLong("sessionStartMs");
        s.startMs = o.optLong("startMs");
        s.endMs = o.optLong("endMs");
        return s;
    }

    public boolean persist() {
        File sidecar = sidecarOf(file);
        // Overwrites any existing sidecar; any exception, including an IO failure, is reported
        // only as false.
        try (FileOutputStream out = new FileOutputStream(sidecar)) {
            out.write(toJson().toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /** 落盘用的 sidecar（包含阶段 1+阶段 2 的全部本地字段）。 */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("memoSessionId", memoSessionId);
            o.put("clientChunkId", clientChunkId);
            o.put("segmentSeq", segmentSeq);
            o.put("triggerReason", triggerReason);
            o.put("contentType", contentType);
            o.put("codec", codec);
            o.put("sampleRateHz", sampleRateHz);
            o.put("checksumSha256", checksumSha256);
            o.put("sizeBytes", sizeBytes);
            o.put("durationMs", durationMs);
            o.put("chunkId", chunkId);
            o.put("uploadUrl", uploadUrl);
            o.put("uploadHeaders", uploadHeaders);
            o.put("uploadExpiresAt", uploadExpiresAt);
            o.put("objectKey", objectKey);
            o.put("jobId", jobId);
            o.put("jobStatus", jobStatus);
            o.put("stage", stage);
            o.put("lastChunk", lastChunk);
            o.put("sessionStartMs", sessionStartMs);
            o.put("startMs", startMs);
            o.put("endMs", endMs);
            // fileName is written for reference, but fromJson ignores it and takes the File from
            // its caller.
            o.put("fileName", file.getName());
        } catch (Exception ignored) {
            // 不应发生
        }
        return o;
    }

    /**
     * 组织 prepare 请求 body。
     * {@code capture_started_at} / {@code capture_ended_at} 用段录制墙钟（RFC3339）。
     */
    public JSONObject toPrepareBody() {
        // Only phase-1 fields go into the body; the chunk and upload fields come back from
        // prepare.
        JSONObject o = new JSONObject();
        try {
            o.put("session_id", memoSessionId);
            o.put("client_chunk_id", clientChunkId);
            o.put("segment_seq", segmentSeq);
            o.put("trigger_reason", triggerReason);
            o.put("content_type", contentType);
            o.put("codec", codec);
            o.put("sample_rate_hz", sampleRateHz);
            o.put("checksum_sha256", checksumSha256);
            o.put("size_bytes", sizeBytes);
            o.put("duration_ms", durationMs);
            // Capture times are sent only when the start is known. An end that is not after the
            // start is bumped to start+1, so startMs 5000 and endMs 5000 send 5000 and 5001.
            if (startMs > 0) {
                long ended = endMs > startMs ? endMs : startMs + 1;
                o.put("capture_started_at", MemoTimeFormat.rfc3339Capture(startMs));
                o.put("capture_ended_at", MemoTimeFormat.rfc3339Capture(ended));
            }
        } catch (Exception ignored) {
        }
        return o;
    }
}
