// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.bolts;

import java.util.concurrent.Callable;

public class Task {
    public static class Companion {
        public static void a(CancellationToken token, TaskCompletionSource source, Callable callable) {}
    }
}
