// Stand-in for the RTVT speech SDK's RTVTClient and the speech server behind it (outside code that can't be had here).
package com.fpnn.rtvtsdk;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * An in-process client. Every request is answered on the SDK's own thread, as a network SDK
 * would. The server's part (logins, stream ids, received audio, pushes) is the static state below;
 * the example and tests drive it through the public static server members.
 */
public class RTVTClient {
    /** Server side: while nonzero, logins are refused with this error code. */
    public static volatile int loginErrorCode;
    /** Server side: while nonzero, stream starts are refused with this error code. */
    public static volatile int streamErrorCode;
    /** Server side: the token API whose tokens the speech server accepts (the stand-in server sets itself here). */
    public static volatile TokenApi tokenApi = (pid, uid, ts, token) -> false;

    /** Tells whether the token API issued this token, with this ts, to this pid and uid. */
    public interface TokenApi {
        boolean issued(long pid, String uid, long ts, String token);
    }

    private static final int TOKEN_INVALID = 800005;
    /** 16 kHz, 16-bit, mono PCM: 32 bytes per millisecond. */
    private static final int PCM_BYTES_PER_MS = 32;
    private static final ExecutorService SDK_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtvt-sdk");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicLong nextStreamId = new AtomicLong();
    private static final Map<Long, ServerStream> streams = new ConcurrentHashMap<>();
    private static ServerStream latest;

    private long pid;
    private String loginToken = "";
    private long loginTs;
    private volatile RTVTPushProcessor processor;
    private volatile boolean online;

    /** The server's record of one stream; changed on the SDK thread only. */
    private static final class ServerStream {
        final RTVTClient client;
        final long id;
        final String language;
        boolean open = true;
        long frames;
        long bytes;
        long utteranceStartMs;
        long taskId = 1;

        ServerStream(RTVTClient client, long id, String language) {
            this.client = client;
            this.id = id;
            this.language = language;
        }
    }

    private RTVTClient(long pid, RTVTPushProcessor processor) {
        this.pid = pid;
        this.processor = processor;
    }

    /**
     * This stub ignores the endpoint and context and opens no connection, while the RTVT SDK's
     * client reaches its speech server at the given endpoint.
     */
    public static RTVTClient CreateClient(String endpoint, long pid, RTVTPushProcessor processor, Context context) {
        return new RTVTClient(pid, processor);
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setLoginToken(String token) {
        this.loginToken = token;
    }

    public void setLoginTs(long ts) {
        this.loginTs = ts;
    }

    public void setServerPushProcessor(RTVTPushProcessor processor) {
        this.processor = processor;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * deviceId and appVersion are ignored here, and the token is checked against the in-process
     * tokenApi rather than by a server over the network.
     */
    public void login(String token, long ts, String uid, String deviceId, String appVersion,
                      RTVTUserInterface.IRTVTEmptyCallback callback) {
        SDK_THREAD.execute(() -> {
            if (!tokenApi.issued(pid, uid, ts, token)) {
                callback.onError(new RTVTStruct.RTVTAnswer(TOKEN_INVALID, "token invalid"));
                return;
            }
            int refused = loginErrorCode;
            if (refused != 0) {
                callback.onError(new RTVTStruct.RTVTAnswer(refused, "login refused"));
                return;
            }
            loginToken = token;
            loginTs = ts;
            online = true;
            callback.onSuccess();
        });
    }

    /**
     * Only the source language, userId and callback are used here; the target language, alternate
     * languages, result switches, speaker, codec, config, attribute and domain are all ignored, so
     * no translation or TTS result is ever pushed.
     */
    public void startTranslate(String srcLanguage, String destLanguage, List<String> srcAltLanguage,
                               boolean asrResult, boolean tempResult, boolean transResult, boolean ttsResult,
                               String ttsSpeaker, String userId, RTVTStruct.Codec codec, JSONObject config,
                               String attribute, String domain, RTVTUserInterface.IRTVTCallback<Long> callback) {
        SDK_THREAD.execute(() -> {
            if (!online) {
                callback.onError(new RTVTStruct.RTVTAnswer(-1, "not logged in"));
                return;
            }
            if (!tokenApi.issued(pid, userId, loginTs, loginToken)) {
                callback.onError(new RTVTStruct.RTVTAnswer(TOKEN_INVALID, "token invalid"));
                return;
            }
            int refused = streamErrorCode;
            if (refused != 0) {
                callback.onError(new RTVTStruct.RTVTAnswer(refused, "stream refused"));
                return;
            }
            ServerStream s = new ServerStream(this, nextStreamId.incrementAndGet(), srcLanguage);
            streams.put(s.id, s);
            latest = s;
            callback.onSuccess(s.id);
        });
    }

    /**
     * The audio is only counted, never recognized; results reach the push processor only when
     * serverPushRecognized is called.
     */
    public void sendVoice(long streamId, long seq, byte[] voiceData, long voiceDataTs,
                          RTVTUserInterface.IRTVTEmptyCallback callback) {
        SDK_THREAD.execute(() -> {
            ServerStream s = streams.get(streamId);
            if (!online || s == null || s.client != this || !s.open) {
                callback.onError(new RTVTStruct.RTVTAnswer(-1, "stream " + streamId + " not open"));
                return;
            }
            s.frames++;
            s.bytes += voiceData.length;
            callback.onSuccess();
        });
    }

    public void stopTranslate(long streamId) {
        SDK_THREAD.execute(() -> {
            ServerStream s = streams.get(streamId);
            if (s != null && s.client == this) {
                s.open = false;
            }
        });
    }

    // ----- The speech server's part: called by the example and tests -----

    /** Same as the three-argument form with the language the stream was started with. */
    public static boolean serverPushRecognized(boolean isFinal, String text) {
        return serverPushRecognized(isFinal, null, text);
    }

    /**
     * Pushes a recognized result for the newest open stream to its logged-in client's push
     * processor, on the SDK thread, after every request sent before it; returns once delivered.
     * startTs/endTs are ms of audio received on the stream (a final result closes the utterance:
     * the next one starts at its endTs and gets the next taskId). False when no stream is open.
     */
    public static boolean serverPushRecognized(boolean isFinal, String language, String text) {
        return onServer(() -> {
            ServerStream s = latest;
            RTVTPushProcessor p = s == null ? null : s.client.processor;
            if (s == null || !s.open || !s.client.online || p == null) {
                return false;
            }
            String lang = language != null ? language : s.language;
            long endTs = s.bytes / PCM_BYTES_PER_MS;
            long recTs = System.currentTimeMillis();
            if (isFinal) {
                p.recognizedResult(s.id, s.utteranceStartMs, endTs, recTs, lang, text, s.taskId);
                s.utteranceStartMs = endTs;
                s.taskId++;
            } else {
                p.recognizedTempResult(s.id, s.utteranceStartMs, endTs, recTs, lang, text, s.taskId);
            }
            return true;
        });
    }

    /** Id of the newest stream if it is still open, else 0 (after all requests sent so far). */
    public static long serverActiveStreamId() {
        return onServer(() -> latest != null && latest.open ? latest.id : 0L);
    }

    /** Audio frames the server has taken on a stream (after all requests sent so far). */
    public static long serverFramesReceived(long streamId) {
        return onServer(() -> streams.containsKey(streamId) ? streams.get(streamId).frames : 0L);
    }

    private static <T> T onServer(Callable<T> work) {
        try {
            return SDK_THREAD.submit(work).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
