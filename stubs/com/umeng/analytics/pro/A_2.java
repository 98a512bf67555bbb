// Stand-in for the Umeng analytics SDK's obfuscated internal; only unreachable code uses it.
package com.umeng.analytics.pro;

public class A_2 {
    public static void q(String code, String message, String details) {}
}
