package com.jalverex.memo.net.interceptor;

import W5.B_2;
import W5.H_2;
import W5.v_2;
import W5.w_2;

import b6.f_2;

import com.jalverex.memo.net.SessionManager;

import java.io.IOException;

/**
 * Memo 请求仅透传 Token + X-User-ID，不做签名。
 */
public final class MemoHeaderInterceptor implements w_2 {

    @Override
    public H_2 intercept(v_2 chain) throws IOException {
        // Unlike HeaderInterceptor, this adds no Platform or App-Version headers.
        f_2 realChain = (f_2) chain;
        B_2 builder = realChain.e.a();

        // Token and uid are checked separately, so either header can be sent without the other.
        String token = SessionManager.getToken();
        if (token != null && !token.isEmpty()) {
            builder.b("Authorization", "Bearer " + token);
        }
        String uid = SessionManager.getUid();
        if (uid != null && !uid.isEmpty()) {
            builder.b("X-User-ID", uid);
        }

        return realChain.b(builder.a());
    }
}
