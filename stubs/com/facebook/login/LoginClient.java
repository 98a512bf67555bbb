// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.login;

public class LoginClient {
    public static class Request {}
}
