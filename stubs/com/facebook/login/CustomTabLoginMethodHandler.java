// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.login;

import android.os.Bundle;

public class CustomTabLoginMethodHandler {
    public static void c(CustomTabLoginMethodHandler handler, LoginClient.Request request, Bundle values) {}
}
