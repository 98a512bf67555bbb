// Stand-in for the Kotlin stdlib's listOf (kotlin.collections.CollectionsKt) as the unreachable app.channel.TaskRunnable names it.
package collections;

import java.util.Arrays;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    public static List<Object> listOf(Object... items) {
        return Arrays.asList(items);
    }
}
