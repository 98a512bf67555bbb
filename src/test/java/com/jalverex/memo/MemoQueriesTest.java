/*
 * Exercises MemoClient's queries against the test server after a session is saved through
 * memo/session, as Dart does. One test builds data end to end: it starts a real-time session, ends
 * it to get a note, files the note in a project, then reads it back through every list and get
 * call. The others map HTTP errors, a stopped server and refused tokens onto Result fields, and
 * check how ApiConfig joins its base URLs. MemoClient is the shared INSTANCE, so it uses whatever
 * session and ApiConfig values the test last set.
 */
package com.jalverex.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalverex.memo.net.ApiConfig;
import com.jalverex.memo.net.MemoClient;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** MemoClient's queries against the memo server's stored data; errors, retries, addresses. */
public class MemoQueriesTest extends MemoTestBase {
    private final MemoClient memo = MemoClient.INSTANCE;

    /** The user signs in as Dart does: the session is saved through memo/session. */
    private void login(String uid, String token) {
        // The app is started only when no DartSide exists yet; tests that already started it reuse
        // the same engine.
        if (dart == null) startApp();
        call("memo/session", "save", Map.of("user", "{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\"}"));
    }

    @Test
    public void queriesReturnTheServersStoredData() throws Exception {
        login("1001", server.issueUserToken("1001"));
        // The note id comes from ending this session, so getNote must report the same session_id.
        String session = memo.startRtvtSession("stream-1").data.getString("session_id");
        String note = memo.endSession(session).data.getString("note_id");
        String project = server.addProject("1001", "Weekly");
        server.fileNote(note, project);

        MemoClient.Result got = memo.getNote(note);
        assertTrue(got.ok);
        assertEquals(200, got.httpCode);
        assertTrue(got.traceId.startsWith("tr-"));
        assertEquals(session, got.data.getString("session_id"));
        assertEquals(note, firstNote(memo.listNotes()));
        assertEquals(1, memo.getProject(project).data.getInt("note_count"));
        assertEquals("Weekly", memo.listProjects().data.getJSONArray("projects").getJSONObject(0).getString("name"));
        assertEquals(note, firstNote(memo.listProjectNotes(project)));
        // A window from 2020 to 2099 covers today's note, so the first day's first note is the one
        // just made.
        JSONObject day = memo.listTimeline("2020-01-01", "2099-12-31").data.getJSONArray("days").getJSONObject(0);
        assertEquals(note, day.getJSONArray("notes").getJSONObject(0).getString("note_id"));
        MemoClient.McpConfigResult mcp = memo.fetchMcpConfig();
        assertTrue(mcp.ok);
        // The MCP address must be on the loopback server, ending in a 32-digit lowercase hex
        // segment.
        assertTrue(mcp.mcpUrl, mcp.mcpUrl.matches("http://127\\.0\\.0\\.1:\\d+/mcp/[0-9a-f]{32}"));
    }

    private static String firstNote(MemoClient.Result r) throws Exception {
        return r.data.getJSONArray("notes").getJSONObject(0).getString("note_id");
    }

    @Test
    public void httpErrorsCarryTraceRetryAfterAndRetryability() {
        login("1001", server.issueUserToken("1001"));
        // The next request fails with 503 and a retry delay of 7 seconds, which the Result carries
        // as 7000 ms.
        server.failNext(503, 7);
        MemoClient.Result r = memo.listNotes();
        assertFalse(r.ok);
        assertEquals(503, r.httpCode);
        assertEquals("unavailable", r.error);
        assertTrue(r.traceId.startsWith("tr-"));
        assertEquals(7000, r.retryAfterMs);
        assertTrue(r.retryable);
        // Statuses 400, 409 and 413 each come back not retryable.
        for (int status : new int[] {400, 409, 413}) {
            server.failNext(status, 0);
            assertFalse(String.valueOf(status), memo.listProjects().retryable);
        }
        // An unknown note id gets a real 404 from the server with its own error code, also not
        // retryable.
        r = memo.getNote("n0");
        assertEquals(404, r.httpCode);
        assertEquals("note_not_found", r.error);
        assertFalse(r.retryable);

        // With the server stopped there is no HTTP status: httpCode is -1, error is network, and
        // the call is retryable.
        server.stop();
        r = memo.listProjects();
        assertEquals(-1, r.httpCode);
        assertEquals("network", r.error);
        assertTrue(r.retryable);
    }

    @Test
    public void mcpConfigLoggedOutOrRefusedAnswers400001() {
        startApp();
        // With the session cleared there is no token, yet fetchMcpConfig still returns a result
        // carrying bizCode and message.
        call("memo/session", "clear", null);
        MemoClient.McpConfigResult r = memo.fetchMcpConfig();
        assertEquals(400001, r.bizCode);
        assertEquals("Invalid token", r.message);

        // A token the server never issued gets the same bizCode as having no token at all.
        login("1001", "not-issued");
        r = memo.fetchMcpConfig();
        assertFalse(r.ok);
        assertEquals(400001, r.bizCode);
    }

    @Test
    public void timelineAndMcpAddressesResolveAgainstTheirBases() {
        // With a trailing slash on the base, v1/timeline is appended after api/ and the two dates
        // become query parameters.
        ApiConfig.MEMO_BASE_URL = "http://memo.test/api/";
        assertEquals("http://memo.test/api/v1/timeline?start=2024-01-01&end=2024-01-31",
                ApiConfig.pathMemoTimeline("2024-01-01", "2024-01-31"));
        // A base that is not a URL leaves only the path, and the query is dropped too.
        ApiConfig.MEMO_BASE_URL = "not a url";
        assertEquals("/v1/timeline", ApiConfig.pathMemoTimeline("2024-01-01", "2024-01-31"));

        // The config path and the relative MCP address are absolute paths on the MCP host.
        ApiConfig.MCP_BASE_URL = server.baseUrl() + "/gateway/";
        login("1001", server.issueUserToken("1001"));
        MemoClient.McpConfigResult r = memo.fetchMcpConfig();
        assertTrue(r.message, r.ok);
        // Even though /gateway/ ends the base, the returned address starts at the host root /mcp/.
        assertTrue(r.mcpUrl, r.mcpUrl.startsWith(server.baseUrl() + "/mcp/"));
    }
}
