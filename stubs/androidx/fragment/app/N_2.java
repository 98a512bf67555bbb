// Stand-in for an AndroidX Fragment internal; only unreachable code uses it.
package androidx.fragment.app;

public class N_2 {
    public N_2 getLifecycle() {
        return null;
    }

    public void addObserver(Object observer) {}
}
