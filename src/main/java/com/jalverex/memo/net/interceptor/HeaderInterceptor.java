/*
 * Adds client headers to every outgoing OkHttp request: the fixed platform name, the app version
 * and, when a session token exists, a bearer Authorization header. It then passes the rebuilt
 * request down the chain.
 */
package com.jalverex.memo.net.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.jalverex.memo.BuildConfig;
import com.jalverex.memo.net.SessionManager;

import java.io.IOException;

/**
 * 声明平台与版本号，并在有登录态时附带 Token。
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        // 平台 + App 版本
        builder.header("Platform", "Android");
        builder.header("App-Version", BuildConfig.VERSION_NAME);

        // 登录态 Token：有则带 Authorization: Bearer <token>，无则不带
        String token = SessionManager.getToken();
        // The token is read again on each request, so a login or logout takes effect on the next
        // call, and header() replaces any Authorization the caller already set.
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
        }

        return chain.proceed(builder.build());
    }
}
