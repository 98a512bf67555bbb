package com.jalverex.memo.account;

import org.json.JSONObject;

/** 账号服务请求回调，均在主线程回调。 */
public interface AccountCallback {

    /** 2xx 且响应体为 JSON 对象。 */
    void onSuccess(JSONObject json);

    /** 网络错误、非 2xx 或响应体不是 JSON 对象。 */
    void onError(String message);
}
