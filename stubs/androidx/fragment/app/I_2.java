// Stand-in for an AndroidX Fragment internal; only unreachable code uses it.
package androidx.fragment.app;

public class I_2 {
    public void getEnterTransitionCallback() {}
}
