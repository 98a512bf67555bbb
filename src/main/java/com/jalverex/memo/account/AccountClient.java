/*
 * Sends account requests as JSON POSTs through one shared OkHttpClient and turns each answer into
 * a JSONObject. post queues the call and hands its outcome to the callback as a DispatchRunnable
 * posted on a main-looper handler; postSync runs the same request and read() on the calling thread
 * and turns every failure into null. Both build the request the same way and apply the same
 * success rule in read(), so an HTTP error, a non-JSON body and a network failure look alike to
 * the caller.
 */
package com.jalverex.memo.account;

import android.os.Handler;
import android.os.Looper;

import com.jalverex.memo.DispatchRunnable;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号服务客户端：参数以 JSON body POST 到 {@link AccountConfig#BASE_URL} + path。
 */
public enum AccountClient {

    INSTANCE;

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * One client serves every call, sync or queued, so they share its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Bound to the main looper, so everything posted here runs on the main thread whichever OkHttp
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on OkHttp's own threads. The outcome reaches cb on the main thread: kind 3 carries the
     * JSON object, kind 2 the error message.
     */
    public void post(String path, Map<String, Object> params, AccountCallback cb) {
        client.newCall(request(path, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new DispatchRunnable(2, cb, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // read() may throw, and the catch reports that as kind 2, so cb hears exactly
                    // one outcome for each call.
                    mainHandler.post(new DispatchRunnable(3, cb, read(response)));
                } catch (IOException | JSONException e) {
                    mainHandler.post(new DispatchRunnable(2, cb, e.getMessage()));
                }
            }
        });
    }

    /** 同步请求，阻塞调用线程；任何失败返回 null。 */
    public JSONObject postSync(String path, Map<String, Object> params) {
        try {
            // execute() blocks until the response arrives, so postSync must not run on the main
            // thread.
            return read(client.newCall(request(path, params)).execute());
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static void notifySuccess(AccountCallback cb, JSONObject json) {
        // Calls cb directly on the current thread; no thread switch happens here.
        cb.onSuccess(json);
    }

    public static void notifyError(AccountCallback cb, String message) {
        cb.onError(message);
    }

    private static Request request(String path, Map<String, Object> params) {
        return new Request.Builder()
                .url(AccountConfig.BASE_URL + path)
                .post(RequestBody.create(new JSONObject(params).toString(), JSON))
                .build();
    }

    /** Only a 2xx answer whose body is a JSON object counts; the response is always closed. */
    private static JSONObject read(Response response) throws IOException, JSONException {
        try (Response r = response) {
            if (!r.isSuccessful()) {
                // A 404, for example, becomes IOException "HTTP 404", which post passes on as the
                // error message.
                throw new IOException("HTTP " + r.code());
            }
            // A body that is a JSON array or plain text throws JSONException, which both callers
            // treat as a failure.
            return new JSONObject(r.body().string());
        }
    }
}
