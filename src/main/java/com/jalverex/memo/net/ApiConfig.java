/*
 * Holds the networking constants: header names, a request type, business return codes, timeouts,
 * service base URLs and endpoint paths. The path builders join ids into relative paths by plain
 * string concatenation, without URL encoding, except pathMemoTimeline, which builds a full URL
 * from MEMO_BASE_URL. MCP_BASE_URL, MEMO_BASE_URL and PATH_GET_RTVT_TOKEN are not final, so they
 * can be reassigned while the app runs.
 */
package com.jalverex.memo.net;

import okhttp3.HttpUrl;

/**
 * HTTP 与 RTVT 固定网关。
 */
public final class ApiConfig {

	private ApiConfig() {
		// no-op
	}

	public static final String HEADER_UID = "X-Uid";
	public static final String HEADER_USER_ID = "X-User-ID";
	public static final String HEADER_DEVICE_ID = "X-Device-Id";
	public static final String HEADER_X_PLATFORM = "X-Platform";

	/**
	 * 平台字段值。
	 */
	public static final String PLATFORM_ANDROID = "Android";

	public static final String REQUEST_GET_RTVT_TOKEN = "get_rtvt_token";

	/** 业务返回码：{@link #CODE_OK} 表示成功。 */
	public static final int CODE_OK = 0;

	/**
	 * Another business return code, distinct from CODE_OK.
	 */
	public static final int CODE_INVALID_TOKEN = 400001;

	/** 普通 JSON 接口的超时（秒）。 */
	public static final int TIMEOUT_SECONDS = 15;
	public static final String HEADER_PLATFORM = "Platform";
	public static final String HEADER_VERSION = "App-Version";
	public static final String HEADER_AUTHORIZATION = "Authorization";
	public static final String HEADER_PRODUCT = "X-Product";
	public static final String RTVT_SERVICE_BASE = "https://translate.example/";
	/**
	 * Built once from RTVT_SERVICE_BASE when the class initializes; as a non-final field it can
	 * later be replaced wholesale.
	 */
	public static String PATH_GET_RTVT_TOKEN = RTVT_SERVICE_BASE + "service/v2/getrtvttoken";
	public static final String SRC_LANG_AUTO = "auto";

	public static String MCP_BASE_URL = "http://203.0.113.10:18072";
	public static final String PATH_MCP_CONFIG = "/v1/mcp/config";

	/**
	 * pathMemoTimeline reads this field on every call, so a reassignment takes effect for later
	 * timelines.
	 */
	public static String MEMO_BASE_URL = "http://203.0.113.10:18082";
	public static final String PATH_MEMO_SESSION_START = "/v1/sessions/start";
	public static final String PATH_MEMO_CHUNK_PREPARE = "/v1/chunks/prepare";
	public static final String PATH_MEMO_NOTES = "/v1/notes";
	public static final String PATH_MEMO_PROJECTS = "/v1/projects";

	/** `/v1/chunks/{chunk_id}/complete`。 */
	public static String pathMemoChunkComplete(final String chunkId) {
		// The id is inserted as is; for example, "c1" gives "/v1/chunks/c1/complete", and a null
		// id gives "/v1/chunks/null/complete".
		return "/v1/chunks/" + chunkId + "/complete";
	}

	/** `/v1/sessions/{session_id}/end`。 */
	public static String pathMemoSessionEnd(final String sessionId) {
		return "/v1/sessions/" + sessionId + "/end";
	}

	/** `/v1/timeline?start=&end=` 的完整 URL；基址解析失败时返回不带参数的相对路径。 */
	public static String pathMemoTimeline(final String beginDate, final String endDate) {
		// Null dates become empty values, so both query keys are always present, as in
		// "start=&end=".
		String b = beginDate == null ? "" : beginDate;
		String e = endDate == null ? "" : endDate;
		HttpUrl base = null;
		try {
			base = HttpUrl.parse(MEMO_BASE_URL);
		}
		catch (IllegalArgumentException ignored) {
			// 解析失败时退回相对路径
		}
		// A null parse result and a thrown IllegalArgumentException both end here with the bare
		// relative path.
		if (base == null) {
			return "/v1/timeline";
		}
		// Segments and query values are encoded by HttpUrl; with a base that has no path, start
		// "a" and end "b" give base + "/v1/timeline?start=a&end=b".
		HttpUrl.Builder builder = base.newBuilder();
		builder.addPathSegment("v1");
		builder.addPathSegment("timeline");
		builder.addQueryParameter("start", b);
		builder.addQueryParameter("end", e);
		return builder.build().toString();
	}

	/** 单条笔记 `/v1/notes/{note_id}`。 */
	public static String pathMemoNote(final String noteId) {
		return "/v1/notes/" + noteId;
	}

	/** 任务 `/v1/jobs/{job_id}`。 */
	public static String pathMemoJob(final String jobId) {
		return "/v1/jobs/" + jobId;
	}

	/** 项目 `/v1/projects/{project_id}`。 */
	public static String pathMemoProject(final String projectId) {
		return "/v1/projects/" + projectId;
	}

	/** 项目下笔记列表 `/v1/projects/{project_id}/notes?limit=&offset=`。 */
	public static String pathMemoProjectNotes(final String projectId, final int limit, final int offset) {
		// For example, ("p", 20, 40) gives "/v1/projects/p/notes?limit=20&offset=40".
		return "/v1/projects/" + projectId + "/notes?limit=" + limit + "&offset=" + offset;
	}

	/** 上传接口的超时（秒）。 */
	public static final int UPLOAD_TIMEOUT_SECONDS = 120;
}
