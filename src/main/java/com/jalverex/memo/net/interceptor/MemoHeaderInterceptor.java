/*
 * Attaches the session's bearer token and user id to each request. Each header is added only when
 * its value is non-null and non-empty, and no other headers are added.
 */
package com.jalverex.memo.net.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.jalverex.memo.net.SessionManager;

import java.io.IOException;

/**
 * Memo 请求仅透传 Token + X-User-ID，不做签名。
 */
public final class MemoHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        String token = SessionManager.getToken();
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
        }
        String uid = SessionManager.getUid();
        // The token and the user id are checked separately, so a request may carry one without the
        // other.
        if (uid != null && !uid.isEmpty()) {
            builder.header("X-User-ID", uid);
        }

        return chain.proceed(builder.build());
    }
}
