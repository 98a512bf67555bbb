/*
 * Wraps the account service's data object for a logged-in user. It keeps the raw JSON so fields
 * this class does not name are not lost, and pulls uid, token and loginType out as editable
 * fields. fromAccount fills the fields from the data. toJson copies every stored key and then
 * writes the three fields over them, so edits to the fields win over the stored values.
 */
package com.jalverex.memo.account;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户：账号服务返回的 data 对象，外加 uid、token 与登录方式。
 */
public final class UserInfo {

    public String uid = "";

    public String token = "";

    /** 0 一键登录，4 微信登录；-1 未知。 */
    public int loginType = -1;

    /** The account data as received, so fields this class does not name survive a save. */
    private JSONObject account = new JSONObject();

    /**
     * loginType -1 takes the type stored in the data itself, which is how a saved user is
     * restored.
     */
    public static UserInfo fromAccount(JSONObject account, int loginType) {
        UserInfo info = new UserInfo();
        info.account = account;
        // optString gives an empty string for a missing key, never null, so uid and token stay
        // non-null.
        info.uid = account.optString("uid");
        info.token = account.optString("token");
        // If loginType 4 is passed, any stored loginType is ignored. If -1 is passed and the data
        // has no loginType key, optInt's default keeps the result at -1.
        info.loginType = loginType == -1 ? account.optInt("loginType", -1) : loginType;
        return info;
    }

    /** The account data with the current uid, token and loginType written over it. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Iterator<String> it = account.keys(); it.hasNext(); ) {
                String key = it.next();
                json.put(key, account.opt(key));
            }
            json.put("uid", uid);
            json.put("token", token);
            json.put("loginType", loginType);
        } catch (JSONException e) {
            // put throws on a non-finite number; the exception is rethrown unchecked, so callers
            // need no try block.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
