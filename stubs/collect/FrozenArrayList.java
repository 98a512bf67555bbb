// Stand-in for the Guava collections used by a library; only unreachable code uses it.
package collect;

public class FrozenArrayList extends FrozenList {
    public boolean isEmpty() {
        return false;
    }

    public Object get(int index) {
        return null;
    }
}
