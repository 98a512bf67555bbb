// Stand-in for the app's servers (memo API with its object store and MCP config, account API, RTVT token API), which can't be had here.
package server;

import com.fpnn.rtvtsdk.RTVTClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One HTTP server on 127.0.0.1 answering every route the app calls, from what it has stored.
 * Memo requests carry "Authorization: Bearer &lt;token&gt;"; a token this server did not issue gets
 * 401 {code:400001}. All state is guarded by this object's lock.
 */
public final class StandInServer {
    /** Path of the RTVT token API (ApiConfig.PATH_GET_RTVT_TOKEN = baseUrl() + this). */
    public static final String RTVT_TOKEN_PATH = "/service/v2/getrtvttoken";
    private static final long RTVT_PID = 90000001L;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 100000;
    private final Map<String, String> userByKey = new HashMap<>();   // login key -> uid
    private final Map<String, String> nickname = new HashMap<>();    // uid -> nickname
    private final Map<String, String> uidByToken = new HashMap<>();  // user token -> uid
    private final List<String> fusionTokens = new ArrayList<>();
    private final Set<String> rtvtTokens = new HashSet<>();         // "uid/ts/token" issued by the RTVT token API
    private final Map<String, String> mcpKey = new HashMap<>();      // uid -> MCP key
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Chunk> chunks = new LinkedHashMap<>();
    private final Map<String, JSONObject> jobs = new HashMap<>();    // job id -> {job_id, chunk_id, status}
    private final Map<String, String[]> projects = new LinkedHashMap<>(); // id -> {uid, name, created_at}
    private int failStatus;
    private int failRetryAfter;

    private static final class Session {
        String id, uid, streamId, noteId, projectId = "";
        Instant startedAt, endedAt;
        final List<Chunk> chunks = new ArrayList<>();
    }

    private static final class Chunk {
        String id, sessionId, clientChunkId, objectKey, sha256, contentType, jobId = "";
        JSONObject declared;
        long size;
        byte[] object;
    }

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        RTVTClient.tokenApi = this::rtvtTokenIssued;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the address for all four app settings. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Creates the user if needed and issues it a fresh valid token. */
    public synchronized String issueUserToken(String uid) {
        nickname.putIfAbsent(uid, "user" + uid);
        String token = UUID.randomUUID().toString().replace("-", "");
        uidByToken.put(token, uid);
        return token;
    }

    public synchronized String addProject(String uid, String name) {
        String id = "p" + (++nextId);
        projects.put(id, new String[] {uid, name, now().toString()});
        return id;
    }

    /** Files the note into the project (both of the same user). */
    public synchronized void fileNote(String noteId, String projectId) {
        for (Session s : sessions.values()) {
            if (noteId.equals(s.noteId)) s.projectId = projectId;
        }
    }

    /** The next memo or upload request is answered with this status (and Retry-After when > 0). */
    public synchronized void failNext(int httpStatus, int retryAfterSeconds) {
        failStatus = httpStatus;
        failRetryAfter = retryAfterSeconds;
    }

    public synchronized List<String> sessionIds() {
        return new ArrayList<>(sessions.keySet());
    }

    public synchronized boolean isEnded(String sessionId) {
        Session s = sessions.get(sessionId);
        return s != null && s.endedAt != null;
    }

    /** The objects received for the session's chunks, in upload order (null for a chunk not yet uploaded). */
    public synchronized List<byte[]> uploads(String sessionId) {
        List<byte[]> out = new ArrayList<>();
        Session s = sessions.get(sessionId);
        if (s != null) for (Chunk c : s.chunks) out.add(c.object);
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                route(ex, ex.getRequestURI().getPath(), body);
            }
        } catch (Exception e) {
            send(ex, 500, error(500000, "internal", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, byte[] body) throws Exception {
        String method = ex.getRequestMethod();
        if (path.startsWith("/account/")) {
            send(ex, 200, account(path, json(body)));
            return;
        }
        if (path.equals(RTVT_TOKEN_PATH)) {
            send(ex, 200, rtvtToken(json(body)));
            return;
        }
        ex.getResponseHeaders().set("X-Trace-ID", "tr-" + (++nextId));
        if (failStatus != 0) {
            if (failRetryAfter > 0) ex.getResponseHeaders().set("Retry-After", String.valueOf(failRetryAfter));
            int status = failStatus;
            failStatus = 0;
            send(ex, status, error(status * 1000, "unavailable", "Service unavailable"));
            return;
        }
        if (path.startsWith("/upload/") && method.equals("PUT")) {
            upload(ex, path.substring("/upload/".length()), body);
            return;
        }
        String uid = uidByToken.get(bearer(ex));
        if (uid == null) {
            send(ex, path.equals("/v1/mcp/config") ? 200 : 401, error(400001, "invalid_token", "Invalid token"));
            return;
        }
        String[] p = path.split("/");   // "", "v1", resource, id, action
        String res = p.length > 2 ? p[2] : "";
        String id = p.length > 3 ? p[3] : "";
        String action = p.length > 4 ? p[4] : "";
        Map<String, String> q = query(ex);
        if (method.equals("POST") && path.equals("/v1/mcp/config")) {
            if (!uid.equals(ex.getRequestHeaders().getFirst("X-Uid"))) {
                send(ex, 200, error(400001, "invalid_token", "Invalid token"));
                return;
            }
            String key = mcpKey.computeIfAbsent(uid, u -> UUID.randomUUID().toString().replace("-", ""));
            send(ex, 200, new JSONObject().put("code", 0).put("message", "ok")
                    .put("data", new JSONObject().put("mcpUrl", "/mcp/" + key)));
        } else if (method.equals("POST") && res.equals("sessions") && id.equals("start")) {
            JSONObject in = json(body);
            Session s = new Session();
            s.id = "s" + (++nextId);
            s.uid = uid;
            s.streamId = in.optString("stream_id");
            s.startedAt = now();
            sessions.put(s.id, s);
            send(ex, 200, new JSONObject().put("session_id", s.id).put("status", "active")
                    .put("source_type", in.optString("source_type")).put("stream_id", s.streamId)
                    .put("started_at", s.startedAt.toString()));
        } else if (method.equals("POST") && res.equals("sessions") && action.equals("end")) {
            Session s = owned(sessions.get(id), uid);
            if (s == null) {
                send(ex, 404, error(404000, "session_not_found", "Session not found"));
                return;
            }
            if (s.endedAt == null) {
                s.endedAt = now();
                s.noteId = "n" + (++nextId);
            }
            send(ex, 200, new JSONObject().put("session_id", s.id).put("status", "ended")
                    .put("note_id", s.noteId).put("ended_at", s.endedAt.toString()));
        } else if (method.equals("POST") && path.equals("/v1/chunks/prepare")) {
            prepare(ex, uid, json(body));
        } else if (method.equals("POST") && res.equals("chunks") && action.equals("complete")) {
            Chunk c = chunks.get(id);
            if (c == null || owned(sessions.get(c.sessionId), uid) == null) {
                send(ex, 404, error(404000, "chunk_not_found", "Chunk not found"));
            } else if (c.object == null) {
                send(ex, 409, error(409000, "object_not_uploaded", "Object not uploaded"));
            } else {
                if (c.jobId.isEmpty()) {
                    c.jobId = "j" + (++nextId);
                    jobs.put(c.jobId, new JSONObject().put("job_id", c.jobId).put("chunk_id", c.id)
                            .put("status", "processing"));
                }
                send(ex, 200, new JSONObject().put("chunk_id", c.id).put("job_id", c.jobId)
                        .put("status", jobs.get(c.jobId).getString("status")));
            }
        } else if (method.equals("GET") && res.equals("jobs") && jobs.containsKey(id)
                && owned(sessions.get(chunks.get(jobs.get(id).getString("chunk_id")).sessionId), uid) != null) {
            JSONObject job = jobs.get(id).put("status", "completed");   // the job has run by the first poll
            send(ex, 200, job);
        } else if (method.equals("GET") && path.equals("/v1/notes")) {
            send(ex, 200, notesPage(uid, null, Integer.parseInt(q.getOrDefault("limit", "100")),
                    Integer.parseInt(q.getOrDefault("offset", "0"))));
        } else if (method.equals("GET") && res.equals("notes") && action.isEmpty()) {
            for (Session s : sessions.values()) {
                if (id.equals(s.noteId) && uid.equals(s.uid)) {
                    send(ex, 200, note(s));
                    return;
                }
            }
            send(ex, 404, error(404000, "note_not_found", "Note not found"));
        } else if (method.equals("GET") && path.equals("/v1/projects")) {
            JSONArray list = new JSONArray();
            for (String pid : projects.keySet()) {
                if (uid.equals(projects.get(pid)[0])) list.put(project(pid));
            }
            send(ex, 200, new JSONObject().put("projects", list).put("total", list.length()));
        } else if (method.equals("GET") && res.equals("projects")) {
            String[] pr = projects.get(id);
            if (pr == null || !uid.equals(pr[0])) {
                send(ex, 404, error(404000, "project_not_found", "Project not found"));
            } else if (action.isEmpty()) {
                send(ex, 200, project(id));
            } else {
                send(ex, 200, notesPage(uid, id, Integer.parseInt(q.getOrDefault("limit", "20")),
                        Integer.parseInt(q.getOrDefault("offset", "0"))));
            }
        } else if (method.equals("GET") && path.equals("/v1/timeline")) {
            timeline(ex, uid, q.getOrDefault("start", ""), q.getOrDefault("end", ""));
        } else {
            send(ex, 404, error(404000, "not_found", method + " " + path));
        }
    }

    private void prepare(HttpExchange ex, String uid, JSONObject in) throws Exception {
        Session s = owned(sessions.get(in.optString("session_id")), uid);
        String sha = in.optString("checksum_sha256");
        if (s == null) {
            send(ex, 404, error(404000, "session_not_found", "Session not found"));
            return;
        }
        if (in.optLong("size_bytes") <= 0 || !sha.matches("[0-9a-f]{64}") || in.optString("client_chunk_id").isEmpty()) {
            send(ex, 400, error(400000, "invalid_request", "size_bytes, checksum_sha256 and client_chunk_id are required"));
            return;
        }
        Chunk c = null;
        for (Chunk old : s.chunks) {
            if (old.clientChunkId.equals(in.optString("client_chunk_id"))) c = old;   // a repeated prepare
        }
        if (c == null) {
            c = new Chunk();
            c.id = "c" + (++nextId);
            c.sessionId = s.id;
            c.clientChunkId = in.optString("client_chunk_id");
            c.objectKey = "memo/" + uid + "/" + s.id + "/" + c.id + ".opus";
            chunks.put(c.id, c);
            s.chunks.add(c);
        }
        c.declared = in;
        c.size = in.optLong("size_bytes");
        c.sha256 = sha;
        c.contentType = in.optString("content_type", "audio/ogg");
        send(ex, 200, new JSONObject().put("chunk_id", c.id).put("object_key", c.objectKey)
                .put("upload_url", baseUrl() + "/upload/" + c.objectKey)
                .put("upload_headers", new JSONObject().put("Content-Type", c.contentType))
                .put("upload_expires_at", now().plus(15, ChronoUnit.MINUTES).toString()));
    }

    /** The object store: the PUT must match the size and SHA-256 that prepare declared. */
    private void upload(HttpExchange ex, String key, byte[] body) throws Exception {
        Chunk c = null;
        for (Chunk k : chunks.values()) {
            if (k.objectKey.equals(key)) c = k;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (c == null) {
            send(ex, 404, error(404000, "NoSuchUpload", key));
        } else if (body.length != c.size || !hex(MessageDigest.getInstance("SHA-256").digest(body)).equals(c.sha256)) {
            send(ex, 400, error(400000, "BadDigest", "size or sha-256 differs from prepare"));
        } else if (type == null || !type.startsWith(c.contentType)) {
            send(ex, 400, error(400000, "InvalidContentType", String.valueOf(type)));
        } else {
            c.object = body;
            ex.getResponseHeaders().set("ETag", "\"" + c.sha256 + "\"");
            send(ex, 200, null);
        }
    }

    private void timeline(HttpExchange ex, String uid, String start, String end) throws Exception {
        LocalDate from, to;
        try {
            from = day(start);
            to = day(end);
        } catch (Exception e) {
            send(ex, 400, error(400000, "invalid_date", "start and end must be dates"));
            return;
        }
        Map<LocalDate, JSONArray> days = new TreeMap<>();
        for (Session s : sessions.values()) {
            LocalDate d = s.startedAt.atZone(ZoneId.systemDefault()).toLocalDate();
            if (s.noteId != null && uid.equals(s.uid) && !d.isBefore(from) && !d.isAfter(to)) {
                days.computeIfAbsent(d, k -> new JSONArray()).put(note(s));
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<LocalDate, JSONArray> e : days.entrySet()) {
            list.put(new JSONObject().put("date", e.getKey().toString()).put("notes", e.getValue()));
        }
        send(ex, 200, new JSONObject().put("start", from.toString()).put("end", to.toString()).put("days", list));
    }

    private JSONObject notesPage(String uid, String projectId, int limit, int offset) throws Exception {
        JSONArray all = new JSONArray();
        for (Session s : sessions.values()) {
            if (s.noteId != null && uid.equals(s.uid) && (projectId == null || projectId.equals(s.projectId))) all.put(note(s));
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < all.length() && page.length() < limit; i++) page.put(all.get(i));
        return new JSONObject().put("notes", page).put("total", all.length()).put("limit", limit)
                .put("offset", offset);
    }

    /** A note is an ended session: its chunks and a summary worked out from them. */
    private JSONObject note(Session s) throws Exception {
        JSONArray list = new JSONArray();
        long ms = 0;
        for (Chunk c : s.chunks) {
            if (c.object == null) continue;
            ms += c.declared.optLong("duration_ms");
            list.put(new JSONObject().put("chunk_id", c.id).put("segment_seq", c.declared.optInt("segment_seq"))
                    .put("size_bytes", c.size).put("duration_ms", c.declared.optLong("duration_ms"))
                    .put("object_key", c.objectKey).put("capture_started_at", c.declared.optString("capture_started_at"))
                    .put("capture_ended_at", c.declared.optString("capture_ended_at")));
        }
        return new JSONObject().put("note_id", s.noteId).put("session_id", s.id).put("project_id", s.projectId)
                .put("title", "Recording " + s.startedAt.atZone(ZoneId.systemDefault()).toLocalDateTime())
                .put("summary", list.length() + " segment(s), " + ms / 1000 + " s of audio")
                .put("started_at", s.startedAt.toString()).put("ended_at", s.endedAt.toString())
                .put("duration_ms", ms).put("chunks", list);
    }

    private JSONObject project(String id) throws Exception {
        String[] pr = projects.get(id);
        int notes = 0;
        for (Session s : sessions.values()) {
            if (s.noteId != null && id.equals(s.projectId)) notes++;
        }
        return new JSONObject().put("project_id", id).put("name", pr[1]).put("created_at", pr[2]).put("note_count", notes);
    }

    private JSONObject account(String path, JSONObject in) throws Exception {
        switch (path) {
            case "/account/get_fusion_auth_token": {
                String token = "fa" + UUID.randomUUID().toString().replace("-", "");
                fusionTokens.add(token);
                return new JSONObject().put("status", 0).put("token", token);
            }
            case "/account/verify_with_fusion_auth_token": {
                String vt = in.optString("VerifyToken");
                if (vt.isEmpty()) return new JSONObject().put("status", 1).put("message", "VerifyToken required");
                boolean issued = false;
                for (String t : fusionTokens) issued |= vt.endsWith("-" + t);   // verify tokens are issued under our auth token
                if (!issued) return new JSONObject().put("status", 0).put("data", new JSONObject().put("VerifyResult", "REJECT"));
                return new JSONObject().put("status", 0).put("data", login("fusion").put("VerifyResult", "PASS"));
            }
            case "/account/wechat_login": {
                String code = in.optString("code");
                if (code.isEmpty()) return new JSONObject().put("status", 1).put("message", "code required");
                return new JSONObject().put("status", 0).put("data", login("wechat:" + code));
            }
            default:
                return new JSONObject().put("status", 404).put("message", "unknown " + path);
        }
    }

    /** Finds or creates the user for a login key and issues it a token. */
    private JSONObject login(String key) throws Exception {
        String uid = userByKey.computeIfAbsent(key, k -> String.valueOf(++nextId));
        String token = issueUserToken(uid);
        return new JSONObject().put("uid", uid).put("token", token).put("nickname", nickname.get(uid));
    }

    private JSONObject rtvtToken(JSONObject in) throws Exception {
        String uid = uidByToken.get(in.optString("token"));
        if (uid == null || !uid.equals(in.optString("uid"))) {
            return new JSONObject().put("code", 400001).put("msg", "Invalid token");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long ts = now().getEpochSecond();
        rtvtTokens.add(uid + "/" + ts + "/" + token);
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("pid", RTVT_PID)
                .put("ts", ts).put("token", token).put("endpoint", "127.0.0.1:" + port()));
    }

    /** The speech server's check: this server's token API issued the token to that pid and uid. */
    private synchronized boolean rtvtTokenIssued(long pid, String uid, long ts, String token) {
        return pid == RTVT_PID && rtvtTokens.contains(uid + "/" + ts + "/" + token);
    }

    private static Session owned(Session s, String uid) {
        return s != null && s.uid.equals(uid) ? s : null;
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : "";
    }

    private static LocalDate day(String ymd) {
        String d = ymd.replace("-", "");
        return LocalDate.of(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)),
                Integer.parseInt(d.substring(6, 8)));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Instant now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS);
    }

    private static JSONObject json(byte[] body) throws Exception {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    private static JSONObject error(int code, String error, String message) {
        try {
            return new JSONObject().put("code", code).put("error", error).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] out = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        if (body != null) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }
}
