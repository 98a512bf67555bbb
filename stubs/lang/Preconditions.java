// Stand-in for the Kotlin stdlib's null checks (kotlin.jvm.internal.Intrinsics) as the unreachable async/* code names them.
package lang;

import java.util.Objects;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNullParameter(Object value, String name) {
        Objects.requireNonNull(value, name);
    }

    public static void checkNotNullValue(Object value, String expression) {
        Objects.requireNonNull(value, expression);
    }
}
