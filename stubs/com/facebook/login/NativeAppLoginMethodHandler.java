// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.login;

import android.os.Bundle;

public class NativeAppLoginMethodHandler {
    public static void c(NativeAppLoginMethodHandler handler, LoginClient.Request request, Bundle values) {}
}
