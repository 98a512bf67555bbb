/*
 * Callback contract for one login request. Implementers must handle success and error; cancel and
 * a third-party choice do nothing by default.
 */
package com.jalverex.memo.login;

import org.json.JSONObject;

/** 登录结果回调：每次登录请求只会收到一个终态回调。 */
public interface LoginCallback {

    /** data 为账号服务返回的 data 对象（已含 loginType）。 */
    void onSuccess(JSONObject data, int loginType);

    void onError(String message);

    default void onCancel() {
    }

    /** 用户选择了第三方登录，platform 为平台名。 */
    default void onThirdParty(String platform) {
    }
}
