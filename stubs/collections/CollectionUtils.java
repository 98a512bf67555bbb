// Stand-in for the Kotlin stdlib's listOf (kotlin.collections.CollectionsKt) as the unreachable case of com.jalverex.memo.DispatchRunnable names it.
package collections;

import java.util.Arrays;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static List<Object> listOf(Object... items) {
        return Arrays.asList(items);
    }
}
