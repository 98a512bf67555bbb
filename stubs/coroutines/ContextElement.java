// Stand-in for a Kotlin coroutines internal; only unreachable code uses it.
package coroutines;

public class ContextElement {
    public ContextElement(Object key) {}
}
