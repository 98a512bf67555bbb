/*
 * Makes the app's memo HTTP calls on the calling thread, because OkHttp's execute blocks, and
 * turns each outcome into a Result or McpConfigResult instead of throwing. Most endpoints go
 * through execute, which resolves a path against the memo base URL, sends it on memoClient, and
 * records the status, trace id and retry hint. putCos instead sends a file to an absolute upload
 * URL on cosClient with headers the caller supplies. fetchMcpConfig builds its own request from
 * SessionManager's uid against the MCP base URL. Transport and parse errors are caught and
 * reported with code -1 and error "network".
 */
package com.jalverex.memo.net;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.jalverex.memo.net.interceptor.MemoHeaderInterceptor;
import com.jalverex.memo.utils.DeviceId;
import com.jalverex.memo.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已登录 memo 链路的 HTTP 客户端，路径见 {@link ApiConfig}。
 *
 * <p>{@link #INSTANCE} 为进程级单例；业务结果统一封装为 {@link Result}。</p>
 */
public enum MemoClient {

    /**
     * The single enum constant, so both OkHttp clients are built once in the constructor and every
     * caller shares them and their connection pools.
     */
    INSTANCE;

    private static final String TAG = "MemoApi";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType AUDIO_OGG = MediaType.get("audio/ogg");

    /**
     * Client for the memo API. Each request passes through MemoHeaderInterceptor first and then
     * the logging interceptor, in the order they are added below.
     */
    private final OkHttpClient memoClient;
    /**
     * Separate client without the header or logging interceptors, so upload requests carry only
     * the headers that putCos applies itself.
     */
    private final OkHttpClient cosClient;

    MemoClient() {
        // Log lines go through logHttp. With level NONE nothing is printed until the level is
        // raised, and the redaction still applies once it is.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(MemoClient::logHttp);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // 日志中隐藏 Authorization 头
        loggingInterceptor.redactHeader("Authorization");

        // 各项超时均为 15 秒
        OkHttpClient.Builder memoBuilder = new OkHttpClient.Builder();
        memoBuilder.connectTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
        memoBuilder.readTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
        memoBuilder.writeTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // callTimeout bounds the whole call, from connecting to reading the response body, so a
        // slow trickle cannot outlast it by resetting the read timeout.
        memoBuilder.callTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
        memoBuilder.interceptors().add(new MemoHeaderInterceptor());
        memoBuilder.interceptors().add(loggingInterceptor);
        memoClient = new OkHttpClient(memoBuilder);

        /*
         * cosClient 仅用于 COS 直传上传，各项超时均为 120 秒
         */
        OkHttpClient.Builder cosBuilder = new OkHttpClient.Builder();
        cosBuilder.connectTimeout(ApiConfig.UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        cosBuilder.readTimeout(ApiConfig.UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        cosBuilder.writeTimeout(ApiConfig.UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        cosBuilder.callTimeout(ApiConfig.UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        cosClient = new OkHttpClient(cosBuilder);
    }

    public static void logHttp(String text) {
        LogUtils.i("OkHttp", text);
    }

    /**
     * Outcome of one memo call. The constructor turns a null error, traceId or data into an empty
     * value, so callers can read them without null checks. httpCode is -1 when no response
     * arrived.
     */
    public static final class Result {
        public final boolean ok;
        public final int httpCode;
        public final String error;
        public final String traceId;
        public final JSONObject data;
        public final long retryAfterMs;
        public final boolean retryable;

        private Result(
                boolean ok,
                int httpCode,
                String error,
                String traceId,
                JSONObject data,
                long retryAfterMs,
                boolean retryable) {
            this.ok = ok;
            this.httpCode = httpCode;
            this.error = error == null ? "" : error;
            this.traceId = traceId == null ? "" : traceId;
            this.data = data == null ? new JSONObject() : data;
            this.retryAfterMs = retryAfterMs;
            this.retryable = retryable;
        }

        public static Result ok(int httpCode, JSONObject data, String traceId) {
            return new Result(true, httpCode, "", traceId, data, 0, false);
        }

        /**
         * Failures always carry an empty data object, so a caller cannot read body fields from a
         * failed Result; only error keeps the server's text.
         */
        public static Result fail(
                int httpCode, String error, String traceId, long retryAfterMs, boolean retryable) {
            return new Result(false, httpCode, error, traceId, new JSONObject(), retryAfterMs, retryable);
        }
    }

    /** /v1/mcp/config 结果。 */
    public static final class McpConfigResult {
        public final boolean ok;
        /**
         * Holds the server's business code, or the HTTP status when the response was not
         * successful, or -1 for local failures such as an empty mcpUrl or a network error; ok()
         * sets it to CODE_OK.
         */
        public final int bizCode;
        public final String mcpUrl;
        public final String message;

        private McpConfigResult(boolean ok, int bizCode, String mcpUrl, String message) {
            this.ok = ok;
            this.bizCode = bizCode;
            this.mcpUrl = mcpUrl == null ? "" : mcpUrl;
            this.message = message == null ? "" : message;
        }

        public static McpConfigResult ok(String mcpUrl, String message) {
            return new McpConfigResult(true, ApiConfig.CODE_OK, mcpUrl, message);
        }

        public static McpConfigResult fail(int bizCode, String message) {
            return new McpConfigResult(false, bizCode, "", message);
        }
    }

    public Result prepareChunk(JSONObject body) {
        return execute("POST", "/v1/chunks/prepare", body);
    }

    public Result putCos(String uploadUrl, File file, JSONObject uploadHeaders) {
        // A missing URL or a file that does not exist returns a retryable failure with code -1
        // before any network work is done.
        if (uploadUrl == null || uploadUrl.isEmpty() || file == null || !file.exists()) {
            return Result.fail(-1, "invalid_upload", "", 0, true);
        }
        // The type defaults to audio/ogg. It is replaced by the upload headers' Content-Type,
        // matched ignoring case, only when that value parses as a media type.
        MediaType mt = AUDIO_OGG;
        String fromHeader = headerValue(uploadHeaders, "Content-Type");
        if (fromHeader != null && !fromHeader.isEmpty()) {
            MediaType parsed = MediaType.parse(fromHeader);
            if (parsed != null) {
                mt = parsed;
            }
        }

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(uploadUrl);
        // The file is streamed as the PUT body. applyUploadHeaders then copies the caller-supplied
        // headers onto the same builder.
        reqBuilder.method("PUT", RequestBody.create(file, mt));
        applyUploadHeaders(reqBuilder, uploadHeaders);

        try {
            Response response = cosClient.newCall(reqBuilder.build()).execute();
            try {
                int code = response.code();
                // Any 2xx counts as success with empty data, since the body is never read. Other
                // statuses build the error text from the status: for example, 403 gives a
                // non-retryable failure, while 503 or 429 give retryable ones.
                if (code >= 200 && code < 300) {
                    return Result.ok(code, new JSONObject(), "");
                }
                return Result.fail(code, "cos_put_" + code, "", 0L, code >= 500 || code == 429 || code == 0);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "cos put failed", e);
            return Result.fail(-1, "network", "", 0, true);
        }
    }

    public Result completeChunk(String chunkId) {
        return execute("POST", ApiConfig.pathMemoChunkComplete(chunkId), null);
    }

    public Result getJob(String jobId) {
        return execute("GET", ApiConfig.pathMemoJob(jobId), null);
    }

    public Result getNote(String noteId) {
        return execute("GET", ApiConfig.pathMemoNote(noteId), null);
    }

    public Result listNotes() {
        return execute("GET", "/v1/notes", null);
    }

    public Result getProject(String projectId) {
        return execute("GET", ApiConfig.pathMemoProject(projectId), null);
    }

    public Result listProjects() {
        return execute("GET", "/v1/projects", null);
    }

    public Result listProjectNotes(String projectId) {
        // The fixed arguments 20 and 0 are always passed, so callers cannot vary them.
        return execute("GET",
                ApiConfig.pathMemoProjectNotes(projectId, 20, 0), null);
    }

    public Result listTimeline(String startDateYmd, String endDateYmd) {
        return execute("GET", ApiConfig.pathMemoTimeline(startDateYmd, endDateYmd), null);
    }

    public Result startRtvtSession(String streamId) {
        JSONObject body = new JSONObject();
        // The checked exception from put is swallowed. With constant keys and non-null string
        // values, both fields are still set.
        try {
            body.put("source_type", "rtvt_stream");
            body.put("stream_id", streamId == null ? "" : streamId);

        } catch (Exception ignored) {
        }
        return execute("POST", "/v1/sessions/start", body);
    }

    public Result endSession(String sessionId) {
        return execute("POST", ApiConfig.pathMemoSessionEnd(sessionId), null);
    }

    /**
     * 拉取 MCP 配置；请求头携带 X-Uid、产品、平台与设备标识。
     */
    public McpConfigResult fetchMcpConfig() {
        String uid = SessionManager.getUid();
        // Both a non-empty uid and isLogin are required. Otherwise no request is sent, and the
        // result carries CODE_INVALID_TOKEN.
        if (uid == null || uid.isEmpty() || !SessionManager.isLogin()) {
            return McpConfigResult.fail(ApiConfig.CODE_INVALID_TOKEN, "Invalid token");
        }
        Request.Builder reqBuilder = new Request.Builder();
        // The endpoint is on the MCP base URL, but the call still goes through memoClient. So
        // MemoHeaderInterceptor and the short timeouts apply in addition to the X- headers set
        // below.
        reqBuilder.url(resolveAgainst(ApiConfig.MCP_BASE_URL, "/v1/mcp/config"));
        // 空请求体的 POST
        byte[] empty = new byte[0];
        reqBuilder.post(RequestBody.create(empty));
        reqBuilder.header("X-Uid", uid);
        reqBuilder.header("X-Product", "jalverex-memo");
        reqBuilder.header("X-Platform", "android");
        reqBuilder.header("X-Device-Id", DeviceId.get());
        try {
            Response response = memoClient.newCall(reqBuilder.build()).execute();
            try {
                String body = readBody(response);
                JSONObject root = parseJson(body);
                // Failure is checked in layers. A non-2xx status reports that status with the
                // body's message. A 2xx whose code is not CODE_OK reports that code; a non-JSON
                // body parses to an empty object, so its code defaults to -1. An empty data.mcpUrl
                // reports -1.
                if (!response.isSuccessful()) {
                    return McpConfigResult.fail(response.code(), root.optString("message", "network"));
                }
                int bizCode = root.optInt("code", -1);
                String bizMessage = root.optString("message", "");
                if (bizCode != ApiConfig.CODE_OK) {
                    return McpConfigResult.fail(bizCode, bizMessage);
                }
                JSONObject data = root.optJSONObject("data");
                // An absolute mcpUrl is kept as it is, while a relative one such as "/mcp" is
                // resolved against MCP_BASE_URL.
                String mcpUrl = resolveMcpUrl(data != null ? data.optString("mcpUrl", "") : "");
                if (mcpUrl.isEmpty()) {
                    return McpConfigResult.fail(-1, "empty mcpUrl");
                }
                return McpConfigResult.ok(mcpUrl, bizMessage);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "POST /v1/mcp/config failed", e);
            return McpConfigResult.fail(-1, "network");
        }
    }

    /**
     * Every method other than GET is sent as POST. A null body gives an empty POST body, and
     * otherwise the JSON text is sent with the UTF-8 JSON type.
     */
    private Result execute(String method, String path, JSONObject body) {
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(resolve(path));

        if ("GET".equals(method)) {
            reqBuilder.method("GET", null);
        } else if (body == null) {
            // 空请求体
            byte[] empty = new byte[0];
            reqBuilder.post(RequestBody.create(empty));
        } else {
            reqBuilder.post(RequestBody.create(body.toString(), JSON));
        }
        try {
            Response response = memoClient.newCall(reqBuilder.build()).execute();
            try {
                // The trace id, body, status and Retry-After are all read before the status is
                // checked, so failures still report the server's trace id and retry hint. The body
                // can be read only once, which is why raw is kept for the error fallback.
                String traceId = header(response, "X-Trace-ID");
                String raw = readBody(response);
                int code = response.code();
                long retryAfterMs = parseRetryAfter(response);
                JSONObject json = parseJson(raw);
                if (code >= 200 && code < 300) {
                    return Result.ok(code, json, traceId);
                }
                // The error text uses the JSON field "error" and falls back to the whole raw body.
                // For example, a 502 with an HTML page yields that HTML as err and a retryable
                // failure.
                String err = json.optString("error", raw == null ? "" : raw);
                LogUtils.e(TAG, method + " " + path + " http=" + code + " error=" + err + " trace=" + traceId);
                return Result.fail(code, err, traceId, retryAfterMs, isRetryable(code));
            } finally {
                response.close();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, method + " " + path + " failed", e);
            // With no response there is no status, so -1 marks the failure and it is always
            // retryable.
            return Result.fail(-1, "network", "", 0, true);
        }
    }

    private static String header(Response response, String name) {
        String v = response.header(name);
        return v == null ? "" : v;
    }

    /**
     * Copies every caller header except Content-Length and Host, which OkHttp sets from the body
     * and URL. An array value adds one header per non-empty item. A scalar replaces any earlier
     * value. Empty text, and JSON null whose string form is "null", are skipped.
     */
    private static void applyUploadHeaders(Request.Builder builder, JSONObject headers) {
        if (headers == null) {
            return;
        }
        Iterator<String> keys = headers.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key == null || "Content-Length".equalsIgnoreCase(key) || "Host".equalsIgnoreCase(key)) {
                continue;
            }
            Object value = headers.opt(key);
            if (value instanceof JSONArray) {
                JSONArray arr = (JSONArray) value;
                for (int i = 0; i < arr.length(); i++) {
                    String item = arr.optString(i, "");
                    if (!item.isEmpty()) {
                        // 同名头追加而非覆盖
                        builder.addHeader(key, item);
                    }
                }
            } else if (value != null) {
                String text = String.valueOf(value);
                if (!text.isEmpty() && !"null".equals(text)) {
                    builder.header(key, text);
                }
            }
        }
    }

    /**
     * Returns the value of the first key that equals name ignoring case. An array gives its first
     * element or empty text, and no match gives null, which putCos treats as absent.
     */
    private static String headerValue(JSONObject map, String name) {
        if (map == null || name == null) {
            return null;
        }
        Iterator<String> keys = map.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key != null && key.equalsIgnoreCase(name)) {
                Object value = map.opt(key);
                if (value instanceof JSONArray) {
                    return ((JSONArray) value).optString(0, "");
                }
                return value == null ? "" : String.valueOf(value);
            }
        }
        return null;
    }

    /**
     * Never returns null. Empty text, or text that is not a JSON object, such as an array or an
     * HTML page, becomes an empty object, so callers' opt lookups fall back to their defaults.
     */
    private static JSONObject parseJson(String raw) {
        if (raw == null || raw.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(raw);
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    /**
     * Only 400, 404, 409 and 413 are final. Every other non-2xx status, including 401, 403, 429
     * and all 5xx, is reported as retryable.
     */
    private static boolean isRetryable(int code) {
        if (code == 409) {
            return false;
        }
        if (code == 413) {
            return false;
        }
        if (code == 400 || code == 404) {
            return false;
        }
        return true;
    }

    /**
     * Only whole seconds are understood. For example, "30" becomes 30000 ms, while an HTTP date
     * fails to parse and yields 0. Negative values are clamped to 0.
     */
    private static long parseRetryAfter(Response response) {
        String raw = response.header("Retry-After");
        if (raw == null || raw.isEmpty()) {
            return 0L;
        }
        try {
            long seconds = Long.parseLong(raw.trim());
            return Math.max(0L, seconds * 1000L);
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Consumes the body stream, so it can be called only once per response. The caller still
     * closes the response in its finally block.
     */
    private static String readBody(Response response) throws IOException {
        if (response.body() == null) {
            return "";
        }
        return response.body().string();
    }

    /**
     * Absolute URLs pass through unchanged. Other paths get a leading slash when it is missing, so
     * "v1/notes" and "/v1/notes" yield the same URL.
     */
    private static String resolve(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (path.startsWith("/")) {
            return ApiConfig.MEMO_BASE_URL + path;
        }
        return ApiConfig.MEMO_BASE_URL + "/" + path;
    }

    /** MCP 专用地址；路径为绝对 URL 时直用，相对路径基于 MCP 服务地址解析。 */
    private static String resolveMcpUrl(String mcpPathOrUrl) {
        if (mcpPathOrUrl == null || mcpPathOrUrl.isEmpty()) {
            return "";
        }
        if (mcpPathOrUrl.startsWith("http://") || mcpPathOrUrl.startsWith("https://")) {
            return mcpPathOrUrl;
        }
        return resolveAgainst(ApiConfig.MCP_BASE_URL, mcpPathOrUrl);
    }

    /** 按 URL 规则把相对地址解析到 baseUrl 上；解析失败时按斜杠直接拼接。 */
    private static String resolveAgainst(String baseUrl, String relative) {
        if (relative == null || relative.isEmpty()) {
            return "";
        }
        if (relative.startsWith("http://") || relative.startsWith("https://")) {
            return relative;
        }
        HttpUrl candidate = null;
        try {
            candidate = HttpUrl.parse(baseUrl);
        } catch (IllegalArgumentException ignored) {
        }
        if (candidate != null) {
            HttpUrl.Builder joinedBuilder;
            try {
                // URL resolution rules apply here. With a base whose path is /api,
                // "/v1/mcp/config" replaces that path entirely, and "v1/x" replaces only the last
                // segment, giving /v1/x.
                joinedBuilder = candidate.newBuilder(relative);
            } catch (IllegalArgumentException ignored) {
                joinedBuilder = null;
            }
            HttpUrl joined = joinedBuilder != null ? joinedBuilder.build() : null;
            if (joined != null) {
                return joined.toString();
            }
        }
        // Fallback for when the base or the relative part cannot be parsed: join them with exactly
        // one slash, so "a/" plus "/b" and "a" plus "b" both give "a/b".
        if (baseUrl.endsWith("/") && relative.startsWith("/")) {
            return baseUrl + relative.substring(1);
        }
        if (!baseUrl.endsWith("/") && !relative.startsWith("/")) {
            return baseUrl + "/" + relative;
        }
        return baseUrl + relative;
    }

}
