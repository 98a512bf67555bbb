// Stand-in for a Kotlin coroutines internal; only unreachable code uses it.
package context;

public class HandlerKey {
    public static HandlerKey INSTANCE;
}
