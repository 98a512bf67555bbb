/*
 * Keeps one process-wide RTVT client and at most one active recognition stream. ensureReady reuses
 * an online client; otherwise it fetches a token from the app backend, creates or reconfigures the
 * client with it, and logs in. startAsrStream stops any current stream, ensures readiness, then
 * opens a stream whose id and per-stream sequence counter live in atomics used by sendPcm and
 * stopStream. A token-invalid error during login or stream start triggers one token refetch and
 * retry, and a repeat is passed to the caller.
 */
package com.jalverex.memo.rtvt;

import com.fpnn.rtvtsdk.RTVTClient;
import com.fpnn.rtvtsdk.RTVTStruct;
import com.fpnn.rtvtsdk.RTVTUserInterface;
import com.jalverex.memo.AppResourceIds;
import com.jalverex.memo.BuildConfig;
import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.net.ApiCallback;
import com.jalverex.memo.net.ApiClient;
import com.jalverex.memo.net.ApiConfig;
import com.jalverex.memo.net.SessionManager;
import com.jalverex.memo.utils.DeviceId;
import com.jalverex.memo.utils.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 全进程共用一个 RTVT 客户端连接。
 */
public enum RtvtClientManager {
    INSTANCE;

    private static final String TAG = "RtvtClientManager";
    /**
     * Server error code that triggers the single token refetch and retry in login and
     * requestStream.
     */
    private static final int TOKEN_INVALID = 800005;

    /**
     * Handed to the client as its push processor on creation and again on each token refresh.
     */
    private final RtvtPushDispatcher pushDispatcher = new RtvtPushDispatcher();
    private RTVTClient client;
    /**
     * pid, loginTs and loginToken come from the last token response; login sends loginToken and
     * loginTs.
     */
    private long pid;
    private long loginTs;
    private String loginToken = "";
    /**
     * 0 means no stream: sendPcm drops frames and stopStream skips stopTranslate.
     */
    private final AtomicLong streamId = new AtomicLong(0);
    /**
     * Per-stream voice sequence, reset on start and on stop, so a stream's first frame is sent as
     * 1.
     */
    private final AtomicLong seq = new AtomicLong(0);

    public interface ResultCallback {
        void onSuccess();
        void onError(int errorCode, String errorMsg);
    }

    public interface StreamCallback {
        void onSuccess(long streamId);
        void onError(int errorCode, String errorMsg);
    }

    public RtvtPushDispatcher pushDispatcher() {
        return pushDispatcher;
    }

    /** 无在线连接时拉取 token 并 login */
    public void ensureReady(ResultCallback callback) {
        if (client != null && client.isOnline()) {
            callback.onSuccess();
            return;
        }
        fetchTokenAndLogin(false, callback);
    }

    public void startAsrStream(StreamCallback callback) {
        // Clears any previous stream first, so its id never carries into the new one.
        stopStream();
        ensureReady(new ResultCallback() {
            @Override
            public void onSuccess() {
                requestStream(false, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    public void sendPcm(byte[] samples, long timestamp) {
        long stream = streamId.get();
        // Frames are dropped when there is no stream, no client or no input; send errors are only
        // logged.
        if (stream <= 0 || client == null || samples == null || samples.length == 0) {
            return;
        }
        client.sendVoice(stream, seq.incrementAndGet(), samples, timestamp, new RTVTUserInterface.IRTVTEmptyCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RTVTStruct.RTVTAnswer error) {
                LogUtils.e(TAG, "sendVoice " + error.getErrInfo());
            }
        });
    }

    public void stopStream() {
        // Because getAndSet clears the id atomically, concurrent stops issue stopTranslate at most
        // once per stream.
        long stream = streamId.getAndSet(0);
        seq.set(0);
        if (stream > 0 && client != null) {
            client.stopTranslate(stream);
        }
    }

    public long streamId() {
        return streamId.get();
    }

    private void fetchTokenAndLogin(final boolean afterInvalid, final ResultCallback callback) {
        // Without an app session no request is made; the caller gets -1 and a localized message.
        if (!SessionManager.isLogin()) {
            callback.onError(-1, MemoApplication.getInstance().getString(AppResourceIds.string.record_login_required));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", SessionManager.getUid());
            body.put("product", "sample-app");
            body.put("token", SessionManager.getToken());
            body.put("platform", "Android");
            body.put("appVersion", BuildConfig.VERSION_NAME);
            body.put("deviceId", DeviceId.get());
        } catch (Exception ignored) {
        }
        ApiClient.INSTANCE.post(this, "get_rtvt_token", ApiConfig.PATH_GET_RTVT_TOKEN, body, new ApiCallback() {
            @Override
            public void onSuccess(String callId, JSONObject data) {
                // A token response that fails validation is reported as -1 with the start-failed
                // message, not with the server's code.
                if (!applyTokenResponse(data)) {
                    callback.onError(-1, MemoApplication.getInstance().getString(AppResourceIds.string.record_start_failed));
                    return;
                }
                login(afterInvalid, callback);
            }

            @Override
            public void onFailed(String callId, int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Succeeds only for code 0 with a non-empty token, a non-empty endpoint and a positive pid.
     * These are read from a nested data object, or from the response itself if that object is
     * absent, and the fields are stored before validation.
     */
    private boolean applyTokenResponse(JSONObject resp) {
        if (resp == null) {
            return false;
        }
        int apiCode = resp.optInt("code", -1);
        if (apiCode != 0) {
            return false;
        }
        JSONObject data = resp.optJSONObject("data");
        if (data == null) {
            data = resp;
        }
        pid = data.optLong("pid");
        loginTs = data.optLong("ts");
        loginToken = data.optString("token");
        String endpoint = data.optString("endpoint");
        if (loginToken.isEmpty() || endpoint.isEmpty() || pid <= 0) {
            return false;
        }
        MemoApplication app = MemoApplication.getInstance();
        // The first valid token creates the client on that endpoint; later ones update pid, token,
        // timestamp and push processor on the existing client.
        if (client == null) {
            client = RTVTClient.CreateClient(endpoint, pid, pushDispatcher, app);
        } else {
            client.setPid(pid);
            client.setLoginToken(loginToken);
            client.setLoginTs(loginTs);
            client.setServerPushProcessor(pushDispatcher);
        }
        return true;
    }

    private void login(final boolean afterInvalid, final ResultCallback callback) {
        if (client == null) {
            callback.onError(-1, MemoApplication.getInstance().getString(AppResourceIds.string.record_start_failed));
            return;
        }
        client.login(loginToken, loginTs, SessionManager.getUid(), DeviceId.get(),
                BuildConfig.VERSION_NAME, new RTVTUserInterface.IRTVTEmptyCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(RTVTStruct.RTVTAnswer error) {
                        // A first failure with the token-invalid code refetches and logs in again
                        // with afterInvalid true, so a second such failure reaches the caller: one
                        // retry at most.
                        if (!afterInvalid && error != null && error.errorCode == TOKEN_INVALID) {
                            fetchTokenAndLogin(true, callback);
                            return;
                        }
                        int code = error == null ? -1 : error.errorCode;
                        String msg = error == null ? "" : error.errorMsg;
                        callback.onError(code, msg);
                    }
                });
    }

    private void requestStream(final boolean afterInvalid, final StreamCallback callback) {
        if (client == null) {
            callback.onError(-1, MemoApplication.getInstance().getString(AppResourceIds.string.record_start_failed));
            return;
        }
        JSONObject config = new JSONObject();
        // Opens a PCM stream for the current uid with an empty config object; the other arguments
        // are fixed literals.
        client.startTranslate("auto", "", null, true, true, false, false, "",
                SessionManager.getUid(), RTVTStruct.Codec.PCM, config, "", "",
                new RTVTUserInterface.IRTVTCallback<Long>() {
                    @Override
                    public void onSuccess(Long id) {
                        // A null or non-positive id is a failure, so streamId only ever holds a
                        // positive id or 0.
                        long sid = id == null ? 0 : id;
                        if (sid <= 0) {
                            callback.onError(-1, MemoApplication.getInstance().getString(AppResourceIds.string.record_start_failed));
                            return;
                        }
                        streamId.set(sid);
                        seq.set(0);
                        callback.onSuccess(sid);
                    }

                    @Override
                    public void onError(RTVTStruct.RTVTAnswer error) {
                        if (!afterInvalid && error != null && error.errorCode == TOKEN_INVALID) {
                            // Refetch and log in, then retry the stream once with afterInvalid
                            // true; a refetch failure goes straight to the caller.
                            fetchTokenAndLogin(true, new ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    requestStream(true, callback);
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    callback.onError(errorCode, errorMsg);
                                }
                            });
                            return;
                        }
                        int code = error == null ? -1 : error.errorCode;
                        String msg = error == null ? "" : error.errorMsg;
                        callback.onError(code, msg);
                    }
                });
    }

}
