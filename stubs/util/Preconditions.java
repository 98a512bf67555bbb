// Stand-in for the Kotlin stdlib's null check (kotlin.jvm.internal.Intrinsics) as the unreachable app.channel.TaskRunnable names it.
package util;

import java.util.Objects;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(Object value, String name) {
        Objects.requireNonNull(value, name);
    }
}
