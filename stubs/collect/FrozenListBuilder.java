// Stand-in for the Guava collections used by a library; only unreachable code uses it.
package collect;

public class FrozenListBuilder {
    public FrozenArrayList build() {
        return null;
    }
}
