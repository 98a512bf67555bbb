// Stand-in for the Kotlin stdlib's listOf (kotlin.collections.CollectionsKt) as the unreachable async.DispatchRunnable names it.
package util;

import java.util.Arrays;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    public static List<Object> of(Object... items) {
        return Arrays.asList(items);
    }
}
