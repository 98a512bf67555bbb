// Stand-in for the Guava collections used by a library; only unreachable code uses it.
package collect;

public class FrozenList {
    public static FrozenList copyOf(Object items) {
        return null;
    }
}
