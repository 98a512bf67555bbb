/*
 * Persists the current upload session id, stream id and a pending-end flag in private
 * SharedPreferences. Every accessor is synchronized on the class, so reads and edits do not
 * interleave. saveStarted records a new session and clears the flag, markPendingEnd sets the flag
 * only while a session id is stored, and clear removes all three keys.
 */
package com.jalverex.memo.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalverex.memo.MemoApplication;

/** 会话持久化：session id / stream id / 待 end 标记。 */
public final class MemoSessionStore {
    private static final String PREF = "memo_upload_session";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_STREAM_ID = "stream_id";
    private static final String KEY_PENDING_END = "pending_end";

    private MemoSessionStore() {
    }

    private static SharedPreferences prefs() {
        return MemoApplication.getInstance().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static synchronized void saveStarted(String sessionId, String streamId) {
        // Nulls are stored as empty strings, the same value the getters return when a key is
        // absent.
        prefs().edit()
                .putString(KEY_SESSION_ID, sessionId == null ? "" : sessionId)
                .putString(KEY_STREAM_ID, streamId == null ? "" : streamId)
                .putBoolean(KEY_PENDING_END, false)
                .apply();
    }

    public static synchronized String sessionId() {
        return prefs().getString(KEY_SESSION_ID, "");
    }

    public static synchronized String streamId() {
        return prefs().getString(KEY_STREAM_ID, "");
    }

    public static synchronized void markPendingEnd() {
        // With no stored session there is nothing to end, so the flag stays false.
        if (TextUtils.isEmpty(sessionId())) {
            return;
        }
        prefs().edit().putBoolean(KEY_PENDING_END, true).apply();
    }

    public static synchronized boolean pendingEnd() {
        return prefs().getBoolean(KEY_PENDING_END, false);
    }

    public static synchronized void clear() {
        prefs().edit().clear().apply();
    }
}
