/*
 * Keeps the signed-in user in a static volatile field backed by a JSON string in Flutter's shared
 * preferences. Getters reload from storage whenever the cached uid is empty. Writers replace the
 * field and then persist it with apply, which writes asynchronously.
 */
package com.jalverex.memo.net;

import android.text.TextUtils;

import com.jalverex.memo.account.UserInfo;
import com.jalverex.memo.store.FlutterLocalStore;

import org.json.JSONObject;

/**
 * Memo HTTP 链路会话态：存于 Flutter 本地存储，uid 为空时按需恢复。
 */
public final class SessionManager {

    private static volatile UserInfo userInfo = new UserInfo();

    private SessionManager() {
    }

    public static void clear() {
        userInfo = new UserInfo();
        FlutterLocalStore.prefs().edit().remove("flutter.LDMemoLoginUserInfo").apply();
    }

    private static void ensureLoaded() {
        // Every getter calls this, so while logged out each call reads and parses storage again.
        if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
            restore();
        }
    }

    public static String getToken() {
        ensureLoaded();
        return userInfo == null ? null : userInfo.token;
    }

    public static String getUid() {
        ensureLoaded();
        return userInfo == null ? "" : userInfo.uid;
    }

    public static UserInfo getUser() {
        ensureLoaded();
        return userInfo;
    }

    public static boolean isLogin() {
        ensureLoaded();
        return userInfo != null && !TextUtils.isEmpty(userInfo.uid);
    }

    /** 把当前用户信息写入 Flutter 本地存储。 */
    public static void persist() {
        FlutterLocalStore.prefs().edit()
                .putString("flutter.LDMemoLoginUserInfo", userInfo.toJson().toString())
                .apply();
    }

    public static void restore() {
        String raw = FlutterLocalStore.prefs().getString("flutter.LDMemoLoginUserInfo", "");
        if (TextUtils.isEmpty(raw)) {
            userInfo = new UserInfo();
            return;
        }
        try {
            userInfo = UserInfo.fromAccount(new JSONObject(raw), -1);
        } catch (Exception ignored) {
            userInfo = new UserInfo();
        }
    }

    public static void saveFromAccount(JSONObject account, int loginType) {
        userInfo = UserInfo.fromAccount(account, loginType);
        // Set again after fromAccount, so the caller's loginType is what gets persisted.
        userInfo.loginType = loginType;
        persist();
    }

    public static void setToken(String token) {
        // If no user is stored, the token is saved on an empty UserInfo with an empty uid. The
        // next getter then restores again and may replace this object.
        ensureLoaded();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.token = token == null ? "" : token;
        persist();
    }
}
