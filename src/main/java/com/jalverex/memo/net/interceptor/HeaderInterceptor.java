package com.jalverex.memo.net.interceptor;

import W5.B_2;
import W5.H_2;
import W5.v_2;
import W5.w_2;

import b6.f_2;

import com.jalverex.memo.net.SessionManager;

import java.io.IOException;

/**
 * 声明平台与版本号，并在有登录态时附带 Token。
 */
public class HeaderInterceptor implements w_2 {

    @Override
    public H_2 intercept(v_2 chain) throws IOException {
        // Platform and App-Version are set on every request; only the token depends on login
        // state.
        f_2 realChain = (f_2) chain;
        B_2 builder = realChain.e.a();

        // 平台 + App 版本
        builder.b("Platform", "Android");
        builder.b("App-Version", "1.1.5");

        // 登录态 Token：有则带 Authorization: Bearer <token>，无则不带
        String token = SessionManager.getToken();
        // A null or empty token adds no Authorization header, so a bare "Bearer " is never sent.
        if (token != null && !token.isEmpty()) {
            builder.b("Authorization", "Bearer " + token);
        }

        // Only the rebuilt copy goes down the chain, with the headers added above.
        return realChain.b(builder.a());
    }
}
